package unnamed;

import javax.swing.undo.UndoManager;

/**
 * Ctrl+Y of the text fields of a ConfigPanel.
 */
final class RedoAction extends UndoAction {

	RedoAction(final UndoManager manager) {
		super("Redo", manager, true);
	}
}
