package unnamed;

import javax.swing.JPopupMenu;

/**
 * Popup menu of the cookie rule table of a ConfigPanel.
 */
final class CookieTableMouseListener extends RulePopupHandler {

	CookieTableMouseListener(final ConfigPanel panel, final CookieNewAction newAction, final CookieCopyAction copyAction,
			final CookieDeleteAction deleteAction, final JPopupMenu menu) {
		super(panel.rulesTable, newAction, copyAction, deleteAction, menu);
	}
}
