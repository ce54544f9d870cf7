package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refills the entry table when "include subfolders" is toggled.
 */
final class ListModeListener implements ActionListener {
	
	private final CacheBrowserFrame frame;
	
	ListModeListener(final CacheBrowserFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		frame.showSelection(frame.tree.getSelectionPath());
	}
	
}
