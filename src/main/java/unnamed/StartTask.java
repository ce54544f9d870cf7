/*
 * Handles a press of the run button on the event thread. In stage 2 it requests stage 3. In stage
 * 0 it copies the dialog's inputs into the session and checks them, and it returns to stage 0 with
 * a logged message on the first failure. When every check passes, it queues a MirrorLauncher.
 * Presses in other stages do nothing.
 */
package unnamed;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Cancels a running mirror, or checks the inputs and starts a new one.
 */
final class StartTask implements Runnable {
  final StartListener listener;

  StartTask(StartListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // A press during a run goes to finishRun(3), which disables the run button.
    if (listener.dialog.stage == 2) {
      listener.dialog.finishRun(3);
    }

    else if (listener.dialog.stage == 0) {
      listener.dialog.finishRun(1);
      listener.dialog.clearLogs();

      ((MainWindow)listener.dialog).session.surfSet = (WebAssistantSettings)listener.dialog.choiceBox.getSelectedItem();
      ((MainWindow)listener.dialog).session.name = ((MainWindow)listener.dialog).session.surfSet.name;

      ((MainWindow)listener.dialog).session.startFile = (File)listener.dialog.folderCombo.getSelectedItem();
      try {
        ((MainWindow)listener.dialog).session.startFile = ((MainWindow)listener.dialog).session.startFile.getCanonicalFile();
      } catch (Exception ignored) {}

      // A null selection, or a path that is not an existing folder, ends the attempt here in stage
      // 0.
      if (((MainWindow)listener.dialog).session.startFile == null || !((MainWindow)listener.dialog).session.startFile.isDirectory()) {
        listener.dialog.appendLog(0, new StringBuilder(100).append(Messages.getString(337)).append(((MainWindow)listener.dialog).session.startFile).toString());
        listener.dialog.finishRun(0);
        return;
      }

      ((MainWindow)listener.dialog).session.autoSelect = !listener.dialog.recursiveCheckBox.isSelected();
      String path = listener.dialog.pathField.getText().trim();
      if (path.isEmpty()) {
        ((MainWindow)listener.dialog).session.backupFile = null;
      } else {
        ((MainWindow)listener.dialog).session.backupFile = new File(path);
        // The canonical form lets the comparison with the start folder below treat spellings such
        // as /a/./b and /a/b as one folder.
        try {
          ((MainWindow)listener.dialog).session.backupFile = ((MainWindow)listener.dialog).session.backupFile.getCanonicalFile();
        } catch (Exception ignored) {}
      }

      // A backup folder is required unless auto-selected, and it must differ from the start folder.
      if (!((MainWindow)listener.dialog).session.autoSelect && ((MainWindow)listener.dialog).session.backupFile == null 
          || (((MainWindow)listener.dialog).session.backupFile != null && ((MainWindow)listener.dialog).session.startFile.compareTo(((MainWindow)listener.dialog).session.backupFile) == 0)) {
        listener.dialog.appendLog(0, Messages.getString(302));
        listener.dialog.finishRun(0);
        return;
      }

      // A backup path that names an existing file is refused; a path that does not exist yet
      // passes both checks.
      if (((MainWindow)listener.dialog).session.backupFile != null) {
        if (((MainWindow)listener.dialog).session.backupFile.isFile()) {
          listener.dialog.appendLog(0, Messages.getString(303));
          listener.dialog.finishRun(0);
          return;
        }
        else if (((MainWindow)listener.dialog).session.backupFile.isDirectory()) {
          // Ask before writing into a folder that is not empty.
          String[] filenames = ((MainWindow)listener.dialog).session.backupFile.list();
          // list returns null on an I/O error, which counts as an empty folder; any answer but yes
          // returns to stage 0.
          if (filenames != null && filenames.length > 0 && JOptionPane.showConfirmDialog(listener.dialog, Messages.getString(299), 
              Messages.getString(300), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            listener.dialog.finishRun(0);
            return;
          }
        }
      }

      // Stage 2 is set before the launch, so a further press cancels instead of starting again.
      listener.dialog.finishRun(2);

      // Start the mirror thread after this event.
      SwingUtilities.invokeLater(new MirrorLauncher(this));
    }
  }
}
