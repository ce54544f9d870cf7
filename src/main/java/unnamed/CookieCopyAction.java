package unnamed;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * Edits the selected cell of the cookie rule table of a ConfigPanel (menu item 55, as EditAction).
 */
final class CookieCopyAction extends AbstractAction {
	private final ConfigPanel panel;

	CookieCopyAction(final ConfigPanel panel, final String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		// with no selection both indices are -1 and no editor opens
		this.panel.rulesTable.editCellAt(this.panel.rulesTable.getSelectedRow(), this.panel.rulesTable.getSelectedColumn());
	}
}
