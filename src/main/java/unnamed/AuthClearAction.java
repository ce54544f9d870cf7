package unnamed;

/**
 * Selects every row of the authentication table of a ConfigPanel (menu item 56, as SelectAllAction).
 */
final class AuthClearAction extends TableRowsAction {

	AuthClearAction(final ConfigPanel panel, final String name) {
		super(name, panel.cookieTable, panel.cookieModel, null);
	}
}
