/*
 * Text pane whose lines don't wrap, letting its scroll pane scroll sideways.
 */
package unnamed;

import javax.swing.JTextPane;

final class NoWrapTextPane extends JTextPane {
	@Override
	public final boolean getScrollableTracksViewportWidth() {
		return false;
	}
}
