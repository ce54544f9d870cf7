/*
 * Small status component showing active hosts, a transfer count, total bytes in KB, MB or GB, and
 * a bytes-per-second rate. RepaintTimerThread raises tick every 5 seconds and queues repaints;
 * each paint reads the shared byte counter in stats.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

final class NetworkSpeedPanel extends JComponent {
	private final Dimension size = new Dimension(205, 45);
	private static final TransferMode counter = TransferMode.INSTANCE;
	/**
	 * Count of 5-second steps, raised by RepaintTimerThread and reset here at 24.
	 */
	int tick = 1;
	private long totalBytes = 0L;
	private final ConnectionTracker stats;

	NetworkSpeedPanel() {
		stats = AppConfig.INSTANCE.tracker;
		new RepaintTimerThread(this).start();
	}

	@Override
	public final Dimension getPreferredSize() {
		return size;
	}

	@Override
	protected final void paintComponent(Graphics g) {
		// One snapshot of the shared counter is used for every figure in this paint.
		int recentBytes = stats.totalBytes;
		g.drawString((stats.activeHosts.size() + Messages.getString(1000)), 5, 20);
		g.drawString((counter.size() + Messages.getString(999)), 5, 40);
		StringBuilder text = new StringBuilder();
		long bytes = totalBytes + (long) recentBytes;
		long kilobytes;
		// the remainder of 1024 is scaled to thousandths (1000 / 1024)
		if ((kilobytes = bytes / 1024L) < 1000L) {
			// Example: 1029 bytes give 1 KB and remainder 5, so fraction 4 and the text "1.004
			// KB".
			int fraction = (int) ((double) (bytes % 1024L) * 0.975585937D);
			text.append(kilobytes);
			if (fraction < 10) {
				text.append(".00");
			} else if (fraction < 100) {
				text.append(".0");
			} else {
				text.append(".");
			}

			text.append(fraction + " KB");
		} else {
			long megabytes;
			if ((megabytes = kilobytes / 1024L) < 1000L) {
				int fraction = (int) ((double) (kilobytes % 1024L) * 0.975585937D);
				text.append(megabytes);
				if (fraction < 10) {
					text.append(".00");
				} else if (fraction < 100) {
					text.append(".0");
				} else {
					text.append(".");
				}

				text.append(fraction + " MB");
			} else {
				long gigabytes = megabytes / 1024L;
				int fraction = (int) ((double) (megabytes % 1024L) * 0.975585937D);
				text.append(gigabytes);
				if (fraction < 10) {
					text.append(".00");
				} else if (fraction < 100) {
					text.append(".0");
				} else {
					text.append(".");
				}

				text.append(fraction + " GB");
			}
		}

		g.drawString(text.toString(), 120, 20);
		// Example: tick 3 and 4500 recent bytes give 4500 / 15 = 300 Bytes/s.
		g.drawString((recentBytes / (tick * 5) + " Bytes/s"), 120, 40);
		// At tick 24 the recent bytes move into totalBytes and the shared counter drops by the
		// amount moved.
		if (tick == 24) {
			totalBytes += (long) recentBytes;
			tick = 1;
			// Only the snapshot amount is subtracted, under the stats lock, so bytes added after
			// the read stay in the counter.
			synchronized (stats) {
				stats.totalBytes -= recentBytes;
			}
		}

	}
}
