package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refresh button of the link-selection window: rebuilds the black and white rule sets of the
 * job's site filter from the edited rule tables, then recounts the entries.
 */
final class RefreshListener3 implements ActionListener {
	
	private final CacheBrowserFrame frame;
	private final CacheSession session;
	
	RefreshListener3(final CacheBrowserFrame frame, final CacheSession session) {
		this.frame = frame;
		this.session = session;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (session.job.domainFilter != null) {
			session.job.domainFilter.refresh();
		}
		frame.historyPanel.document.refreshRules();
		frame.onChanged();
	}
	
}
