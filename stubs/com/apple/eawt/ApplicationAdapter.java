package com.apple.eawt;

/**
 * Stand-in for the macOS-only class com.apple.eawt.ApplicationAdapter (Apple Java): the
 * application-menu events the program handles, each doing nothing until overridden.
 */
public class ApplicationAdapter {
    public void handleAbout(ApplicationEvent event) {
    }

    public void handlePreferences(ApplicationEvent event) {
    }

    public void handleQuit(ApplicationEvent event) {
    }
}
