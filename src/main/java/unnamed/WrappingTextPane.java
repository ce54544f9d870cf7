package unnamed;

import javax.swing.JTextPane;

/**
 * Text pane of the help texts of a ConfigPanel; its lines wrap.
 */
final class WrappingTextPane extends JTextPane {
	/** Lines wrap at the width of the viewport. */
	@Override
	public final boolean getScrollableTracksViewportWidth() {
		return true;
	}
}
