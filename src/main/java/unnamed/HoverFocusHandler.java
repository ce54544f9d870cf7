package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

/**
 * Mouse handler of a row label of a ConfigPanel: hover shows the row's help, a press toggles the
 * row's check box and focuses its field.
 */
final class HoverFocusHandler extends MouseAdapter {
	private final ConfigPanel panel;
	private final JTextComponent field;
	private final JCheckBox checkBox;

	HoverFocusHandler(final ConfigPanel panel, final JTextComponent field) {
		this(panel, field, null);
	}

	HoverFocusHandler(final ConfigPanel panel, final JTextComponent field, final JCheckBox checkBox) {
		this.panel = panel;
		this.field = field;
		this.checkBox = checkBox;
	}

	@Override
	public final void mouseEntered(final MouseEvent event) {
		this.panel.updateStatus(event.getComponent());
	}

	@Override
	public final void mousePressed(final MouseEvent event) {
		if (this.checkBox != null && this.checkBox.isEnabled()) {
			// doClick also runs the box's listeners, which enable its field
			this.checkBox.doClick();
		}
		if (this.field != null && this.field.isEnabled()) {
			this.field.requestFocusInWindow();
		} else if (this.checkBox != null && this.checkBox.isEnabled()) {
			this.checkBox.requestFocusInWindow();
		}
	}
}
