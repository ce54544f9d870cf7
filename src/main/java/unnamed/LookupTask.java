package unnamed;

/**
 * Opens the help page of a ConfigPanel at the part of the shown tab (help button).
 */
final class LookupTask implements Runnable {
	private final ConfigPanel panel;
	private final String name;

	LookupTask(final ConfigPanel panel, final String name) {
		this.panel = panel;
		this.name = name;
	}

	@Override
	public final void run() {
		// the tab's name is the anchor of its part of the window's help page
		final String[] anchors = this.name == null ? null : new String[] { this.name, this.name };
		ConfigPanel.config.logMessage(ConfigPanel.config.localDocumentationUrl(this.panel.domains, anchors));
	}
}
