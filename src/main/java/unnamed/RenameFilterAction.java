/*
 * Renames the selected set: prompts for a new name, moves the set's items from the old map key to
 * the new one, re-inserts the name into the list model, saves the items under the new name with
 * storeSet and deletes the old ".filter" file, then refreshes the selection and the handler.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;

/** Rename set. */
final class RenameFilterAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	RenameFilterAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void actionPerformed(final ActionEvent event) {
		final int index = this.owner.setList.getSelectedIndex();
		if (index != -1) {
			final String oldName = this.owner.setListModel.getItem(index);
			final String newName = this.owner.promptText(oldName, 988, 987, 990);
			// Cancel (null), an empty entry or an unchanged name leaves everything as it was.
			if (newName != null && !newName.isEmpty() && !newName.equals(oldName)) {
				// Items are fetched before the old map entry is removed, since they move to the
				// new key.
				final List items = this.owner.setMap.getList(oldName);
				this.owner.setListModel.removeItem(index);
				this.owner.setMap.removeList(oldName);
				final int newIndex = this.owner.setListModel.addItem(newName);
				// The name is read back from the list at the returned index and used for the map
				// and the saved file, so all three agree.
				final String canonicalName = this.owner.setListModel.getItem(newIndex);
				// The selection is set only when it differs.
				if (this.owner.setList.getSelectedIndex() != newIndex) {
					this.owner.setList.setSelectedIndex(newIndex);
				}
				this.owner.setMap.putList(canonicalName, items);
				this.owner.storeSet(canonicalName, items);
				(new File(AppConfig.INSTANCE.dataDir, new StringBuilder(40).append(this.owner.description).append(oldName).append(".filter").toString())).delete();
				this.owner.refreshSelection();
				this.owner.handler.refresh();
			}
		}
	}
}
