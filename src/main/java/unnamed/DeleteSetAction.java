/*
 * Confirms with a two-button dialog, then deletes the set's file, removes its list entry, adds a
 * new entry if the list would be empty, and selects and shows the neighbouring set.
 */
package unnamed;

import javax.swing.JOptionPane;

/**
 * Deletes the selected job set of a ConfigPanel and its file, after asking.
 */
final class DeleteSetAction extends SetListAction {

	DeleteSetAction(final ConfigPanel panel, final String name) {
		super(panel, name);
	}

	@Override
	void perform(final SortedSetList model, final int index, final SettingsBase entry) {
		final String[] options = { Messages.getString(986), Messages.getString(971) };
		// Only the first button returns 0, which equals YES_OPTION; closing the dialog cancels.
		if (JOptionPane.showOptionDialog(this.panel, Messages.format(983, new Object[] { entry.name }),
				Messages.getString(984), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
				options[0]) != JOptionPane.YES_OPTION) {
			return;
		}
		deleteFile(entry.name);
		this.panel.updatingEntries = false;
		model.removeItem(index);
		if (model.getSize() == 0) {
			model.insertSorted(this.panel.createEntry());
		}
		// Deleting index 2 of three sets leaves two, so the selection moves to index 1; deleting
		// index 0 keeps index 0.
		final int next = index < model.getSize() ? index : model.getSize() - 1;
		this.panel.entryList.setSelectedIndex(next);
		this.panel.updatingEntries = true;
		// the deleted set is not saved again
		this.panel.currentEntry = null;
		SetSelectionListener.select(this.panel, model.getItem(next));
	}
}
