package unnamed;

import javax.swing.CellEditor;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Commits open table edits of a ConfigPanel when another tab is chosen.
 */
final class TabChangeListener implements ChangeListener {
	private final ConfigPanel panel;

	TabChangeListener(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void stateChanged(final ChangeEvent event) {
		// an edit left open in a table of the tab left behind is committed
		CellEditor editor;
		if ((editor = this.panel.rulesPanel.table.getCellEditor()) != null) {
			editor.stopCellEditing();
		}
		if ((editor = this.panel.rulesTable.getCellEditor()) != null) {
			editor.stopCellEditing();
		}
		if ((editor = this.panel.cookieTable.getCellEditor()) != null) {
			editor.stopCellEditing();
		}
	}
}
