/*
 * Renames the selected set: it asks for a new name, saves the set first if it is the one shown,
 * re-inserts it sorted under a unique name with selection handling muted, then deletes the old
 * file and passes the set to the serializer.
 */
package unnamed;

/**
 * Renames the selected job set of a ConfigPanel and moves its file.
 */
final class RenameSetAction extends SetListAction {

	RenameSetAction(final ConfigPanel panel, final String name) {
		super(panel, name);
	}

	@Override
	void perform(final SortedSetList model, final int index, final SettingsBase entry) {
		final String oldName = entry.name;
		final String newName = this.panel.promptText(oldName, 988, 987, 990);
		if (newName == null || newName.isEmpty() || newName.equals(oldName)) {
			return;
		}
		if (entry == this.panel.currentEntry) {
			this.panel.saveSettings();
		}
		// Mutes SetSelectionListener so removing and reselecting the set does not switch sets.
		this.panel.updatingEntries = false;
		model.removeItem(index);
		// Removed first so it cannot clash with its own old name; "News" renamed to "news" stays
		// "news", but a clash with another set gives "news (1)".
		entry.name = model.uniqueName(newName);
		final int newIndex = model.insertSorted(entry);
		this.panel.entryList.setSelectedIndex(newIndex);
		this.panel.updatingEntries = true;
		deleteFile(oldName);
		this.panel.getSerializer().setDefaults(entry);
	}
}
