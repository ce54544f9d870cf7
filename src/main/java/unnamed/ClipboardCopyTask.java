/*
 * Puts a prepared text on the clipboard through the shared AppConfig; copySelection queues it with
 * invokeLater.
 */
package unnamed;

final class ClipboardCopyTask implements Runnable {
    private final String text;

    ClipboardCopyTask(final String text) {
        this.text = text;
    }

    public final void run() {
        TreeDialog.appConfig.setClipboard((Object)this.text);
    }
}
