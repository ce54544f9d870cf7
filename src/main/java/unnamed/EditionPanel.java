package unnamed;

/**
 * Wizard screen 35, the last page of the set-up pages (after 33): shows the edition and licence the
 * program runs under; the action button closes the wizard (40). Back returns to 33.
 */
final class EditionPanel extends MessageStepPanel {
	EditionPanel(WizardFrame ctx) {
		super(ctx, 33, 40);
	}

	@Override
	protected final String messageText() {
		return new StringBuilder(100).append(LicenseManager.getEditionName()).append("<br>").append(LicenseManager.info.getLicenseName()).toString();
	}
}
