/*
 * Keeps the login dialog's user and password fields in step with its anonymous checkbox: selecting
 * the box disables both fields and clearing it enables them.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class AnonymousToggleListener implements ChangeListener {
	private LoginDialog dialog;
	
	AnonymousToggleListener(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public final void stateChanged(final ChangeEvent e) {
		final boolean enabled = !this.dialog.anonymousBox.isSelected();
			
		LoginDialog.setFieldEnabled(this.dialog.userField, enabled);
		LoginDialog.setFieldEnabled(this.dialog.passwordField, enabled);
			
		// Runs after the fields change, because the default button choice reads the checkbox and
		// the field texts.
		this.dialog.updateDefaultButton();
	}
}
