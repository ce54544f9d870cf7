/*
 * Passes the choice box's selected WebAssistantSettings to MainWindow.select and ignores a null
 * selection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionListener implements ActionListener {
    private MainWindow mainWindow;

    SelectionListener(final MainWindow s_Frame) {
        mainWindow = s_Frame;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final WebAssistantSettings v_Selected = (WebAssistantSettings) mainWindow.choiceBox.getSelectedItem();

        if (v_Selected != null)
            mainWindow.select(v_Selected);
    }
}
