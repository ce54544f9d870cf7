/*
 * Each checkbox action first updates which fields are enabled, then recomputes validity, so the
 * buttons follow the toggle.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyToggleListener implements ActionListener {
	private ProxySettingsPanel owner;

	ProxyToggleListener(ProxySettingsPanel owner) { this.owner = owner; }

	@Override
	public final void actionPerformed(ActionEvent event) {
		this.owner.updateEnabledState();
		this.owner.refresh();
	}
}
