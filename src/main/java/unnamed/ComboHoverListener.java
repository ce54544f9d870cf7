package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

/**
 * Shows the status text of a combo box of the main window while the mouse is over its button.
 */
final class ComboHoverListener extends MouseAdapter {
	private final MainWindow2 frame;
	private final JComboBox box;

	ComboHoverListener(MainWindow2 frame, JComboBox box) {
		this.frame = frame;
		this.box = box;
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		frame.updateStatus(box);
	}
}
