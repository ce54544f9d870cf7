/*
 * Removes all selected rows from the owner's table model after committing any open cell edit, then
 * selects a row near the removed block while rows remain.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Remove selected rows. */
final class RemoveRowsAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	RemoveRowsAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void actionPerformed(final ActionEvent event) {
		if (this.owner.table.isEditing()) {
			this.owner.table.getCellEditor().stopCellEditing();
			this.owner.table.removeEditor();
		}
		final int[] indices = this.owner.table.getSelectedRows();
		// Nothing selected means nothing to remove.
		if (indices != null && indices.length > 0) {
			this.owner.tableModel.removeRows(indices);
			final int size = this.owner.tableModel.getRowCount();
			if (size > 0) {
				// Last removed index minus the count plus one is where the row after a contiguous
				// block now sits; e.g. removing rows 2-4 gives 4-3+1 = 2, clamped to the new last
				// row.
				int index = indices[indices.length -1] -indices.length +1;
				if (index >= size) {
					index = size -1;
				}
				this.owner.table.setRowSelectionInterval(index, index);
			}
		}
	}
}
