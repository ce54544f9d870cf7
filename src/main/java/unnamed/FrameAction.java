package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the primary interval box: stores the chosen interval as sizeLimit of the current
 * surf set and saves the set.
 */
final class FrameAction implements ActionListener {
	private final MainWindow2 frame;

	FrameAction(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		IdKey key = (IdKey) frame.primaryTimeBox.getSelectedItem();
		WebAssistantSettings set = frame.currentPreset;
		// Separators (null) choose nothing. The box also fires when refreshControls selects the
		// set's own value; that changes nothing either.
		if (key != null && key.value != set.sizeLimit) {
			set.sizeLimit = key.value;
			set.refresh();
			frame.updateTray();
			new SurfSetConfig().save(set);
		}
	}
}
