package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Lets the user pick the backup folder, starting from the typed path or else the start folder.
 */
final class BrowseTextListener implements ActionListener {

	private MirrorDialog dialog;

	BrowseTextListener(MirrorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String word = dialog.pathField.getText().trim();
		// A blank field falls back to the selected start folder.
		File file = dialog.chooseFile(word.isEmpty() ? (File) dialog.folderCombo.getSelectedItem() 
          : new File(word), 313);
		// Cancelling keeps the typed text.
		if (file != null)
			dialog.pathField.setText(file.toString());
	}
}
