package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the entries of the folder selected in the link-selection window's tree.
 */
final class TreeSelectionHandler2 implements TreeSelectionListener {
	
	private final CacheBrowserFrame frame;
	
	TreeSelectionHandler2(final CacheBrowserFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void valueChanged(final TreeSelectionEvent event) {
		frame.showSelection(event.getNewLeadSelectionPath());
	}
	
}
