package unnamed;

/**
 * Superclass of the main window. Holds the single main window, the log sink of the transfers, and
 * the program configuration under the names the window code reads it by.
 */
public abstract class AppHolder {

    /** The main window, set by MainWindow2.getInstance. */
    public static MainWindow2 app;

    /** The program configuration. */
    public static final AppConfig theme = AppConfig.INSTANCE;

    /** The program configuration. */
    public static final AppConfig application = AppConfig.INSTANCE;

    /** Appends text to the pages log pane. */
    public abstract void appendPages(String string);

    /** Appends text to the headers log pane. */
    public abstract void appendHeaders(String string);

    /** Appends text to the body log pane. */
    public abstract void appendBody(String string);

    // The transfers log under these names; the option that gates each call tells its pane: the
    // browser's requests (isLogBrowser) go to the pages pane, the prefetch downloads and the links
    // the prefetch leaves out (isLogPrefetch) to the headers pane, errors (isLogError) to the red
    // body pane.

    /** Logs a failed or refused transfer. */
    public final void appendLog(String string) {
        appendBody(string);
    }

    /** Logs a request line of the browser. */
    public final void write(String string) {
        appendPages(string);
    }

    /** Logs a request of the browser with its result. */
    public final void print(String string) {
        appendPages(string);
    }

    /** Logs a prefetch download with its result. */
    public final void append(String string) {
        appendHeaders(string);
    }

    /** Logs an error. */
    public final void printError(String string) {
        appendBody(string);
    }

    /** Logs a link the prefetch does not follow. */
    public final void showWarning(String string) {
        appendHeaders(string);
    }

    /** Logs an error. */
    public final void log(String string) {
        appendBody(string);
    }
}
