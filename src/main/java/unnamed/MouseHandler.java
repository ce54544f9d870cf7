package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the help text of the control under the mouse in the info pane of a ConfigPanel.
 */
final class MouseHandler extends MouseAdapter {
	private final ConfigPanel panel;

	MouseHandler(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseEntered(final MouseEvent event) {
		this.panel.updateStatus(event.getComponent());
	}
}
