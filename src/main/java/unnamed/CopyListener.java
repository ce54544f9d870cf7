/*
 * Sends the copy button, F1 and Shift+Meta+minus to the dialog's copySelection, which builds the
 * clipboard text from the selected node.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyListener implements ActionListener {
    private TreeDialog owner;

    CopyListener(final TreeDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent e) {
        owner.copySelection();
    }
}
