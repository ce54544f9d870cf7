/*
 * Enables or disables the add, remove and edit actions whenever the owner table's row selection
 * changes, based only on how many rows are selected.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Update button states. */
final class ButtonEnabledUpdater implements ListSelectionListener {
	
	private AddRowAction addAction;
	private RemoveRowsAction removeAction;
	private EditCellAction editAction;
	private AbstractSetEditorDialog owner;
	
	ButtonEnabledUpdater(
			final AbstractSetEditorDialog owner,
			final AddRowAction addAction,
			final RemoveRowsAction removeAction,
			final EditCellAction editAction) {
		this.owner = owner;
		this.addAction = addAction;
		this.removeAction = removeAction;
		this.editAction = editAction;
	}
	
	/** {@inheritDoc} */
	@Override public final void valueChanged(final ListSelectionEvent event) {
		final int count = this.owner.table.getSelectedRowCount();
		// No selection: adding is allowed, but there is nothing to remove or edit.
		if (count <= 0) {
			this.addAction.setEnabled(true);
			this.removeAction.setEnabled(false);
			this.editAction.setEnabled(false);
		} else
		if (count == 1) {
			this.addAction.setEnabled(true);
			this.removeAction.setEnabled(true);
			this.editAction.setEnabled(true);
		} else { 
			this.addAction.setEnabled(false);
			this.removeAction.setEnabled(true);
			this.editAction.setEnabled(false);
		}
	}
}
