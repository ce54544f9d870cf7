/*
 * Starts editing the owner table's cell at the selected row and column; ButtonEnabledUpdater
 * enables this action only when exactly one row is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Edit selected cell. */
final class EditCellAction extends AbstractAction {
	
	private AbstractSetEditorDialog owner;
	
	EditCellAction(final AbstractSetEditorDialog owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override public final void actionPerformed(final ActionEvent event) {
		this.owner.table.editCellAt(this.owner.table.getSelectedRow(), this.owner.table.getSelectedColumn());
	}
}
