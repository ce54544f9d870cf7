package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window of a ConfigPanel saves the current set and the window state (ConfigPanel.close).
 */
final class WindowCloseListener4 extends WindowAdapter {
	private final ConfigPanel panel;

	WindowCloseListener4(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void windowClosing(final WindowEvent event) {
		this.panel.close();
	}
}
