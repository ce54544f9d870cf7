package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Popup item of the link-selection window's tables: adds a rule of the given group (1 or 2) for
 * the host (scope 0), folder (scope 1) or file (scope 2) of the selected entry to the job's
 * rules.
 */
final class TableMenuItem extends RuleMenuItem {
	
	TableMenuItem(final CacheBrowserFrame frame, final int textId, final int group, final int scope) {
		super(frame, textId, group, scope);
	}
	
	@Override
	String rule(final ActionEvent event) {
		final ResourceNode node = selectedNode(event);
		if (node == null) {
			return null;
		}
		final Url url = node.entry.url;
		final StringBuilder rule = new StringBuilder(100).append(url.host);
		if (scope >= 1) {
			rule.append(url.getDirectory());
			if (scope == 2 && url.getFile() != null) {
				rule.append(url.getFile());
			}
		}
		return rule.toString();
	}
	
	/**
	 * The entry of the selected row of the table the popup menu of this menu item was opened on.
	 */
	static ResourceNode selectedNode(final ActionEvent event) {
		if (!(event.getSource() instanceof JMenuItem)
				|| !(((JMenuItem) event.getSource()).getParent() instanceof JPopupMenu)) {
			return null;
		}
		final Object invoker = ((JPopupMenu) ((JMenuItem) event.getSource()).getParent()).getInvoker();
		if (!(invoker instanceof JTable)) {
			return null;
		}
		final JTable table = (JTable) invoker;
		final int row;
		if ((row = table.getSelectedRow()) == -1) {
			return null;
		}
		return (ResourceNode) ((ResultTableModel) table.getModel()).getRow(row);
	}
	
}
