/*
 * Calls the owner's refreshSelection once a row selection change has settled.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Update row selection. */
final class TableSelectionHandler implements ListSelectionListener {
	
	private AbstractSetEditorDialog owner;
	
	TableSelectionHandler(final AbstractSetEditorDialog owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void valueChanged(final ListSelectionEvent event) {
		// Events sent while the selection is still being dragged are skipped, so refreshSelection
		// runs once per finished change.
		if (!event.getValueIsAdjusting()) {
			this.owner.refreshSelection();
		}
	}
}
