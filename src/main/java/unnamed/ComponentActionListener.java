package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Skip button of the log window of a mirror or update run: the next link decision opens the
 * link-selection window.
 */
final class ComponentActionListener implements ActionListener {
	private final CacheSession session;

	ComponentActionListener(final CacheSession session) {
		this.session = session;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		// the next link decision asks again (CacheSession.confirmDownload)
		this.session.retryFlag = true;
		CacheSession.setButtonEnabled(this.session.skipButton, false);
	}
}
