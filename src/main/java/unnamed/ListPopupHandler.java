/*
 * Shows a popup menu over the owner's set list, first selecting the item under the pointer so menu
 * actions that read the list selection apply to it.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Select list item on popup. */
final class ListPopupHandler extends MouseAdapter {
	
	private JPopupMenu menu;
	private AbstractSetEditorDialog owner;
	
	ListPopupHandler(final AbstractSetEditorDialog owner, final JPopupMenu menu) {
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
			int index = this.owner.setList.locationToIndex(event.getPoint());
			if (index == -1) {
				// When locationToIndex reports -1, the last item is selected instead.
				index = this.owner.setListModel.getSize() -1;
			}
			this.owner.setList.setSelectedIndex(index);
			this.menu.show(this.owner.setList, event.getX(), event.getY());
		}
	}
}
