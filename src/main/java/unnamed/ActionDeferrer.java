package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Action of the options button: opens the options dialog on a later event-dispatch turn.
 */
public final class ActionDeferrer extends AbstractAction implements Runnable {
	private final MainWindow2 frame;

	ActionDeferrer(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(this);
	}

	/** Opens the options dialog at its first page. */
	@Override
	public final void run() {
		frame.selectFromDialog(0);
	}
}
