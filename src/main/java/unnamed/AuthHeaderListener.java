/*
 * Keeps the sort column and direction of the authentication table in the ConfigPanel's
 * cookieSortColumn and cookieSortAscending fields, reads them back for HeaderSortListener, and
 * sorts cookieModel accordingly.
 */
package unnamed;

/**
 * Sorts the authentication table of a ConfigPanel by the clicked column.
 */
final class AuthHeaderListener extends HeaderSortListener {
	private final ConfigPanel panel;

	AuthHeaderListener(final ConfigPanel panel) {
		super(panel.cookieTable);
		this.panel = panel;
	}

	@Override
	int sortColumn() {
		return this.panel.cookieSortColumn;
	}

	@Override
	boolean sortAscending() {
		return this.panel.cookieSortAscending;
	}

	@Override
	void sort(final int column, final boolean ascending) {
		// Stored before the model sorts, so sortColumn and sortAscending report the order just
		// applied.
		this.panel.cookieSortColumn = column;
		this.panel.cookieSortAscending = ascending;
		this.panel.cookieModel.sort(column, ascending);
	}
}
