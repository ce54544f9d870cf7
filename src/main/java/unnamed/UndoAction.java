/*
 * Runs one undo or redo step on an UndoManager that several actions can share, chosen by the redo
 * flag; the one-argument constructor builds the undo variant named "Undo".
 */
package unnamed;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

/**
 * Ctrl+Z of the text fields of a ConfigPanel; RedoAction is its Ctrl+Y.
 */
class UndoAction extends AbstractAction {
	private final UndoManager manager;
	private final boolean redo;

	UndoAction(final UndoManager manager) {
		this("Undo", manager, false);
	}

	UndoAction(final String name, final UndoManager manager, final boolean redo) {
		super(name);
		this.manager = manager;
		this.redo = redo;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		// Checking canRedo or canUndo first means that a press with nothing to redo or undo does
		// nothing, instead of letting the UndoManager throw.
		if (this.redo ? this.manager.canRedo() : this.manager.canUndo()) {
			if (this.redo) {
				this.manager.redo();
			} else {
				this.manager.undo();
			}
		}
	}
}
