package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the macOS-only class com.apple.cocoa.application.NSMenu (Cocoa-Java): keeps the
 * items it is handed, in order.
 */
public class NSMenu {
    public final List<NSMenuItem> items = new ArrayList<NSMenuItem>();

    public void addItem(NSMenuItem item) {
        items.add(item);
    }
}
