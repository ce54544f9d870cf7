package unnamed;

/**
 * Wizard screen 12, the Back target of the upstream proxy page (27): names the surf set whose
 * upstream proxy that page changes, and leads on to it.
 */
final class ChoicePanel2 extends MessageStepPanel {
	ChoicePanel2(WizardFrame ctx) {
		super(ctx, -2, 27);
	}

	@Override
	public final boolean canSkip() {
		return false;
	}

	@Override
	protected final String messageText() {
		return config.currentSite.name;
	}
}
