package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Shows the help text of the focused control in the info pane of a ConfigPanel.
 */
final class FocusHandler extends FocusAdapter {
	private final ConfigPanel panel;

	FocusHandler(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void focusGained(final FocusEvent event) {
		this.panel.updateStatus(event.getComponent());
	}
}
