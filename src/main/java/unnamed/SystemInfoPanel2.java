package unnamed;

/**
 * Wizard screen 13: shows the Java runtime and operating system the program runs on, then leads on
 * to the serial page (14). Back returns to the licence choice (4) when that was shown.
 */
final class SystemInfoPanel2 extends MessageStepPanel {
	SystemInfoPanel2(WizardFrame ctx) {
		super(ctx, 4, 14);
	}

	@Override
	public final boolean canSkip() {
		return this.context.controller.screens[4] != null;
	}

	@Override
	protected final String messageText() {
		return new StringBuilder(200).append(System.getProperty("java.vendor")).append(' ').append(System.getProperty("java.version")).append("<br>").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version")).toString();
	}
}
