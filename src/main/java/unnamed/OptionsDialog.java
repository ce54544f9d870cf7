/*
 * Options dialog whose navigation tree is rooted at a RootTreeNode with four top-level nodes.
 * refresh asks every top-level node whether its pages changed and enables the buttons to match.
 * onBackClicked pushes all edits into appConfig and clears the change marks, and onActionClicked
 * hands appConfig to every node.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.tree.TreeNode;

public final class OptionsDialog extends TreeDialog {
	/**
	 * Scratch config passed to every dispatchToChildren call in refresh.
	 */
	private final AbstractConfig childChanged = new AbstractConfig();

	public OptionsDialog(JFrame parent, WindowBounds bounds) {
		super(parent);
		updateLabels();
		setButtonsEnabled(false);
		placeWindow(bounds);
		selectNode(0);
		// A proportional divider depends on the split pane's current size, so it is set again once
		// the window is shown.
		splitPane.setDividerLocation(0.25);
		setVisible(true);
		splitPane.setDividerLocation(0.2);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// The default button applies all edits, writes them to the option file, then closes.
		if (defaultButton == source) {
			onBackClicked();
			new MainOptionsLoader().loadOptions(appConfig);
			close();
		} else {
			super.actionPerformed(event);
		}

	}

	public final TreeNode createRootNode() {
		return new RootTreeNode(this, this);
	}

	public final void refresh() {
		// Nothing is compared until the content is loaded.
		if (contentLoaded) {
			boolean changed = false;
			Enumeration children = ((TreeNode)navigationTree.getModel().getRoot()).children();

			// No early exit: every node is visited so each page updates its italic mark, even
			// after a change has been found.
			while (children.hasMoreElements()) {
				if (((CompositeNode) children.nextElement()).dispatchToChildren(childChanged)) {
					changed = true;
				}
			}

			setButtonsEnabled(changed);
		}

	}

	/**
	 * Pushes every page's edits into appConfig, resets logging and the browser window, then
	 * clears the italic marks and disables the buttons.
	 */
	public final void onBackClicked() {
		// The index is saved before the pages write their edits, so a language change can be
		// detected afterwards.
		int previousIndex = appConfig.languageIndex;
		notifyChildren();
		appConfig.applyLanguage(appConfig.languageIndex);
		TrafficLog log = TrafficLog.instance;
		TrafficLog.setupLogFiles();
		((MainWindow2)AppHolder.app).toggleBrowserWindow();
		// After a language change, every page's text and the dialog labels are reloaded.
		if (previousIndex != appConfig.languageIndex) {
			Enumeration children = ((TreeNode)navigationTree.getModel().getRoot()).children();

			while (children.hasMoreElements()) {
				((BaseNode) children.nextElement()).refreshContent();
			}

			updateLabels();
		}

		Enumeration children = ((TreeNode)navigationTree.getModel().getRoot()).children();

		while (children.hasMoreElements()) {
			((BaseNode) children.nextElement()).setItalic(false);
		}

		setButtonsEnabled(false);
	}

	/**
	 * Lets each top-level node write its pages' edits into appConfig.
	 */
	private void notifyChildren() {
		Enumeration children = ((TreeNode)navigationTree.getModel().getRoot()).children();

		while (children.hasMoreElements()) {
			((CompositeNode) children.nextElement()).notifyChildrenRefresh(appConfig);
		}

	}

	/**
	 * Passes appConfig to each top-level node through forwardNotification.
	 */
	public final void onActionClicked() {
		Enumeration children = ((TreeNode)navigationTree.getModel().getRoot()).children();

		while (children.hasMoreElements()) {
			((CompositeNode) children.nextElement()).forwardNotification(appConfig);
		}

	}

	public final void close() {
		super.close();
		MainWindow2 window;
		(window = (MainWindow2)AppHolder.app).startAction.setEnabled(true);
		if (window.selectionDialog != null) {
			window.placement.heightSpec.setFromRectangle(window.selectionDialog.getBounds());
			window.selectionDialog = null;
		}

		window.updateTray();
	}

	public final void updateLabels() {
		setTitle(Messages.getString(764));
		super.updateLabels();
	}

	public final String[] getCopyParts() {
		return HelpTopics.optionHelp;
	}
}
