package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Auto-scroll box of the log window of a mirror or update run; kept in the window settings.
 */
final class ToggleOptionListener implements ActionListener {
	private final CacheSession session;

	ToggleOptionListener(final CacheSession session) {
		this.session = session;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		this.session.config.settings.autoSave = this.session.autoScrollBox.isSelected();
	}
}
