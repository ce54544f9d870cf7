package unnamed;

/**
 * Removes the selected rows of the cookie rule table of a ConfigPanel.
 */
final class CookieDeleteAction extends TableRowsAction {

	CookieDeleteAction(final ConfigPanel panel, final String name) {
		super(name, panel.rulesTable, panel.rulesModel, panel.rulesModel::removeRows);
	}
}
