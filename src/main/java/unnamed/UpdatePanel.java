/*
 * Tree node, selected by id 20, for checking and downloading updates. The check button posts
 * CheckResetTask, which starts the bar and runs UpdateCheckThread; that thread creates the shared
 * updater through ensureUpdater and enables the download button when an update is ready. The
 * download button posts DownloadStarter, whose DownloadThread uses the same updater, progress bar
 * and status pane, which are exposed package-wide for these helpers.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

public final class UpdatePanel extends AbstractPanelNode implements ConfigReader, ActionListener {
	private final JButton checkButton = SwingHelper.createButton(this);
	final JButton downloadButton = SwingHelper.createButton(this);
	protected UpdateDownloadTask updater;
	final ProgressPanel progressBar = new ProgressPanel();
	final JEditorPane statusPane = SwingHelper.createEditorPane(false, 5, 0);
	final RootNode owner;

	public UpdatePanel(RootNode provider) {
		super(provider);
		this.owner = provider;
	}

	@Override
	public final boolean matchesId(int id) {
		return (20 == id) ? true : false;
	}

	@Override
	protected final void onSelectionChanged(AbstractConfig config) {
	}

	@Override
	protected final void onNotification(AppConfig appConfig) {
	}

	@Override
	public final boolean canHandle(AbstractConfig config) {
		return false;
	}

	@Override
	public final void refreshContent() {
		labels.setEditorPaneResource(this.editor, 603);
		labels.setButtonResources(checkButton, 602, 601);
		labels.setButtonResources(downloadButton, 590, 589);
		labels.setEditorPaneText(statusPane, "  ", null);
	}

	@Override
	public final int getTextId() {
		return 604;
	}

	@Override
	public final int getTooltipId() {
		return 604;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == this.checkButton) {
			SwingUtilities.invokeLater(new CheckResetTask(this));
		} else if (source == downloadButton && this.updater != null) {
			SwingUtilities.invokeLater(new DownloadStarter(this));			
		}
	}

	@Override
	public final void layoutPanel() {
		// The download button stays disabled until a check finds an update.
		SwingHelper.setEnabledWithFocus(downloadButton, false);
		this.progressBar.setOpaque(false);
		
		FormLayout layout = new FormLayout("p:g, 10dlu, p:g", "p, min, 3dlu, min, 3dlu, p:g, 3dlu");
		// Both button columns share one width, and the button row and progress row share one
		// height.
		layout.setColumnGroups(new int[][] {{1, 3}});
		layout.setRowGroups(new int[][] {{2, 4}});
		
		panel.setLayout(layout);
		final CellConstraints cellConstraints = new CellConstraints();
		panel.add(this.editor, cellConstraints.xyw(1, 1, 3));
		panel.add(checkButton, cellConstraints.xy(1, 2));
		panel.add(downloadButton, cellConstraints.xy(3, 2));
		panel.add(this.progressBar, cellConstraints.xyw(1, 4, 3));
		// The status pane sits in the only growing row, so it takes the spare height.
		panel.add(this.statusPane, cellConstraints.xyw(1, 6, 3));
		if (!isExpandedByDefault()) {
			SwingHelper.setEnabledWithFocus(checkButton, false);
			SwingHelper.setEnabledWithFocus(downloadButton, false);
		}	
	}

	@Override
	public final String[] getCopyParts() {
		return null;
	}

	public final void startCheck() {
		new UpdateCheckThread(this, "").start();
	}
	
	final void ensureUpdater() {
		// Created once and reused by later checks and downloads.
		if (this.updater == null) {
			this.updater = new UpdateDownloadTask(this, AppConfig.INSTANCE.currentSite);
		}
	}
}
