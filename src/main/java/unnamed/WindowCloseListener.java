/*
 * Calls MainWindow.shutdown when the window is closed, so settings are saved and the process
 * exits.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
    private MainWindow mainWindow;

    WindowCloseListener(final MainWindow s_Frame) {
        mainWindow = s_Frame;
    }

    @Override
    public final void windowClosing(final WindowEvent w_Event) {
        mainWindow.shutdown();
    }
}
