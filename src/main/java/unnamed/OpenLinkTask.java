/*
 * Reads the pane's URL when it runs, not when it was queued, and passes it to the shared config's
 * logMessage.
 */
package unnamed;

final class OpenLinkTask implements Runnable {
	
	private HyperlinkHandler listener;
	
	OpenLinkTask(HyperlinkHandler listener) {
		this.listener = listener;
	}
	
   public final void run() {
     	AppConfig.INSTANCE.logMessage((Object) listener.pane.url);
   }
	
}
