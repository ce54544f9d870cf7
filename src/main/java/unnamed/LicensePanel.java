package unnamed;

/**
 * Wizard screen 3: shows the licence the program runs under. It follows the installation notes
 * (20) and leads on to the licence choice (4); Back returns to 20 when that was shown.
 */
final class LicensePanel extends MessageStepPanel {
	LicensePanel(WizardFrame ctx) {
		super(ctx, 20, 4);
	}

	@Override
	public final boolean canSkip() {
		return this.context.controller.screens[20] != null;
	}

	@Override
	protected final String messageText() {
		return LicenseManager.info.getLicenseName();
	}
}
