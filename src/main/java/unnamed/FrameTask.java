package unnamed;

/**
 * Shows the main window again (posted by postUpdate, e.g. from the tray icon).
 */
final class FrameTask implements Runnable {
	private final MainWindow2 frame;

	FrameTask(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {
		frame.setWindowVisible(true);
	}
}
