package unnamed;

/**
 * <p>A table model that is backed by a list of rows.</p>
 * 
 */
public abstract class EditableListTableModel extends ListTableModel {
	
	private final boolean editable;
	
	/**
	 * <p>Constructor.</p>
	 */
	public EditableListTableModel(final boolean editable) {
		// No rows at first; loadData skips sorting while rows is null.
		super(null);
		this.editable = editable;
	}
	
	/** {@inheritDoc} */
	@Override public boolean isCellEditable(final int row, final int column) {
		// One flag for the whole table: either every cell is editable or none is.
		return this.editable;
	}
	
	/** {@inheritDoc} */
	@Override public Class getColumnClass(final int column) {
		return String.class;
	}
	
	/**
	 * <p>Remove a row from the table.</p>
	 *
	 * @param row the index of the row to be removed.
	 */
	public final void removeRow(final int row) {
		super.rows.remove(row);
		fireRowsDeleted(row, row);
	}
	
	/**
	 * <p>Remove selected rows from the table.</p>
	 */
	public final void removeRows(final int[] rows) {
		int i = rows.length;
		// Remove from the highest index down so earlier removals do not shift the indices still to
		// come; rows must be ascending.
		while (i-- > 0) {
			super.rows.remove(rows[i]);
		}
		// One event covers first to last index; rows must be non-empty.
		fireRowsDeleted(rows[0], rows[rows.length -1]);
	}
	
	/**
	 * <p>Sort the rows by a column.</p>
	 */
	public abstract void setRowChecked(int col, boolean b);
	
	protected final void loadData(final EntryComparator2 comparator) {
		if (super.rows == null) return;
		comparator.sort(super.rows);
		fireTableDataChanged();
	}
}
