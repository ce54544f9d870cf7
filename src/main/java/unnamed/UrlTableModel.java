/*
 * Three-column editable model for URL rules over the inherited rows list, each row a PlainRule.
 * Reads format the rule's pattern, path and member as strings; writes parse a string back into the
 * same part. A negative row or column in setValueAt inserts the value as a new rule, and
 * setRowChecked re-sorts all rows by a column and order.
 */
package unnamed;

/**
 * The table model used by the URL window.
 * 
 * <p>To convert {@link #rows} to strings, this model delegates to each
 * item's method e.g. {@link PlainRule#pathToString() pathToString()}.</p>
 * 
 */
public final class UrlTableModel extends EditableListTableModel {
    
    public UrlTableModel(final boolean editable) {
        super(editable);
    }
    
    /** {@inheritDoc} */
    @Override public final int getColumnCount() {
        return 3;
    }
    
    /** {@inheritDoc} */
    @Override public final String getColumnName(final int column) {
        switch (column) {
            case 0: return Messages.getString(827);
            case 1: return Messages.getString(826);
            case 2: return Messages.getString(825);
            default:throw new RuntimeException();
        }
    }
    
    /** {@inheritDoc} */
    @Override public final Object getValueAt(final int row, final int column) {
        // Rows may still be null; a null list, an out-of-range row and any column outside 0-2 all
        // end in a RuntimeException.
        if (this.rows != null && row >= 0 && row < this.rows.size()) {
            final PlainRule group = (PlainRule) this.rows.get(row);
            switch(column) {
                case 0: return group.toPatternString();
                case 1: return group.pathToString();
                case 2: return group.memberToString();
            }
        }
        throw new RuntimeException();
    }
    
    /** {@inheritDoc} */
    @Override public final void setValueAt(final Object value, final int row, final int column) {
        if (row < 0 || column < 0) {
            // A negative row or column signals an insert: the value must be a PlainRule, placed by
            // insertRow, and a non-negative result fires an insert event and returns.
            final int index = insertRow((PlainRule) value, row, column);
            if (index >= 0) {
                fireRowsInserted(index, index);
                return;
            }
        }
        // The value's string form is parsed into the column's part of the existing rule; an
        // unknown column changes nothing but still fires an update.
        final PlainRule item = (PlainRule) this.rows.get(row);
        switch (column) {
            case 0: item.parseClass(value.toString()); break;
            case 1: item.parsePath(value.toString()); break;
            case 2: item.parseMember(value.toString()); break;
        }
        fireRowsUpdated(row, column);
    }
    
    /**
     * <p>Sort the rows by a column.</p>
     */
    @Override
    public final void setRowChecked(final int col, final boolean b) {
        // loadData sorts the rows in place with the comparator from EntryComparator2.create, then
        // fires a full data-changed event.
        loadData(EntryComparator2.create(col, b));
    }
}
