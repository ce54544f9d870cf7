package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * Expanding a folder of the link-selection window also expands every folder below it.
 */
final class TreeExpansionHandler implements TreeExpansionListener {
	
	private final CacheBrowserFrame frame;
	
	TreeExpansionHandler(final CacheBrowserFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void treeExpanded(final TreeExpansionEvent event) {
		final TreeEntry node = (TreeEntry) event.getPath().getLastPathComponent();
		// Only children that are still collapsed trigger further events.
		node.forEach(child -> {
			if (!child.isLeaf() && !frame.tree.isExpanded(event.getPath().pathByAddingChild(child))) {
				frame.expandNodes(event.getPath().pathByAddingChild(child));
			}
		});
	}
	
	@Override
	public final void treeCollapsed(final TreeExpansionEvent event) {
	}
	
}
