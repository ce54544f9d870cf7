package unnamed;

/**
 * Wizard step 21: starts the proxy again, as the standard mode of the mode page (22), the retry of
 * the start error page (25) and after the own address was changed (26). It is the ConnectionStep
 * whose error message the start error page shows, so a failed start goes there.
 */
final class DeferredStart extends ConnectionStep {
	DeferredStart(ScreenFlow session) {
		super(session);
	}

	@Override
	public final int errorState() {
		return 25;
	}
}
