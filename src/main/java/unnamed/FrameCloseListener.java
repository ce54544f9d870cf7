package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the "Browser Server Protocol" window switches that window off, as the option would.
 */
final class FrameCloseListener extends WindowAdapter {
	private final MainWindow2 frame;

	FrameCloseListener(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		AppHolder.theme.clientServerFrame = false;
		frame.toggleBrowserWindow();
	}
}
