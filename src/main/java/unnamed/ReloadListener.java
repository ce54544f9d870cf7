package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help button of the main window's status bar: does what the help key does.
 */
final class ReloadListener implements ActionListener {
	private final HelpAction help;

	ReloadListener(MainWindow2 frame) {
		help = new HelpAction(frame);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		help.actionPerformed(e);
	}
}
