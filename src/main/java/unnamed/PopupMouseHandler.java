/*
 * Shows the tree popup menu on press or release, whichever the platform reports as the popup
 * trigger, after selecting the row under the pointer.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMouseHandler extends MouseAdapter {
	
	JPopupMenu menu;
	private CacheBrowserFrame frame;
	
	PopupMouseHandler(final CacheBrowserFrame frame,
			final JPopupMenu menu) {
		super();
		this.frame = frame;
		this.menu = menu;
	}
	
	@Override
	public final void mousePressed(final MouseEvent event) {
		showPopup(event);
	}
	
	@Override
	public final void mouseReleased(final MouseEvent event) {
		showPopup(event);
	}
	
	void showPopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			int row = frame.tree.getRowForLocation(event.getPoint().x, event.getPoint().y);
			// A click on no row passes the row count, one past the last row, to setSelectionRow
			// instead of -1.
			if (row == -1) {
				row = frame.tree.getRowCount();
			}
			frame.tree.setSelectionRow(row);
			menu.show(frame.tree, event.getX(), event.getY());
		}
	}
	
}
