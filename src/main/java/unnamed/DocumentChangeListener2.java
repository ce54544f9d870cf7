package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Refreshes the owning wizard page on every text change, so its button states follow the fields.
 */
final class DocumentChangeListener2 implements DocumentListener {
    private Refreshable2 owner;

    DocumentChangeListener2(final Refreshable2 owner) {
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
