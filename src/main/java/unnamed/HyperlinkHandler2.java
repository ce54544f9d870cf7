package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens an activated link of the link-selection window's header in the browser.
 */
final class HyperlinkHandler2 implements HyperlinkListener {
	
	@Override
	public final void hyperlinkUpdate(final HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			final String url = event.getURL() != null ? event.getURL().toString() : event.getDescription();
			if (url != null) {
				AppConfig.INSTANCE.logMessage((Object) url);
			}
		}
	}
	
}
