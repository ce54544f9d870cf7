package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows the popup menu of a table of the link-selection window on the row under the mouse.
 */
final class PopupMouseHandler2 extends PopupMouseHandler {
	
	PopupMouseHandler2(final CacheBrowserFrame frame, final JPopupMenu menu) {
		super(frame, menu);
	}
	
	/**
	 * Without a row under the mouse no menu is shown.
	 */
	@Override
	void showPopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			final JTable table = (JTable) event.getComponent();
			final int row = table.rowAtPoint(event.getPoint());
			if (row != -1) {
				table.setRowSelectionInterval(row, row);
				menu.show(table, event.getX(), event.getY());
			}
		}
	}
	
}
