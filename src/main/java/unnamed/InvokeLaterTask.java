package unnamed;

/**
 * Runnable that calls startOperation on the action's frame when run.
 */
final class InvokeLaterTask implements Runnable {
	private InvokeLaterAction action;

	InvokeLaterTask(InvokeLaterAction v) {
		action = v;
	}

	@Override
	public final void run() {
		action.frame.startOperation();
	}
}
