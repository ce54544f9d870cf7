/*
 * Disposes the login dialog when its window is closed, leaving credentials unchanged as Cancel
 * does.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LoginWindowListener extends WindowAdapter {
	private LoginDialog dialog;
	
	LoginWindowListener(LoginDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void windowClosing(final WindowEvent e) {
		dialog.dispose();
	}
}
