package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress bar updated from any thread. The counters change at once, while the bar itself is
 * updated on the event dispatch thread by ProgressUpdater and MaximumUpdater.
 */
public final class ProgressPanel extends JPanel implements ProgressListener {
	final JProgressBar bar;
	int progress = 0;
	private int total = 0;

	public ProgressPanel() {
		this((byte) 0);
	}

	private ProgressPanel(byte unused) {
		this.bar = new JProgressBar();
		this.bar.setIndeterminate(false);
		this.setLayout(new BorderLayout());
		this.add(this.bar, "Center");
	}

	public final void increment() {
		// The count rises before the update is queued, so the queued task may see later increments
		// as well.
		++this.progress;
		SwingUtilities.invokeLater(new ProgressUpdater(this));
	}

	public final void start(int max) {
		// Resets the count and records the maximum; the bar's maximum is set later, on the event
		// dispatch thread.
		this.progress = 0;
		this.total = max;
		SwingUtilities.invokeLater(new MaximumUpdater(this, max));
	}

	public final void finish() {
	}
}
