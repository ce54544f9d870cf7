package unnamed;

import java.awt.event.MouseEvent;

/**
 * Popup menu of the set list of a ConfigPanel (new, duplicate, delete, rename).
 */
final class EntryListMouseListener extends PopupMouseHandler {
	private final ConfigPanel panel;
	private final DeleteSetAction deleteAction;
	private final RenameSetAction renameAction;

	EntryListMouseListener(final ConfigPanel panel, final DeleteSetAction deleteAction,
			final RenameSetAction renameAction) {
		// the frame is only used by the link-selection window's tree popup
		super(null, panel.contextMenu);
		this.panel = panel;
		this.deleteAction = deleteAction;
		this.renameAction = renameAction;
	}

	@Override
	void showPopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			final int index = this.panel.entryList.locationToIndex(event.getPoint());
			if (index != -1) {
				this.panel.entryList.setSelectedIndex(index);
			}
			// a running set is neither deleted nor renamed
			final boolean editable = this.panel.currentEntry != null && !this.panel.currentEntry.readOnly;
			this.deleteAction.setEnabled(editable && index != -1);
			this.renameAction.setEnabled(editable && index != -1);
			this.menu.show(this.panel.entryList, event.getX(), event.getY());
		}
	}
}
