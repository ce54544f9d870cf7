/*
 * Table model that shows FilterRule rows in three columns (option label, class pattern and path)
 * and writes edits back into the rule. Negative coordinates turn setValueAt into an insert.
 * Sorting on column 0 uses the two rule comparators; other columns use EntryComparator2.create.
 */
package unnamed;

public final class RuleTableModel2 extends EditableListTableModel
{
	RuleTableModel2()
	{
		super(true);
	}
	
	@Override
	public final int getColumnCount()
	{
		return 3;
	}
	
	@Override
	public final String getColumnName(final int col)
	{
		switch (col) {
		case 0: {
			return Messages.getString(200);
		}
		case 1: {
			return Messages.getString(827);
		}
		case 2: {
			return Messages.getString(826);
		}
		default: {
			throw new RuntimeException();
		}
		}
	}
	
	@Override
	public final Object getValueAt(final int row, final int col)
	{
		final FilterRule rule;
		if ((this.rows == null) || (row < 0) || (row >= this.rows.size())) {
			throw new RuntimeException();
		}
		rule = (FilterRule) this.rows.get(row);
		switch (col) {
		case 0: {
			// option is used directly as an index into ConfigPanel.fileOptions, so it must stay
			// within that array.
			return ConfigPanel.fileOptions[rule.option];
		}
		case 1: {
			return rule.toPatternString();
		}
		case 2: {
			return rule.pathToString();
		}
		default: {
			throw new RuntimeException();
		}
		}
	}
	
	@Override
	public final void setValueAt(final Object value, final int row, final int col)
	{
		// A negative row or column asks insertRow to add the value as a new rule; a non-negative
		// result ends the call here.
		if (((row < 0) || (col < 0)) && (this.insertRow((FilterRule) value, row, col) 
				>= 0)) 
		{
			return;
		}
		final FilterRule rule = (FilterRule) this.rows.get(row);
		switch (col) {
		case 0: {
			rule.option = ((IntKey) value).value;
			break;
		}
		case 1: {
			rule.parseClass(value.toString());
			break;
		}
		case 2: {
			String text;
			// A blank path is passed to parsePath as null.
			if ((text = value.toString().trim()).isEmpty()) {
				text = null;
			}
			rule.parsePath(text);
			break;
		}
		}
		// Any column number, even one the switch ignores, fires an update for the cell.
		this.fireRowsUpdated(row, col);
	}
	
	@Override
	public final void setRowChecked(final int row, final boolean ascending)
	{
		final EntryComparator2 comparator;
		// Ascending on column 0 picks DescendingRuleComparator2, which orders options from low to
		// high; other columns are shifted down by one for create.
		if (row == 0) {
			if (ascending) {
				comparator = new DescendingRuleComparator2();
			} else {
				comparator = new AscendingRuleComparator2();
			}
		} else {
			comparator = EntryComparator2.create(row - 1, ascending);
		}
		this.loadData(comparator);
	}
}
