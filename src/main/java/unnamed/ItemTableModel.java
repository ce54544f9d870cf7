package unnamed;

/**
 * Read-only table model with one row per IpRange and two columns, start and end.
 */
public final class ItemTableModel extends TableModelBase {
	private final IpRange[] rows;

	ItemTableModel(IpRange[] rows) {
		this.rows = rows;
	}

	@Override
	public final int getRowCount() {
		return rows.length;
	}

	@Override
	public final int getColumnCount() {
		return 2;
	}

	@Override
	public final Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public final String getColumnName(int col) {
		switch (col) {
			case 0:
				// Only columns 0 and 1 have names; any other index throws.
				return Messages.getString(714);
			case 1:
				return Messages.getString(713);
			default:
				throw new RuntimeException((String) null);
		}
	}

	@Override
	public final Object getValueAt(int row, int col) {
		// The whole IpRange is returned for either column, and the renderer picks start or end
		// text by column.
		return rows[row];
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public final void setValueAt(Object value, int row, int col) {
	}
}
