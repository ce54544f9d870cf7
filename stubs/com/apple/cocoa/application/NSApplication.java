package com.apple.cocoa.application;

/**
 * Stand-in for the macOS-only class com.apple.cocoa.application.NSApplication (Cocoa-Java): keeps
 * the dock icon and the delegate it is handed. Cocoa calls the delegate's methods by name; off
 * macOS nothing does.
 */
public class NSApplication {
    private static NSApplication sharedApplication;

    public NSImage applicationIconImage;
    public Object delegate;

    public static synchronized NSApplication sharedApplication() {
        if (sharedApplication == null) {
            sharedApplication = new NSApplication();
        }
        return sharedApplication;
    }

    public void setApplicationIconImage(NSImage image) {
        applicationIconImage = image;
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }
}
