package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Commits an edit of the cookie rule table of a ConfigPanel when its cell editor loses the focus.
 */
final class ColumnFocusListener extends FocusAdapter {
	private final ConfigPanel panel;

	ColumnFocusListener(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void focusLost(final FocusEvent event) {
		// A temporary loss (a popup) keeps the edit open.
		if (!event.isTemporary() && this.panel.rulesTable.isEditing()) {
			this.panel.rulesTable.getCellEditor().stopCellEditing();
			this.panel.rulesTable.removeEditor();
		}
	}
}
