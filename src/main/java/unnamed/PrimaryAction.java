package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that runs the frame's primary operation directly on the calling thread.
 */
public final class PrimaryAction extends AbstractAction {
	private MainWindow2 frame;

	PrimaryAction(MainWindow2 v) {
		frame = v;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		frame.runPrimary();
	}
}
