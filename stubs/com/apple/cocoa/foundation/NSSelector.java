package com.apple.cocoa.foundation;

/**
 * Stand-in for the macOS-only class com.apple.cocoa.foundation.NSSelector (Cocoa-Java): keeps the
 * method name and parameter types it is handed.
 */
public class NSSelector {
    public final String name;
    public final Class[] parameterTypes;

    public NSSelector(String name, Class[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }
}
