package com.apple.eawt;

import java.util.EventObject;

/**
 * Stand-in for the macOS-only class com.apple.eawt.ApplicationEvent (Apple Java): keeps the
 * handled flag a listener sets.
 */
public class ApplicationEvent extends EventObject {
    private boolean handled;

    public ApplicationEvent(Object source) {
        super(source);
    }

    public void setHandled(boolean state) {
        handled = state;
    }

    public boolean isHandled() {
        return handled;
    }
}
