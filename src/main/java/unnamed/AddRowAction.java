/*
 * Inserts a blank item from the owner's createItem into its table model at the selected row, then
 * selects the row at the index insertRow returns and calls the owner's hasChanges.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Add blank row to the table. */
final class AddRowAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	AddRowAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void actionPerformed(final ActionEvent event) {
		// An open cell editor is committed and removed first, so its pending value is stored
		// before rows shift.
		if (this.owner.table.isEditing()) {
			this.owner.table.getCellEditor().stopCellEditing();
			this.owner.table.removeEditor();
		}
		int index = this.owner.table.getSelectedRow();
		index = this.owner.tableModel.insertRow(this.owner.createItem(), index, -1);
		this.owner.table.setRowSelectionInterval(index, index);
		this.owner.hasChanges();
	}
}
