package unnamed;

/**
 * Runnable that repaints the timer thread's panel on the event dispatch thread.
 */
final class RepaintTask implements Runnable {
	private RepaintTimerThread thread;

	RepaintTask(RepaintTimerThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		thread.panel.repaint();
	}
}
