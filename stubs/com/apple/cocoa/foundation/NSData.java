package com.apple.cocoa.foundation;

/**
 * Stand-in for the macOS-only class com.apple.cocoa.foundation.NSData (Cocoa-Java): keeps the
 * bytes it is handed.
 */
public class NSData {
    public final byte[] bytes;

    public NSData(byte[] bytes) {
        this.bytes = bytes;
    }
}
