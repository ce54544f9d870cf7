/*
 * Any edit to a watched document, whether an insert, a removal or an attribute change, triggers
 * the owning dialog's refresh, so all three callbacks behave alike.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {
    private TreeDialog owner;

    DocumentChangeListener(final TreeDialog owner) {
        this.owner = owner;
    }

    public final void insertUpdate(final DocumentEvent e) {
        owner.refresh();
    }

    public final void removeUpdate(final DocumentEvent e) {
        owner.refresh();
    }

    public final void changedUpdate(final DocumentEvent e) {
        owner.refresh();
    }
}
