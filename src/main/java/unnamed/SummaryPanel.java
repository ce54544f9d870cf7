package unnamed;

/**
 * Wizard screen 23, the "change" route of the start error page (25): shows the proxy's own address
 * as it is now and leads on to the page that edits it (26). Back returns to 25.
 */
final class SummaryPanel extends MessageStepPanel {
	SummaryPanel(WizardFrame ctx) {
		super(ctx, 25, 26);
	}

	@Override
	protected final String messageText() {
		return config.getHostPort();
	}
}
