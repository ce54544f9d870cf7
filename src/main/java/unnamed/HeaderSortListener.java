package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;

/**
 * Sorts a rule table of a ConfigPanel by the clicked column of its header; the sort state is
 * kept in the panel.
 */
abstract class HeaderSortListener extends MouseAdapter {
	private final JTable table;

	HeaderSortListener(final JTable table) {
		this.table = table;
	}

	@Override
	public final void mouseClicked(final MouseEvent event) {
		final int column = this.table.getColumnModel().getColumnIndexAtX(event.getX());
		// the same column again flips the order, another column sorts ascending
		sort(column, column != sortColumn() || !sortAscending());
	}

	/** The column the table is sorted by. */
	abstract int sortColumn();

	/** Whether the table is sorted ascending. */
	abstract boolean sortAscending();

	/** Stores the new sort state and sorts the model. */
	abstract void sort(int column, boolean ascending);
}
