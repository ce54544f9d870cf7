package com.apple.mrj;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Stand-in for the macOS-only class com.apple.mrj.MRJFileUtils (Apple MRJ toolkit). openURL hands
 * the URL on to what the machine has: the desktop's browser (java.awt.Desktop), else the browser
 * command named by the BROWSER environment variable, else the macOS "open" command. Where none
 * can start, it throws an IOException, as the caller expects of a failed open.
 */
public class MRJFileUtils {
    public static void openURL(String url) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI.create(url));
            return;
        }
        String browser = System.getenv("BROWSER");
        new ProcessBuilder(browser != null && !browser.isEmpty() ? browser : "open", url).start();
    }
}
