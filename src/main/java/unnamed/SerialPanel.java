package unnamed;

/**
 * Wizard screen 14: leads on to the key check (7), which loads a register file and verifies it.
 * Back returns to 13 when that was shown.
 */
final class SerialPanel extends MessageStepPanel {
	SerialPanel(WizardFrame ctx) {
		super(ctx, 13, 7);
	}

	@Override
	public final boolean canSkip() {
		return this.context.controller.screens[13] != null;
	}

	@Override
	protected final String messageText() {
		return "";
	}
}
