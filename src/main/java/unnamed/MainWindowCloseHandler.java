package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the log window of a mirror or update run cancels the running job, or closes the window
 * and keeps its bounds.
 */
final class MainWindowCloseHandler extends WindowAdapter {
	private final CacheSession session;

	MainWindowCloseHandler(final CacheSession session) {
		this.session = session;
	}

	@Override
	public final void windowClosing(final WindowEvent event) {
		if (this.session.state == 1) {
			// a running job is cancelled first; the window stays until it has ended
			this.session.state = 3;
			return;
		}
		this.session.config.settings.editBounds.setFromRectangle(this.session.frame.getBounds());
		this.session.frame.dispose();
	}
}
