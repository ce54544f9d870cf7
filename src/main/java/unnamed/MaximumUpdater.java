package unnamed;

/**
 * Sets the maximum of a ProgressPanel's bar and empties it; posted to the event thread by
 * ProgressPanel.start.
 */
final class MaximumUpdater implements Runnable {
	private final ProgressPanel panel;
	private final int max;

	MaximumUpdater(final ProgressPanel panel, final int max) {
		this.panel = panel;
		this.max = max;
	}

	@Override
	public final void run() {
		this.panel.bar.setMaximum(this.max);
		this.panel.bar.setValue(0);
	}
}
