package unnamed;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Adds a copy of the shown job set of a ConfigPanel under a new name.
 */
final class DuplicateSetAction extends AbstractAction {
	private final ConfigPanel panel;

	DuplicateSetAction(final ConfigPanel panel, final String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (this.panel.currentEntry == null) {
			return;
		}
		final String name = this.panel.promptText(this.panel.currentEntry.name, 992, 991, 994);
		if (name != null) {
			this.panel.saveSettings();
			final SettingsBase entry = this.panel.copyEntry();
			entry.name = this.panel.entryListModel.uniqueName(name);
			SetSelectionListener.add(this.panel, entry);
		}
	}
}
