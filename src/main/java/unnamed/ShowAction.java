package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that asks the frame to post an update.
 */
final class ShowAction extends AbstractAction {
	private MainWindow2 frame;

	ShowAction(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		frame.postUpdate();
	}
}
