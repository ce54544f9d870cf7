/*
 * Runnable that copies the panel's progress value into its bar, reading the value when run
 * executes.
 */
package unnamed;

final class ProgressUpdater implements Runnable {
	private ProgressPanel progress;

	ProgressUpdater(ProgressPanel panel) {
		this.progress = panel;
	}

	@Override
	public final void run() {
		this.progress.bar.setValue(this.progress.progress);
	}
}
