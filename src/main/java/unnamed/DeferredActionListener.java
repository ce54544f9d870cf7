/*
 * Queues a DeferredTask with invokeLater, so the help button's work runs after the current event
 * is handled; the task reaches the window through the mainWindow field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class DeferredActionListener implements ActionListener {
    final MainWindow mainWindow;

    DeferredActionListener(final MainWindow s_MainWindow) {
        mainWindow = s_MainWindow;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new DeferredTask(this));
    }
}
