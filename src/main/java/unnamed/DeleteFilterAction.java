/*
 * Deletes the set selected in the owner's list after confirmation: removes its file, named by the
 * owner's description, the set name and ".filter" under the data directory, then its list entry
 * and its map entry, picks a neighbouring selection and refreshes the handler.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/** Delete selected filter. */
final class DeleteFilterAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	DeleteFilterAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void actionPerformed(final ActionEvent event) {
		final int index = this.owner.setList.getSelectedIndex();
		// -1 means nothing is selected, so the action does nothing.
		if (index != -1) {
			final String[] options = { Messages.getString(986), Messages.getString(971) };
			final String name = this.owner.setListModel.getItem(index);
			// Only the first option, returned as YES_OPTION (0), proceeds; the second option or
			// closing the dialog cancels.
			if (JOptionPane.showOptionDialog(
					this.owner,
					Messages.format(983, new Object[] { name }),
					Messages.getString(984),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]) == JOptionPane.YES_OPTION
			) {
				(new File(AppConfig.INSTANCE.dataDir, new StringBuilder(40).append(this.owner.description).append(name).append(".filter").toString())).delete();
				this.owner.setListModel.removeItem(index);
				this.owner.setMap.removeList(name);
				
				final int size = this.owner.setListModel.getSize();
				// When the last set is removed, an entry built from a null name is added and
				// selected, with empty saved text, so the list never stays empty.
				if (size == 0) {
					final int newIndex = this.owner.setListModel.addItem(null);
					this.owner.setList.setSelectedIndex(newIndex);
					this.owner.savedText = "";
				} else {
					// Otherwise the same index, which now holds the following set, is kept; if the
					// removed set was last it steps back one, e.g. deleting index 3 of 4 leaves
					// size 3 and selects 2.
					this.owner.setList.setSelectedIndex(index >= size ? index - 1 : index);
				}
				
				this.owner.handler.refresh();
			}
		}
	}
}
