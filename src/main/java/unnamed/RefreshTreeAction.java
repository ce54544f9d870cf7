package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * Rebuilds the tree of the link-selection window when either filter combo changes, showing the
 * entries up to the selected hits level.
 */
final class RefreshTreeAction implements ActionListener {
	
	private final CacheBrowserFrame frame;
	private final Collection cache;
	
	RefreshTreeAction(final CacheBrowserFrame frame, final Collection cache) {
		this.frame = frame;
		this.cache = cache;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		final IntKey selected;
		if ((selected = (IntKey) frame.filterModel.getSelectedEntry()) == null) {
			return;
		}
		final TreeEntry root = frame.buildTree(cache, selected.value);
		frame.rootNode = root;
		frame.treeModel.setRoot(root);
		frame.expandNodes(new TreePath(root));
		frame.tree.setSelectionRow(0);
		frame.showSelection(frame.tree.getSelectionPath());
	}
	
}
