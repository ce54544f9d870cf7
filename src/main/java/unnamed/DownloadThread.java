/*
 * Worker thread that downloads an update, shows progress and a status message, then clears the
 * stored update state; any failure turns the status red with message 587.
 */
package unnamed;

import java.awt.Color;

final class DownloadThread extends Thread {
	private UpdatePanel owner;

	DownloadThread(UpdatePanel panel, String name) {
		super(name);
		this.owner = panel;
	}

	@Override
	public final void run() {
		try {
			UpdatePanel panel = this.owner;
			panel.statusPane.setForeground(Color.BLACK);
			BaseNode.labels.setEditorPaneResource(panel.statusPane, 588);
			panel.progressBar.start(UpdateChecker.options.getInt("length", 3000000));
			panel.updater.downloadUpdate();
			String result = SwingHelper.toHtmlLines(Messages.getString(586));
			BaseNode.labels.setEditorPaneText(panel.statusPane, result, null);
			// Cleanup errors are ignored, so a finished download still reports success.
			try {
				UpdateConfig updateConfig = new UpdateConfig();
				updateConfig.cleanUpdates();
				updateConfig.updateTime = 0L;
				updateConfig.writeUpdateMarker();
			} catch (Exception e) {
				// ignorowanie wyjątku
			}
		} catch (Exception e) {
			this.owner.statusPane.setForeground(Color.RED);
			BaseNode.labels.setEditorPaneResource(this.owner.statusPane, 587);
		}
		// Reached after both success and failure, and resets the bar with zero.
		this.owner.progressBar.start(0);
	}
}
