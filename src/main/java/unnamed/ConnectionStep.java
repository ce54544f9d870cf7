/*
 * Non-visual step that connects on a ConnectionThread. Outside hostMode it forces windowMode and
 * counts as already running, so execute just advances to 24. In hostMode the first execute starts
 * the thread, and later calls advance to 24 until a failure clears running.
 */
package unnamed;

public class ConnectionStep implements Step {
	final ScreenFlow session;
	String errorMessage;
	boolean running;

	ConnectionStep(ScreenFlow session) {
		this.session = session;
		if (!session.hostMode)
			this.session.windowMode = true;
		this.running = (!session.hostMode);
	}

	@Override
	public final void execute() {
		if (this.running) {
			this.session.advance(24);
			return;
		}
		this.running = true;
		new ConnectionThread(this).start();
	}

	@Override
	public final int nextState() {
		return -2;
	}

	@Override
	public int errorState() {
		return 22;
	}
}
