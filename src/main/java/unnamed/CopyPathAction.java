package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class CopyPathAction extends AbstractAction {
	
	final CacheBrowserFrame frame;
	
	CopyPathAction(final CacheBrowserFrame frame,
			final String text) {
		super(text);
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		final TreePath selectionPath;
		if ((selectionPath = frame.tree.getSelectionPath()) != null) {
			// Build the path of the selected tree node.
			final Object[] path = selectionPath.getPath();
			final StringBuilder buffer = new StringBuilder();
			for (int length = path.length, idx = 1; idx < length; idx++) {
				buffer.append(path[idx]).append('/');
			}
			// The copy itself is deferred to a later event-dispatch task in CopyPathTask.
			SwingUtilities.invokeLater(new CopyPathTask(this,
					buffer));
		}
	}
	
}
