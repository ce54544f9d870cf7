/*
 * Opens a URL in a browser through a platform strategy chosen once, at class load, from the
 * OperatingSystem flags.
 */
package unnamed;

public final class BrowserLauncher
{
    private static final BrowserStrategy strategy;

    public static void open(String custom, String url)
    {
        // A null or empty custom program uses the platform default; otherwise that program gets
        // the URL as its argument.
        if ((custom == null) || (custom.length() <= 0)) {
            strategy.openUri(url);
        } else
            strategy.execCommand(new String[] { custom, url });
    }

    static
    {
        strategy = OperatingSystem.isWindows ? new WindowsBrowserLauncher() : OperatingSystem.isMac ? new MacBrowserLauncher() : new UnixBrowserLauncher();
    }
}
