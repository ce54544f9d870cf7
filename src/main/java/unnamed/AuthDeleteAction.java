package unnamed;

/**
 * Removes the selected rows of the authentication table of a ConfigPanel.
 */
final class AuthDeleteAction extends TableRowsAction {

	AuthDeleteAction(final ConfigPanel panel, final String name) {
		super(name, panel.cookieTable, panel.cookieModel, panel.cookieModel::removeRows);
	}
}
