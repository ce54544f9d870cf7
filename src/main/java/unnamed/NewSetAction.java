package unnamed;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Asks for a name and adds a new job set to a ConfigPanel.
 */
final class NewSetAction extends AbstractAction {
	private final ConfigPanel panel;

	NewSetAction(final ConfigPanel panel, final String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final String name = this.panel.promptText("", 992, 991, 994);
		if (name != null) {
			final SettingsBase entry = this.panel.createEntry();
			entry.name = this.panel.entryListModel.uniqueName(name);
			SetSelectionListener.add(this.panel, entry);
		}
	}
}
