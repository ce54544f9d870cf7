/*
 * Selects every row of the owner table after committing any open cell edit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Select all rows. */
final class SelectAllRowsAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	SelectAllRowsAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void actionPerformed(final ActionEvent event) {
		if (this.owner.table.isEditing()) {
			this.owner.table.getCellEditor().stopCellEditing();
			this.owner.table.removeEditor(); 
		}
		// An empty model is skipped, since setRowSelectionInterval(0, -1) is not a valid range.
		if (this.owner.tableModel.getRowCount() > 0) {
			this.owner.table.setRowSelectionInterval(0, this.owner.tableModel.getRowCount() -1);
		}
	}
}
