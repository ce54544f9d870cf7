package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the secondary interval box: stores the chosen interval as sizeBase of the current
 * surf set and saves the set.
 */
final class SourceSelectAction implements ActionListener {
	private final MainWindow2 frame;

	SourceSelectAction(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		IdKey key = (IdKey) frame.secondaryTimeBox.getSelectedItem();
		WebAssistantSettings set = frame.currentPreset;
		// Separators (null) choose nothing; reselecting the set's own value changes nothing.
		if (key != null && key.value != set.sizeBase) {
			set.sizeBase = key.value;
			set.refresh();
			frame.updateTray();
			new SurfSetConfig().save(set);
		}
	}
}
