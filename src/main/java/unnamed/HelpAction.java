package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Help key of the main window: opens the documentation page of the control the status bar
 * describes, or the main-window page when it describes none.
 */
final class HelpAction extends AbstractAction {
	private final MainWindow2 frame;

	HelpAction(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String[] topic = frame.statusKey != null ? frame.statusKey : HelpTopics.markerHelp;
		AppHolder.theme.logMessage(AppHolder.theme.localDocumentationUrl(topic, null));
	}
}
