package unnamed;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Adds an empty row to the cookie rule table of a ConfigPanel at the selection.
 */
final class CookieNewAction extends AbstractAction {
	private final ConfigPanel panel;

	CookieNewAction(final ConfigPanel panel, final String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		int row = this.panel.rulesTable.getSelectedRow();
		final int column = this.panel.rulesTable.getSelectedColumn();
		// a negative column inserts the row at the selection, or appends it
		this.panel.rulesModel.setValueAt(new FilterRule(null), row, -1);
		if (row == -1) {
			row = this.panel.rulesModel.getRowCount() - 1;
		}
		this.panel.rulesTable.setRowSelectionInterval(row, row);
		if (column != -1) {
			this.panel.rulesTable.editCellAt(row, column);
		}
	}
}
