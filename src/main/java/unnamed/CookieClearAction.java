package unnamed;

/**
 * Selects every row of the cookie rule table of a ConfigPanel (menu item 56, as SelectAllAction).
 */
final class CookieClearAction extends TableRowsAction {

	CookieClearAction(final ConfigPanel panel, final String name) {
		super(name, panel.rulesTable, panel.rulesModel, null);
	}
}
