package unnamed;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Check box drawn by its icons alone, sized to the icon like the toolbar buttons.
 */
final class IconCheckBox extends JCheckBox {
	private Dimension iconSize;

	IconCheckBox(Action action) {
		super(action);
		setRolloverEnabled(true);
		setBorderPainted(true);
	}

	@Override
	public final void setIcon(Icon icon) {
		// 2 pixels on each side, as ToolbarToggleButton.
		if (icon != null) {
			iconSize = new Dimension(icon.getIconWidth() + 4, icon.getIconHeight() + 4);
		}
		super.setIcon(icon);
	}

	@Override
	public final Dimension getPreferredSize() {
		return iconSize != null ? iconSize : super.getPreferredSize();
	}

	@Override
	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public final Dimension getMaximumSize() {
		return getPreferredSize();
	}
}
