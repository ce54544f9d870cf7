/*
 * Runnable posted by the download button that starts the download on a new, unnamed worker thread.
 */
package unnamed;

final class DownloadStarter implements Runnable {
	private UpdatePanel owner;

	DownloadStarter(UpdatePanel panel) {
		this.owner = panel;
	}

	@Override
	public final void run() {
		UpdatePanel owner = this.owner;
		new DownloadThread(owner, "").start();
	}
}
