package unnamed;

/**
 * Moves the caret of the body log pane to its end, so the pane scrolls to the latest text.
 */
final class CaretToEndRunnable2 implements Runnable {
	private final MainWindow2 frame;

	CaretToEndRunnable2(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {
		frame.bodyArea.setCaretPosition(frame.bodyArea.getDocument().getLength());
	}
}
