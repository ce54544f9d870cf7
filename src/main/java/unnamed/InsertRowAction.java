/*
 * Inserts a row at the selected position of the owner table: a copy of the selected item when the
 * model returns one for that index, otherwise a fresh item from createItem; then selects the
 * inserted row and calls hasChanges.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Insert a copy of the selected row, or a blank row. */
final class InsertRowAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	InsertRowAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc}
	* @see AbstractAction#actionPerformed(ActionEvent) */
	@Override public final void actionPerformed(final ActionEvent event) {
		// Commits and removes any open cell editor so its value is stored before rows shift.
		if (this.owner.table.isEditing()) {
			this.owner.table.getCellEditor().stopCellEditing();
			this.owner.table.removeEditor();
		}
		int index = this.owner.table.getSelectedRow();
		final ClassNamePattern item;
		final Object object;
		// When getRow returns null, a blank item is used instead.
		if ((object = this.owner.tableModel.getRow(index)) != null) {
			item = ((ClassNamePattern) object).copy();
		} else {
			item = this.owner.createItem();
		}
		// The index returned by insertRow, not the selected one, is the row to select.
		index = this.owner.tableModel.insertRow(item, index, -1);
		this.owner.table.setRowSelectionInterval(index, index);
		this.owner.hasChanges();
	}
}
