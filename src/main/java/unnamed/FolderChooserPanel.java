package unnamed;

/**
 * Wizard screen 18, the first page when the wizard is run again from the options (and after 17
 * when the set-up pages are wanted): shows the installation and data folders in use, then goes on
 * to the proxy start (39).
 */
final class FolderChooserPanel extends MessageStepPanel {
	FolderChooserPanel(WizardFrame ctx) {
		super(ctx, -2, 39);
	}

	@Override
	public final boolean canSkip() {
		return false;
	}

	@Override
	protected final String messageText() {
		return new StringBuilder(200).append(config.rootDir).append("<br>").append(config.dataDir).toString();
	}
}
