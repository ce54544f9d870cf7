package unnamed;

/**
 * Sorts the cookie rule table of a ConfigPanel by the clicked column.
 */
final class CookieHeaderListener extends HeaderSortListener {
	private final ConfigPanel panel;

	CookieHeaderListener(final ConfigPanel panel) {
		super(panel.rulesTable);
		this.panel = panel;
	}

	@Override
	int sortColumn() {
		return this.panel.rulesSortColumn;
	}

	@Override
	boolean sortAscending() {
		return this.panel.rulesSortAscending;
	}

	@Override
	void sort(final int column, final boolean ascending) {
		this.panel.rulesSortColumn = column;
		this.panel.rulesSortAscending = ascending;
		this.panel.rulesModel.setRowChecked(column, ascending);
	}
}
