package unnamed;

/**
 * Base for the wizard steps that show nothing: when run they go straight on to nextState().
 */
abstract class ForwardStep implements Step {
	private final ScreenFlow session;
	private final int nextTarget;

	ForwardStep(ScreenFlow session, int nextTarget) {
		this.session = session;
		this.nextTarget = nextTarget;
	}

	@Override
	public final void execute() {
		this.session.advance(nextState());
	}

	@Override
	public final int nextState() {
		return this.nextTarget;
	}

	@Override
	public final int errorState() {
		return -2;
	}
}
