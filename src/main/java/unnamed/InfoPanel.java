package unnamed;

/**
 * Wizard screen 11, after the upstream proxy (27): shows the proxy's own address, which the
 * browser set-up pages that follow (29) refer to. Back returns to 27.
 */
final class InfoPanel extends MessageStepPanel {
	InfoPanel(WizardFrame ctx) {
		super(ctx, 27, 29);
	}

	@Override
	protected final String messageText() {
		return config.getHostPort();
	}
}
