package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Stand-in for the macOS-only class com.apple.cocoa.application.NSMenuItem (Cocoa-Java): keeps
 * the title, action selector, key, state, enabled flag, target and submenu it is handed.
 */
public class NSMenuItem {
    public String title;
    public NSSelector action;
    public String keyEquivalent;
    public int state;
    public boolean enabled = true;
    public boolean separator;
    public Object target;
    public NSMenu submenu;

    public NSMenuItem() {
    }

    public NSMenuItem(String title, NSSelector action, String keyEquivalent) {
        this.title = title;
        this.action = action;
        this.keyEquivalent = keyEquivalent;
    }

    /** A new separator item. */
    public static NSMenuItem separatorItem() {
        NSMenuItem item = new NSMenuItem();
        item.separator = true;
        item.enabled = false;
        return item;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setSubmenu(NSMenu submenu) {
        this.submenu = submenu;
    }
}
