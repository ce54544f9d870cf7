package unnamed;

/**
 * Wizard step 16, after the key check (7): a licence that now verifies goes on to 17, otherwise
 * the licence choice (4) is shown again.
 */
final class ResultStep implements Step {
	private final ScreenFlow session;

	ResultStep(ScreenFlow session) {
		this.session = session;
	}

	@Override
	public final void execute() {
		this.session.advance(LicenseManager.hasFlag(4) ? nextState() : errorState());
	}

	@Override
	public final int nextState() {
		return 17;
	}

	@Override
	public final int errorState() {
		return 4;
	}
}
