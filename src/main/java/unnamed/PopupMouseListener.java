/*
 * Shows the pane's copy-URL popup menu at the mouse position when a press or release is the
 * platform's popup trigger.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupMouseListener extends MouseAdapter {
	void maybeShowPopup(final MouseEvent ev) {
		if (ev.isPopupTrigger()) {
			pane.popupMenu.show((Component)ev.getSource(), ev.getX(), ev.getY());
		}
	}

	private HtmlPane pane;

	PopupMouseListener(HtmlPane pane) {
		this.pane = pane;
	}

	/**
	 * Both press and release are checked because platforms differ on which of them is the popup
	 * trigger.
	 */
	public final void mouseReleased(final MouseEvent ev) {
		maybeShowPopup(ev);
	}

	public final void mousePressed(final MouseEvent ev) {
		maybeShowPopup(ev);
	}
}
