/*
 * Worker thread behind the check button: it creates the updater if needed, asks it for a newer
 * version and reports the outcome in the status pane, advancing the progress bar between steps. It
 * decides whether the download button ends up enabled.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JOptionPane;

final class UpdateCheckThread extends Thread {
	private UpdatePanel owner;

	UpdateCheckThread(UpdatePanel panel, String name) {
		super(name);
		this.owner = panel;
	}

	@Override
	public final void run() {
		UpdatePanel panel = this.owner;
		// Set true only when an update exists and the download option is false; it becomes the
		// download button's enabled state at the end.
		boolean flag = false;
		panel.statusPane.setForeground(Color.BLACK);
		BaseNode.labels.setEditorPaneResource(panel.statusPane, 600);
		panel.progressBar.increment();
		panel.ensureUpdater();
		panel.progressBar.increment();
		try {
			int length;
			int msgId;
			if (panel.updater.checkForUpdate(-1L)) {
				if (UpdateChecker.options.getBoolean("download", false)) {
					msgId = 594;
					length = -1;
				} else {
					msgId = 595;
					length = UpdateChecker.options.getInt("length", 3000000);
					flag = true;
				}
				BaseNode.labels.setEditorPaneText(panel.statusPane,
						HtmlPages.infoTable(msgId, UpdateChecker.options.getString("version", ""), length, UpdateChecker.options.getString("info", "")),
						null);
				LicenseInfo info = LicenseManager.info;
				long releaseDate = 1713132000063L;
				// A license update date older than the date option, which falls back to the
				// constant, triggers an error dialog (type 0 is ERROR_MESSAGE).
				if (info.updateDate < UpdateChecker.options.getLong("date", releaseDate)) {
					JOptionPane.showMessageDialog(panel.owner.owner, Messages.getString(596), Messages.getString(597), 0);
				}
			} else {
				BaseNode.labels.setEditorPaneResource(panel.statusPane, 599);
			}
		} catch (Exception e) {
			BaseNode.labels.setEditorPaneText(panel.statusPane, SwingHelper.toHtmlLines(Messages.getString(598)), null);
		}
		SwingHelper.setEnabledWithFocus(panel.downloadButton, flag);
		panel.progressBar.increment();
		panel.progressBar.start(0);
	}
}
