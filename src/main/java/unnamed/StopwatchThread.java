/*
 * Shows elapsed time on a progress bar as hh:mm:ss, advancing one second after each one-second
 * sleep until another thread sets the volatile stopped flag. Exceptions in the loop, interruption
 * included, are swallowed, so only stopped ends it, after the current sleep finishes.
 */
package unnamed;

import javax.swing.JProgressBar;

final class StopwatchThread extends Thread {
	private final JProgressBar progressBar;
	volatile boolean stopped = false;
	final long startTime = System.currentTimeMillis();

	StopwatchThread(final JProgressBar progressBar) {
		super("");
		this.progressBar = progressBar;
	}

	@Override
	public final void run() {
		final StringBuilder buffer = new StringBuilder("00:00:00");
		char oneSecond = '0';
		char tenSecond = '0';
		char oneMinute = '0';
		char tenMinute = '0';
		char oneHour = '0';
		char tenHour = '0';
		while (!this.stopped) {
			try {
				this.sleep(1000);
				// Digits carry like an odometer, each written into the buffer only when it
				// changes, skipping the colons at indexes 2 and 5; 00:09:59 ticks to 00:10:00, and
				// hours roll from 99 back to 00.
				if (oneSecond == '9') {
					oneSecond = '0';
					if (tenSecond == '5') {
						tenSecond = '0';
						if (oneMinute == '9') {
							oneMinute = '0';
							if (tenMinute == '5') {
								tenMinute = '0';
								if (oneHour == '9') {
									oneHour = '0';
									if (tenHour == '9') {
										tenHour = '0';
									} else {
										tenHour++;
									}
									buffer.setCharAt(0, tenHour);
								} else {
									oneHour++;
								}
								buffer.setCharAt(1, oneHour);
							} else {
								tenMinute++;
							}
							buffer.setCharAt(3, tenMinute);
						} else {
							oneMinute++;
						}
						buffer.setCharAt(4, oneMinute);
					} else {
						tenSecond++;
					}
					buffer.setCharAt(6, tenSecond);
				} else {
					oneSecond++;
				}
				buffer.setCharAt(7, oneSecond);
				this.progressBar.setString(buffer.toString());
			} catch (final Exception exception) {
			}
		}
	}
}
