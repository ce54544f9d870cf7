/*
 * Header-click sorting for CheckedListPanel. Clicking the current sort column flips the direction,
 * another column becomes the ascending sort, and the model re-sorts right away.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SettingsHeaderListener extends MouseAdapter {
	private CheckedListPanel owner;

	SettingsHeaderListener(CheckedListPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		int columnIndex = owner.sortedTable.getColumnModel().getColumnIndexAtX(e.getX());
		if (owner.sortColumn == columnIndex) {
			owner.sortAscending = !owner.sortAscending;
		} else {
			owner.sortAscending = true;
			owner.sortColumn = columnIndex;
		}
		owner.sortModel.setRowChecked(owner.sortColumn, owner.sortAscending);
	}
}
