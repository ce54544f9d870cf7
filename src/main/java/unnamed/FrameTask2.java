package unnamed;

/**
 * Puts the main window's controls back in line with the current surf set after a cancelled
 * choice.
 */
final class FrameTask2 implements Runnable {
	private final MainWindow2 frame;

	FrameTask2(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {
		frame.refreshControls();
	}
}
