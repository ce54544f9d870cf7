/*
 * Lets the user choose a folder, starting from the combo's current selection, then adds the chosen
 * folder to the combo and selects it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Lets the user pick the start folder.
 */
final class BrowseFolderListener implements ActionListener {
	private MirrorDialog dialog;

	BrowseFolderListener(MirrorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		File file = dialog.chooseFile((File) dialog.folderCombo.getSelectedItem(), 316);
		// A cancelled chooser returns null, which leaves the combo unchanged.
		if (file != null) {
			dialog.folderCombo.addItem(file);
			dialog.folderCombo.setSelectedItem(file);
		}
	}
}
