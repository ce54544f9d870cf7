package unnamed;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;
import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * Popup action of a rule table of a ConfigPanel, after ending an edit in progress: removes the
 * selected rows (as RemoveRowsAction) or, without a remover, selects every row (menu item 56).
 */
class TableRowsAction extends AbstractAction {
	private final JTable table;
	private final ListTableModel model;
	/** Removes the given rows from the model; null to select every row instead. */
	private final Consumer<int[]> remover;

	TableRowsAction(final String name, final JTable table, final ListTableModel model, final Consumer<int[]> remover) {
		super(name);
		this.table = table;
		this.model = model;
		this.remover = remover;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
			this.table.removeEditor();
		}
		if (this.remover == null) {
			final int last = this.model.getRowCount() - 1;
			if (last >= 0) {
				this.table.setRowSelectionInterval(0, last);
			}
			return;
		}
		final int[] rows = this.table.getSelectedRows();
		if (rows != null && rows.length > 0) {
			this.remover.accept(rows);
			final int count = this.model.getRowCount();
			if (count > 0) {
				final int row = Math.min(rows[rows.length - 1] - rows.length + 1, count - 1);
				this.table.setRowSelectionInterval(row, row);
			}
		}
	}
}
