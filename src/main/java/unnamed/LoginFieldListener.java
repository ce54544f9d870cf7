/*
 * Recomputes the login dialog's default button after every insertion, removal or attribute change
 * in a field it listens to, so the default follows whether both fields have text.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LoginFieldListener implements DocumentListener {
	private LoginDialog dialog;

	LoginFieldListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public final void insertUpdate(final DocumentEvent evt) {
		this.dialog.updateDefaultButton();
	}

	public final void removeUpdate(final DocumentEvent evt) {
		this.dialog.updateDefaultButton();
	}

	public final void changedUpdate(final DocumentEvent evt) {
		this.dialog.updateDefaultButton();
	}
}
