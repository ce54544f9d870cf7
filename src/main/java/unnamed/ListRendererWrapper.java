package unnamed;

import java.awt.Component;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer of the set list of a ConfigPanel: the list's own renderer, running sets disabled.
 */
final class ListRendererWrapper implements ListCellRenderer {
	private final ConfigPanel panel;
	private final ListCellRenderer renderer;

	ListRendererWrapper(final ConfigPanel panel, final ListCellRenderer renderer) {
		this.panel = panel;
		this.renderer = renderer;
	}

	@Override
	public final Component getListCellRendererComponent(final JList list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		final Component c = this.renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// a set whose job runs is shown disabled
		c.setEnabled(list.isEnabled() && !(value instanceof SettingsBase && ((SettingsBase) value).readOnly));
		return c;
	}
}
