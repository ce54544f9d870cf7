package unnamed;

import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Popup menu of a rule table of a ConfigPanel (new, copy, delete, select all): enables the
 * actions for the selection and selects the clicked column of a single selected row.
 */
class RulePopupHandler extends PopupMouseHandler {
	private final JTable table;
	private final Action newAction;
	private final Action copyAction;
	private final Action deleteAction;

	RulePopupHandler(final JTable table, final Action newAction, final Action copyAction, final Action deleteAction,
			final JPopupMenu menu) {
		// the frame is only used by the link-selection window's tree popup
		super(null, menu);
		this.table = table;
		this.newAction = newAction;
		this.copyAction = copyAction;
		this.deleteAction = deleteAction;
	}

	@Override
	final void showPopup(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			// the table is disabled while the set's job runs
			final boolean editable = this.table.isEnabled();
			final int selected = this.table.getSelectedRowCount();
			this.newAction.setEnabled(editable && selected <= 1);
			this.copyAction.setEnabled(editable && selected == 1);
			this.deleteAction.setEnabled(editable && selected > 0);
			if (selected == 1) {
				final int column = this.table.columnAtPoint(event.getPoint());
				if (column != -1) {
					this.table.setColumnSelectionInterval(column, column);
				}
			}
			this.menu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
}
