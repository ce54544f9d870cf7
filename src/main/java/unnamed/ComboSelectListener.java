package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the surf-set box of the main window: makes the chosen set the current one.
 */
final class ComboSelectListener implements ActionListener {
	private final MainWindow2 frame;

	ComboSelectListener(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Object set = frame.presetBox.getSelectedItem();
		if (set != null) {
			frame.select((WebAssistantSettings) set);
		}
	}
}
