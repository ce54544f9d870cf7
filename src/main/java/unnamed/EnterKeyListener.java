/*
 * Key listener that makes the Enter key click the default button of the pane's root pane, when
 * there is one.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JRootPane;

final class EnterKeyListener implements KeyListener {
	private HtmlPane pane;

	EnterKeyListener(HtmlPane pane) {
		this.pane = pane;
	}

	public final void keyTyped(@SuppressWarnings("unused") final KeyEvent keyEvent) {
		;
	}

	public final void keyReleased(@SuppressWarnings("unused") final KeyEvent keyEvent) {
		;
	}

	public final void keyPressed(KeyEvent keyEvent) {
		try {
			// Only the newline character counts as Enter; any other pressed key returns at once.
			if (keyEvent.getKeyChar() != '\n')
				return;

			final JRootPane rootPanel = this.pane.getRootPane();
			// A pane not yet placed in a window has no root pane, so nothing is clicked.
			if (rootPanel == null)
				return;

			final JButton defaultButton = rootPanel.getDefaultButton();
			if (defaultButton != null)
				defaultButton.doClick();
		}
		catch (final Exception e) {
			;
		}
	}
}
