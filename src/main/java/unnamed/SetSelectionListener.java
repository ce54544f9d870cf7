package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the set picked in the set list of a ConfigPanel, after saving the one shown before.
 */
final class SetSelectionListener implements ListSelectionListener {
	private final ConfigPanel panel;

	SetSelectionListener(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void valueChanged(final ListSelectionEvent event) {
		if (!event.getValueIsAdjusting() && this.panel.updatingEntries) {
			select(this.panel, (SettingsBase) this.panel.entryList.getSelectedValue());
		}
	}

	/** Saves the shown set (if any) to its file and shows the given one. */
	static void select(final ConfigPanel panel, final SettingsBase entry) {
		if (entry == null || entry == panel.currentEntry) {
			return;
		}
		if (panel.currentEntry != null) {
			panel.saveSettings();
			panel.getSerializer().setDefaults(panel.currentEntry);
		}
		panel.currentEntry = entry;
		panel.loadSettings();
	}

	/** Adds the set to the list, selects and shows it. */
	static void add(final ConfigPanel panel, final SettingsBase entry) {
		panel.updatingEntries = false;
		final int index = panel.entryListModel.insertSorted(entry);
		panel.entryList.setSelectedIndex(index);
		panel.updatingEntries = true;
		select(panel, entry);
	}
}
