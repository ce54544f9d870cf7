/*
 * Thread that shows elapsed time as hh:mm:ss in the progress bar text, counting one second per
 * sleep until stopped is set; MainWindow.finish reads startTime.
 */
package unnamed;

import javax.swing.JProgressBar;

final class ElapsedTimer extends Thread {
	private final JProgressBar progressBar;
	/**
	 * Volatile so a stop set from another thread is seen; the flag is checked only after each
	 * tick, so the thread ends within about a second.
	 */
	volatile boolean stopped = false;
	long startTime;

	ElapsedTimer(final JProgressBar s_ProgressBar) {
		super("");
		progressBar = s_ProgressBar;
	}

	@Override
	public final void run() {
		startTime = System.currentTimeMillis();
		final StringBuilder timeStr = new StringBuilder("00:00:00");

		char v_Second1 = '0';
		char v_Second2 = '0';
		char v_Minute1 = '0';
		char v_Minute2 = '0';
		char v_Hour1 = '0';
		char v_Hour2 = '0';

		while (!stopped) {
			// An interrupt is swallowed and the loop goes on, so only the stopped flag ends the
			// thread.
			try {
				sleep(1000L);

				// advance the hh:mm:ss display by one second, carrying into higher digits
				if (v_Second1 == '9') {
					// A digit that rolls over resets and carries, and only changed positions are
					// rewritten: 00:59:59 becomes 01:00:00, and 99:59:59 wraps to 00:00:00.
					v_Second1 = '0';
					if (v_Second2 == '5') {
						v_Second2 = '0';
						if (v_Minute1 == '9') {
							v_Minute1 = '0';
							if (v_Minute2 == '5') {
								v_Minute2 = '0';
								if (v_Hour1 == '9') {
									v_Hour1 = '0';
									if (v_Hour2 == '9')
										v_Hour2 = '0';
									else
										v_Hour2++;

									timeStr.setCharAt(0, v_Hour2);
								} else v_Hour1++;

								timeStr.setCharAt(1, v_Hour1);
							} else v_Minute2++;

							timeStr.setCharAt(3, v_Minute2);
						} else v_Minute1++;

						timeStr.setCharAt(4, v_Minute1);
					} else v_Second2++;

					timeStr.setCharAt(6, v_Second2);
				} else v_Second1++;

				timeStr.setCharAt(7, v_Second1);
				progressBar.setString(timeStr.toString());
			} catch (final Exception TRY) {
			}
		}
	}
}
