/*
 * Enables the owner's save button exactly when hasChanges reports unsaved changes, re-checking
 * after every table model event.
 */
package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/** Check for unsaved changes. */
final class TableChangeHandler implements TableModelListener {
	
	private AbstractSetEditorDialog owner;
	
	TableChangeHandler(final AbstractSetEditorDialog owner) {
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void tableChanged(final TableModelEvent event) {
		this.owner.saveButton.setEnabled(this.owner.hasChanges());
	}
}
