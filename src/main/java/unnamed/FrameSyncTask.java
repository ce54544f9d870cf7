package unnamed;

import javax.swing.SwingUtilities;

/**
 * Menu target (Mac dock, Windows tray) that makes a surf set the current one through the main
 * window's surf-set box.
 */
public final class FrameSyncTask implements Runnable {
	private final MainWindow2 frame;
	private final WebAssistantSettings set;

	public FrameSyncTask(MainWindow2 frame, WebAssistantSettings set) {
		this.frame = frame;
		this.set = set;
	}

	@Override
	public final void run() {
		// Menus may call from outside the event thread; Swing is touched only on it.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this);
			return;
		}
		frame.setSelectedPreset(set);
	}
}
