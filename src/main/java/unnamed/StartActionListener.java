/*
 * Handles the convert button: while it is enabled, it disables it and keeps a SurfSetPanel, built
 * on the choice box's SetList model, as runningTask until refresh re-enables it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartActionListener implements ActionListener {
    private MainWindow mainWindow;

    StartActionListener(final MainWindow s_Frame) {
        mainWindow = s_Frame;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (mainWindow.convertButton.isEnabled()) {
            mainWindow.convertButton.setEnabled(false);

            mainWindow.runningTask = new SurfSetPanel(mainWindow, mainWindow, (SetList) mainWindow.choiceBox.getModel());
        }
    }
}
