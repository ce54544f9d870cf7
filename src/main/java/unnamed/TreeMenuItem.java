package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Popup item of the link-selection window's tree: adds a rule of the given group (1 or 2) for
 * the host (scope 0) or the folder (scope 1) of the selected node to the job's rules.
 */
final class TreeMenuItem extends RuleMenuItem {
	
	TreeMenuItem(final CacheBrowserFrame frame, final int textId, final int group, final int scope) {
		super(frame, textId, group, scope);
	}
	
	@Override
	String rule(final ActionEvent event) {
		final TreePath selectionPath;
		if ((selectionPath = frame.tree.getSelectionPath()) == null) {
			return null;
		}
		// Element 0 is the hidden root, 1 the "scheme://authority" host node, then the folders.
		final Object[] path = selectionPath.getPath();
		if (path.length < 2) {
			return null;
		}
		final StringBuilder rule = new StringBuilder(100).append(new Url(path[1] + "/").host);
		if (scope == 1) {
			rule.append('/');
			for (int idx = 2; idx < path.length; idx++) {
				rule.append(path[idx].toString().replace(" ", "%20")).append('/');
			}
		}
		return rule.toString();
	}
	
}
