package unnamed;

import javax.swing.SwingUtilities;

/**
 * Low-priority endless loop that sleeps 5 seconds, raises the panel's tick and queues a repaint
 * while the panel is displayable.
 */
final class RepaintTimerThread extends Thread {
	final NetworkSpeedPanel panel;

	RepaintTimerThread(NetworkSpeedPanel panel) {
		super("");
		this.panel = panel;
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public final void run() {
		while (true) {
			try {
				sleep(5000L);
			} catch (InterruptedException e) {
				// An interrupt resets tick to 1, so after the increment below it is 2.
				panel.tick = 1;
			}

			++panel.tick;
			if (panel.isDisplayable()) {
				SwingUtilities.invokeLater(new RepaintTask(this));
			}
		}
	}
}
