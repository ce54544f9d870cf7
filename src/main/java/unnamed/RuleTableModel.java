/*
 * Table model over AuthEntry rows with four columns: the type name from ConfigPanel.cookieOptions,
 * host, user and password. Every cell is editable, and edits store trimmed text, with empty text
 * stored as null. sort picks a comparator from the column and direction, reorders the rows list in
 * place and then signals a full data change.
 */
package unnamed;

public final class RuleTableModel extends ListTableModel
{
    private final boolean editable = true;
    
	public RuleTableModel()
	{
		super( null );
	}
    
    public final boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return editable;
    }

	public final Class getColumnClass(int column)
	{
		return String.class;
	}
    
    public final void removeRow( int row )
    {
        rows.remove( row );
        fireRowsDeleted( row, row );
    }
    
    /**
     * Expects at least one index, in ascending order. Removing from the last index first keeps the
     * earlier indices pointing at the same rows, and the event spans the first to the last index.
     */
    public final void removeRows( int[] rows )
    {
        for( int i = rows.length; i --> 0; )
            this.rows.remove( rows[i] );
        fireRowsDeleted( rows[0], rows[rows.length - 1] );
    }

	public final int getColumnCount()
	{
		return 4;
	}

	public final String getColumnName(int column)
	{
		switch( column )
		{
			case 0 : return Messages.getString( 192 );
			case 1 : return Messages.getString( 191 );
			case 2 : return Messages.getString( 190 );
			case 3 : return Messages.getString( 189 );
			default: throw new RuntimeException();
		}
	}
	
	public final Object getValueAt( int row, int column )
	{
		// A missing list or an out-of-range row shows as an empty cell instead of throwing.
		if( rows == null || row < 0 || row >= rows.size() )
			return null;
		final AuthEntry entry = (AuthEntry) rows.get( row );
		switch( column )
		{
			case 0 : return ConfigPanel.cookieOptions[entry.type];
			case 1 : return entry.host;
			case 2 : return entry.user;
			case 3 : return entry.password;
			default: return null;
		}
	}

	public final void setValueAt( Object value, int row, int column )
	{
		// A negative row or column asks insertRow to add value as a new AuthEntry; only a
		// non-negative result ends the call here.
		if( (row < 0 || column < 0) && insertRow( (AuthEntry) value, row, column ) >= 0 )
			return;

		String s = value.toString().trim();
		if( s.isEmpty() ) s = null;
		final AuthEntry entry = (AuthEntry) rows.get( row );
		switch( column )
		{
			case 0 : entry.type     = ( (IntKey) value ).value; break;
			case 1 : entry.setHost( s ); break;
			case 2 : entry.user     = s; break;
			case 3 : entry.password = s; break;
			default: break;
		}
		fireRowsUpdated( row, column );
	}
    
    public final void sort( int column, boolean asc )
    {
        final EntryComparator c;
        if( column == 0 )
        {
            if( asc ) c = new TypeFirstComparator();
            else      c = new TypeFirstReverseComparator();
        }
        else if( column == 1 )
        {
            if( asc ) c = new NameFirstComparator();
            else      c = new NameFirstReverseComparator();
        }
        else if( column == 2 )
        {
            if( asc ) c = new SecondFirstComparator();
            else      c = new SecondFirstReverseComparator();
        }
        else
        {
            if( asc ) c = new ValueFirstComparator();
            else      c = new ValueFirstReverseComparator();
        }
        final int size = rows.size();
        // Insertion sort: each next row moves left while its neighbour compares greater, and stops
        // at the first one that does not, so equal rows keep their order. For [C, A, B] ascending,
        // i=1 swaps to [A, C, B]; i=2 swaps C and B, then stops at A.
        for( int i = 0; i < size; i ++ )
        {
            for( int j = i; j --> 0; )
            {
                final AuthEntry key = (AuthEntry) rows.get( j + 1 );
                final AuthEntry next = (AuthEntry) rows.get( j );
                if( c.compare( next, key ) > 0 )
                {
                    rows.set( j + 1, next );
                    rows.set( j, key );
                }
                else break;
            }
        }
        fireTableDataChanged();
    }
}
