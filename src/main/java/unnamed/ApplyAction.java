package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Main button of the log window of a mirror or update run: cancels the run, and afterwards shows
 * its report page.
 */
final class ApplyAction implements ActionListener {
	private final CacheSession session;

	ApplyAction(final CacheSession session) {
		this.session = session;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (this.session.state == 1) {
			// cancel: the crawl loops end and completeRun writes the report
			this.session.state = 3;
			CacheSession.setButtonEnabled(this.session.mainButton, false);
		} else if (this.session.state == 4) {
			// after the run: the report page of the proxy
			final AppConfig config = AppConfig.INSTANCE;
			config.logMessage(config.baseUrlWith(this.session.taskName).append(this.session.job.folderName));
		}
	}
}
