package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup item of the link-selection window's tables: copies the URL of the selected entry, as
 * CopyPathAction does for the folder of the tree.
 */
final class DetailsAction extends AbstractAction {
	
	private final CacheBrowserFrame frame;
	
	DetailsAction(final CacheBrowserFrame frame, final String text) {
		super(text);
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		final ResourceNode node;
		if ((node = TableMenuItem.selectedNode(event)) != null) {
			frame.resources.setClipboard((Object) node.entry.url.spec);
		}
	}
	
}
