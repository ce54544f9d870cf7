/*
 * Moves the caret of the frame's pagesArea to the end of its document.
 */
package unnamed;

final class CaretToEndTask implements Runnable {
	private MainWindow2 frame;

	CaretToEndTask(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {
		frame.pagesArea.setCaretPosition(frame.pagesArea.getDocument().getLength());
	}
}
