package unnamed;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Switches the link-selection window to its list card and remembers the view mode.
 */
final class ShowListListener implements ActionListener {
	
	private final CacheBrowserFrame frame;
	private final JPanel cardPanel;
	
	ShowListListener(final CacheBrowserFrame frame, final JPanel cardPanel) {
		this.frame = frame;
		this.cardPanel = cardPanel;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "list");
		frame.preferences.viewMode = 1;
	}
	
}
