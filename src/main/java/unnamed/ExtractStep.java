package unnamed;

/**
 * Wizard step 19, taken after 17 when no set-up pages are wanted: the splash is hidden when it is
 * built, and the flow goes straight on to starting the proxy (39).
 */
final class ExtractStep extends ForwardStep {
	ExtractStep(ScreenFlow session) {
		super(session, 39);
	}
}
