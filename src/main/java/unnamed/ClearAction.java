package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button beside the surf-set box of a ConfigPanel: opens the surf-set editor.
 */
final class ClearAction implements ActionListener {
	private final ConfigPanel panel;

	ClearAction(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		// the button stays disabled until the editor closes and calls refresh()
		if (this.panel.clearButton.isEnabled()) {
			this.panel.clearButton.setEnabled(false);
			new SurfSetPanel(this.panel, this.panel, ConfigPanel.config.sites);
		}
	}
}
