package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener for the main frame: it saves window state on close and ties minimizing and
 * restoring to the tray.
 */
final class MainWindowListener extends WindowAdapter {
	private MainWindow2 frame;

	MainWindowListener(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		frame.saveWindowState();
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {
		if (frame.trayIntegration != null) {
			frame.updateTray();
		}
	}

	@Override
	public final void windowIconified(WindowEvent e) {
		// Hiding happens only when the application's iconified flag is set: always on Mac, and
		// elsewhere only when tray integration exists; otherwise the window stays minimized
		// normally.
		if (AppHolder.application.iconified) {
			if (OperatingSystem.isMac) {
				frame.frame.setVisible(false);
			} else if (frame.trayIntegration != null) {
				frame.frame.setVisible(false);
				frame.updateTray();
			}
		}
	}
}
