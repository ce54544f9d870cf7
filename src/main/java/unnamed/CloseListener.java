/*
 * Routes the close button and the Escape binding to the dialog's close method, which hides and
 * disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
    private TreeDialog owner;

    CloseListener(final TreeDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent e) {
        owner.close();
    }
}
