package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables the backup path fields along with the check box.
 */
final class SubfoldersToggleListener implements ActionListener {
  private MirrorDialog dialog;

  SubfoldersToggleListener(MirrorDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // Checked enables the path field and its browse button; unchecked disables both.
    dialog.setFieldsEnabled(dialog.recursiveCheckBox.isSelected());
  }
}
