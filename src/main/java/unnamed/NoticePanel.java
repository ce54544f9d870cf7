package unnamed;

/**
 * Wizard screen 31, after the certificate reminder (36): leads on to the confirmation page (33).
 * Back returns to 36.
 */
final class NoticePanel extends MessageStepPanel {
	NoticePanel(WizardFrame ctx) {
		super(ctx, 36, 33);
	}

	@Override
	protected final String messageText() {
		return "";
	}
}
