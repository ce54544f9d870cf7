package unnamed;



/**
 * Refreshes the authentication table of the set window after a run has added the new logins to
 * the set.
 */
final class HistoryTableUpdate implements Runnable {
	private final CacheSession session;

	HistoryTableUpdate(final CacheSession session) {
		this.session = session;
	}

	@Override
	public final void run() {
		// the table shows the set's list itself, which finishSession has just extended
		if (this.session.config.currentEntry == this.session.job) {
			this.session.config.cookieModel.fireTableDataChanged();
		}
	}
}
