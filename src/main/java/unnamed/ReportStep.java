package unnamed;

/**
 * Wizard step 28, the end of the flow when no set-up pages follow the start (no screen 18): the
 * splash is hidden when it is built, and the wizard closes (40), leaving the main window.
 */
final class ReportStep extends ForwardStep {
	ReportStep(ScreenFlow session) {
		super(session, 40);
	}
}
