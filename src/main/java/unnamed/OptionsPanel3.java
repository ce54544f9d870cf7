package unnamed;

/**
 * Wizard screen 34, the Back target of the HTTPS notice (32): leads on to 32 again; Back returns to
 * the HTTPS set-up page (30).
 */
final class OptionsPanel3 extends MessageStepPanel {
	OptionsPanel3(WizardFrame ctx) {
		super(ctx, 30, 32);
	}

	@Override
	protected final String messageText() {
		return "";
	}
}
