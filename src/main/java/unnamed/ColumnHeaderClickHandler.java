/*
 * Header mouse listener that re-sorts the owner's table model by the clicked column, passing the
 * owner's editable flag as the order and flipping it on repeated clicks.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Sort by the clicked column, toggling the order on repeated clicks. */
final class ColumnHeaderClickHandler extends MouseAdapter {
	
	private AbstractSetEditorDialog owner;
	
	ColumnHeaderClickHandler(final AbstractSetEditorDialog owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void mouseClicked(final MouseEvent event) {
		final int index = this.owner.table.getColumnModel().getColumnIndexAtX(event.getX());
		// Same column again inverts the flag; a new column starts at true and becomes the
		// remembered lastIndex.
		if (this.owner.lastIndex == index) {
			this.owner.editable = !this.owner.editable;
		} else {
			this.owner.editable = true;
			this.owner.lastIndex = index;
		}
		// setRowChecked receives the column and the flag; UrlTableModel sorts with them.
		this.owner.tableModel.setRowChecked(this.owner.lastIndex, this.owner.editable);
	}
}
