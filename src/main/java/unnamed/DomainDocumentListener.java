package unnamed;

import javax.swing.JTextArea;

/**
 * Checks the start URLs of a ConfigPanel on every change; without one, Start is disabled.
 */
final class DomainDocumentListener extends FieldValidator {

	DomainDocumentListener(final ConfigPanel panel, final JTextArea area) {
		// bit 0: no start URL, nothing to start and no rule to add
		super(panel, area, 0);
	}

	@Override
	public void validate() {
		mark(ConfigPanel.splitLines((JTextArea) this.component).length == 0);
	}
}
