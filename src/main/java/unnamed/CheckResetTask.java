/*
 * Runnable posted by the check button that starts the progress bar and then launches the
 * background update check.
 */
package unnamed;

final class CheckResetTask implements Runnable {
	private UpdatePanel owner;

	CheckResetTask(UpdatePanel panel) {
		this.owner = panel;
	}

	@Override
	public final void run() {
		this.owner.progressBar.start(6);
		this.owner.startCheck();
	}
}
