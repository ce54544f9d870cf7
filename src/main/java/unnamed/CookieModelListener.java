package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Marks the cookie rules of a ConfigPanel that are not used because another rule includes them.
 */
final class CookieModelListener implements TableModelListener {
	private final ConfigPanel panel;

	CookieModelListener(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void tableChanged(final TableModelEvent event) {
		// rules that another rule of the same option includes are not used (ConfigPanel.selectedRules)
		// and are drawn blue
		for (final Object row : this.panel.rulesModel.rows) {
			((FilterRule) row).matchAll = ((FilterRule) row).option != 0;
		}
		for (int option = 1; option <= 2; option++) {
			final FilterRule[] rules = this.panel.selectedRules(option);
			if (rules != null) {
				for (final FilterRule rule : rules) {
					rule.matchAll = false;
				}
			}
		}
	}
}
