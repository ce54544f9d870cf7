/*
 * Lets a link in the license panel's registered-status text jump the controller to state 6, the
 * same state nextState returns for the registered choice; only ACTIVATED events act, and hover
 * events are ignored.
 */
package unnamed;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkActivationListener
implements HyperlinkListener {
	private LicenseChoicePanel panel;

	HyperlinkActivationListener(LicenseChoicePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void hyperlinkUpdate(HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			this.panel.context.controller.advance(6);
	}
}
