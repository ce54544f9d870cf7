package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Shows the expanded report name in the info pane while the name pattern of a ConfigPanel is edited.
 */
final class PathDocumentListener implements DocumentListener {
	private final ConfigPanel panel;
	private final JTextComponent field;

	PathDocumentListener(final ConfigPanel panel, final JTextComponent field) {
		this.panel = panel;
		this.field = field;
	}

	@Override
	public final void insertUpdate(final DocumentEvent event) {
		this.panel.updateInfoText(this.field, null);
	}

	@Override
	public final void removeUpdate(final DocumentEvent event) {
		this.panel.updateInfoText(this.field, null);
	}

	@Override
	public final void changedUpdate(final DocumentEvent event) {
	}
}
