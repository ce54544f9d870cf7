package unnamed;

import javax.swing.JPopupMenu;

/**
 * Popup menu of the authentication table of a ConfigPanel.
 */
final class AuthTableMouseListener extends RulePopupHandler {

	AuthTableMouseListener(final ConfigPanel panel, final AuthNewAction newAction, final AuthCopyAction copyAction,
			final AuthDeleteAction deleteAction, final JPopupMenu menu) {
		super(panel.cookieTable, newAction, copyAction, deleteAction, menu);
	}
}
