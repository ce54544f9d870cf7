package unnamed;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Switches the link-selection window to its tree card and remembers the view mode.
 */
final class ShowTreeListener implements ActionListener {
	
	private final CacheBrowserFrame frame;
	private final JPanel cardPanel;
	
	ShowTreeListener(final CacheBrowserFrame frame, final JPanel cardPanel) {
		this.frame = frame;
		this.cardPanel = cardPanel;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "tree");
		frame.preferences.viewMode = 0;
	}
	
}
