package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSData;

/**
 * Stand-in for the macOS-only class com.apple.cocoa.application.NSImage (Cocoa-Java): keeps the
 * image data it is handed.
 */
public class NSImage {
    public final NSData data;

    public NSImage(NSData data) {
        this.data = data;
    }
}
