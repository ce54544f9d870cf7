/*
 * Shows the table's popup menu on the platform popup trigger after committing any open cell edit.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Show popup on table. */
final class TablePopupHandler extends MouseAdapter {
	
	private JPopupMenu menu;
	private AbstractSetEditorDialog owner;
	
	TablePopupHandler(final AbstractSetEditorDialog owner, final JPopupMenu menu) {
		this.owner = owner;
		this.menu = menu;
	}
	
	/** {@inheritDoc} */
	@Override public final void mousePressed(final MouseEvent event) {
		// Both press and release are checked because platforms differ in which one is the popup
		// trigger.
		showPopup(event);
	}
	
	/** {@inheritDoc} */
	@Override public final void mouseReleased(final MouseEvent event) {
		showPopup(event);
	}
	
	private void showPopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			if (this.owner.table.isEditing()) {
				this.owner.table.getCellEditor().stopCellEditing();
				this.owner.table.removeEditor();
			}
			final int count = this.owner.table.getSelectedRowCount();
			// With one selected row, the clicked column becomes the selected column, which
			// EditCellAction reads; the row selection is left unchanged.
			if (count > 0 && count == 1) {
				final int column = this.owner.table.columnAtPoint(event.getPoint());
				this.owner.table.setColumnSelectionInterval(column, column);
			}
			this.menu.show(this.owner.table, event.getX(), event.getY());
		}
	}
}
