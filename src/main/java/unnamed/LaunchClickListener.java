/*
 * Action listener for the launch button that queues a LaunchRunnable on the Swing event queue, so
 * the launch work runs later and not inside the click handler.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class LaunchClickListener implements ActionListener {
    final LaunchPanel owner;

    LaunchClickListener(LaunchPanel p) {
        owner = p;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new LaunchRunnable(this));
    }
}
