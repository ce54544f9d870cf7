package com.apple.eawt;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the macOS-only class com.apple.eawt.Application (Apple Java). Only the members the
 * program calls; it keeps the listeners and the state of the About and Preferences menu items it
 * is handed, so the program's own code runs through it off macOS.
 */
public class Application {
    private static Application application;

    /** The listeners handed to addApplicationListener, in order. */
    public final List<ApplicationAdapter> listeners = new ArrayList<ApplicationAdapter>();

    /** Whether the About item is in the application menu, and whether it is enabled. */
    public boolean aboutMenuItemPresent = true, aboutMenuEnabled = true;

    /** Whether the Preferences item is in the application menu, and whether it is enabled. */
    public boolean preferencesMenuItemPresent = false, preferencesMenuEnabled = false;

    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }

    public void addApplicationListener(ApplicationAdapter listener) {
        listeners.add(listener);
    }

    public void addAboutMenuItem() {
        aboutMenuItemPresent = true;
    }

    public void removeAboutMenuItem() {
        aboutMenuItemPresent = false;
    }

    public void setEnabledAboutMenu(boolean enable) {
        aboutMenuEnabled = enable;
    }

    public void addPreferencesMenuItem() {
        preferencesMenuItemPresent = true;
    }

    public void removePreferencesMenuItem() {
        preferencesMenuItemPresent = false;
    }

    public void setEnabledPreferencesMenu(boolean enable) {
        preferencesMenuEnabled = enable;
    }
}
