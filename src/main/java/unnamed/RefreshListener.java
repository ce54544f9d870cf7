/*
 * Action listener that asks the owning dialog to refresh; TreeDialog exposes one as its
 * actionListener field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
    private TreeDialog owner;

    RefreshListener(final TreeDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent e) {
        owner.refresh();
    }
}
