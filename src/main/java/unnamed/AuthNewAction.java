package unnamed;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Adds an empty row to the authentication table of a ConfigPanel at the selection.
 */
final class AuthNewAction extends AbstractAction {
	private final ConfigPanel panel;

	AuthNewAction(final ConfigPanel panel, final String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		int row = this.panel.cookieTable.getSelectedRow();
		final int column = this.panel.cookieTable.getSelectedColumn();
		// a negative column inserts the row at the selection, or appends it
		this.panel.cookieModel.setValueAt(new AuthEntry(), row, -1);
		if (row == -1) {
			row = this.panel.cookieModel.getRowCount() - 1;
		}
		this.panel.cookieTable.setRowSelectionInterval(row, row);
		if (column != -1) {
			this.panel.cookieTable.editCellAt(row, column);
		}
	}
}
