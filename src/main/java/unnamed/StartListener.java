package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Starts or cancels a mirror run later on the event thread.
 * 
 * @see SiteMirror
 */
final class StartListener implements ActionListener {
  final MirrorDialog dialog;

  StartListener(MirrorDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // StartTask runs on the event thread after the events already queued.
    SwingUtilities.invokeLater(new StartTask(this));
  }
}
