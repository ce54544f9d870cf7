/*
 * Sends the window's close request, such as the title-bar close box, to the dialog's close method,
 * which hides and disposes it.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener2 extends WindowAdapter {
    private TreeDialog owner;

    WindowCloseListener2(final TreeDialog owner) {
        this.owner = owner;
    }

    public final void windowClosing(final WindowEvent e) {
        owner.close();
    }
}
