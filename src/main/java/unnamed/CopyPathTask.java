/*
 * Runnable that passes the built path, as a String, to the frame's AppConfig clipboard setter.
 */
package unnamed;

final class CopyPathTask implements Runnable {
	
	private StringBuilder text;
	private CopyPathAction action;
	
	CopyPathTask(final CopyPathAction action,
			final StringBuilder text) {
		this.action = action;
		this.text = text;
	}
	
	@Override
	public final void run() {
		action.frame.resources.setClipboard((Object) text.toString());
	}
	
}
