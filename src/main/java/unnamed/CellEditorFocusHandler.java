/*
 * Commits and removes the owner table's active cell editor when the editor loses focus
 * permanently.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** Handle cell editor focus changes. */
final class CellEditorFocusHandler implements FocusListener {
	
	private AbstractSetEditorDialog owner;
	
	CellEditorFocusHandler(final AbstractSetEditorDialog owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void focusGained(final FocusEvent event) {
		// don't care
	}
	
	/** {@inheritDoc} */
	@Override public final void focusLost(final FocusEvent event) {
		// Temporary losses, such as focus moving to a popup or another window, are ignored so
		// editing can resume.
		if (!event.isTemporary() && this.owner.table.isEditing()) {
			this.owner.table.getCellEditor().stopCellEditing();
			this.owner.table.removeEditor();
		}
	}
}
