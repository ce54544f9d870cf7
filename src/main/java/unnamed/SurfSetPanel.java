/*
 * Runs a dialog for picking, editing, saving, renaming and deleting named surfSets held in a
 * shared SetList, whose selectedIndex also drives the combo box. selectSurfSet makes a set current
 * and loads it into the tree's group nodes; refresh then marks the panel dirty when any node
 * reports changes, which locks the combo box and rename button until onBackClicked stores the
 * edits. Loads and stores are reported to the Presenter listener, and the default button stores
 * pending edits, persists the set and closes.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

public final class SurfSetPanel extends TreeDialog implements KeyListener
{
	/**
	 * Comparison baseline for refresh: each group node is asked whether its values differ from
	 * this store.
	 */
	private final WebAssistantSettings store = new WebAssistantSettings();

	/**
	 * Position of currentSurfSet in surfSetList; selectSurfSet keeps it in range, and rename and
	 * delete remove the entry at this index.
	 */
	private int selectedIndex;
	protected WebAssistantSettings currentSurfSet;

	/**
	 * Set by refresh when any group node reports changes; cleared whenever a set is loaded or the
	 * edits are stored.
	 */
	private boolean dirty = false;

	private final JLabel label = new JLabel();

	private final SetList surfSetList;
	private final JComboBox comboBox;
	private final JButton saveButton = SwingHelper.createButton(this);
	private final JButton renameButton = SwingHelper.createButton(this);
	private final JButton deleteButton = SwingHelper.createButton(this);

	private final Presenter listener;

	/**
	 * Create the surfSet panel.
	 * @param frame owner frame
	 * @param listener receives the selected surfSet
	 * @param surfSetList the available surfSets
	 */
	public SurfSetPanel(final JFrame frame, final Presenter listener, final SetList surfSetList)
	{
		super(frame);

		this.listener = listener;
		this.surfSetList = surfSetList;

		this.comboBox = new JComboBox(surfSetList);
		this.comboBox.setMaximumRowCount(20);
		this.comboBox.addActionListener(this);
		this.comboBox.addKeyListener(this);

		// If the tree's grandparent is missing or not a JComponent, the exception is swallowed and
		// the top separator border is skipped.
		try
		{
			((JComponent) this.navigationTree.getParent().getParent()).setBorder(new TopSeparatorBorder());
		}
		catch (final Exception ignore)
		{
		}

		this.titleBar.topLine = true;

		FormLayout layout;

		// Ten columns: the label goes in 2, the combo box in the growing column 3, and the buttons
		// in 5, 7 and 9, which the column group below keeps equal in width.
		final JPanel panel = new JPanel(layout = new FormLayout("10dlu, p, p:g, " + "10dlu, min(p;70dlu), 10dlu, "
		+ "p, 10dlu, p, 10dlu"
		, "2dlu, p, 2dlu"));

		layout.setColumnGroups(new int[][]{{5, 7, 9}});

		final CellConstraints constraints = new CellConstraints();
		panel.add(this.label, constraints.xy(2, 2));
		panel.add(this.comboBox, constraints.xy(3, 2));
		panel.add(this.saveButton, constraints.xy(5, 2));
		panel.add(this.renameButton, constraints.xy(7, 2));
		panel.add(this.deleteButton, constraints.xy(9, 2));

		this.getContentPane().add(panel, BorderLayout.NORTH);
		this.updateLabels();

		// The selected set is loaded into the tree first, then the dialog is sized and placed by
		// the listener's saved bounds.
		this.selectSurfSet(surfSetList.selectedIndex);
		this.placeWindow(listener.getView());
		this.selectNode(0);

		this.splitPane.setDividerLocation(.25D);
		this.navigationTree.grabFocus();
		this.setVisible(true);

		this.splitPane.setDividerLocation(.2D);
	}

	/**
	 * Action listener.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// While contentLoaded is false, as it is during onActionClicked's load, every action is
		// ignored.
		if (!this.contentLoaded)
		{
			return;
		}

		final Object source = e.getSource();
		if (this.comboBox == source)
		{
			// Combo actions carrying no modifier bits are ignored; others reload the set now
			// selected in the shared list.
			if (e.getModifiers() <= 0)
			{
				return;
			}

			this.selectSurfSet(this.surfSetList.selectedIndex);
		}
		else
		{
			String input;
			if (this.defaultButton == source)
			{
				// Pending edits are stored into the current set first, so applyConfig persists
				// them before the dialog closes.
				if (this.dirty)
				{
					this.onBackClicked();
				}

				this.applyConfig();
				this.close();
			}
			else if (this.saveButton == source)
			{
				// The prompt starts with the current name; on confirm, addSet returns the set
				// registered under the typed name, which becomes current.
				if ((input = this.promptName(this.currentSurfSet.name, 992, 991, 994)) != null)
				{
					this.currentSurfSet = this.surfSetList.addSet(this.currentSurfSet, input);

					if (this.dirty)
					{
						this.applyToTree(this.currentSurfSet);
					}

					this.listener.select(this.currentSurfSet);
					this.applyConfig();

					// Reselecting by name reloads the tree from the saved set and clears dirty.
					this.selectSurfSet(this.surfSetList.indexOfName(this.currentSurfSet.toString()));
				}
			}
			else if (this.renameButton == source)
			{
				final String name = this.currentSurfSet.name;

				if ((input = this.promptName(name, 988, 987, 990)) != null //
				&& !input.isEmpty() //
				&& !name.equals(input))
				{
					this.surfSetList.removeAt(this.selectedIndex);
					this.currentSurfSet = this.surfSetList.addSet(this.currentSurfSet, input);

					new File(AppConfig.INSTANCE.dataDir, ("config/surfSet/" + name + ".surfSet")).delete();
					new SurfSetConfig().save(this.currentSurfSet);

					this.selectSurfSet(this.surfSetList.indexOfName(this.currentSurfSet.toString()));
				}
			}
			else if (this.deleteButton == source)
			{
				// The list entry is removed only if the user confirms and the file is actually
				// deleted; a failed delete leaves both in place.
				if (SwingHelper.confirmOption(this, 984, Messages.format(983, new Object[]{this.currentSurfSet.name}), //
				new String[]{Messages.getString(986), Messages.getString(971)}) //
				&& new File(AppConfig.INSTANCE.dataDir, ("config/surfSet/" + this.currentSurfSet.name + ".surfSet")).delete())
				{
					this.surfSetList.removeAt(this.selectedIndex);
					// Reselects the same index, which selectSurfSet clamps to 0 when the deleted
					// entry was last: deleting index 2 of 3 leaves size 2, so index 0 loads.
					this.selectSurfSet(this.selectedIndex);
				}
			}
			else
			{
				super.actionPerformed(e);
			}
		}
	}

	/**
	 * Prompt for a surfSet name.
	 * @param current initial text
	 * @param labelId dialog title text id
	 * @param bodyId message text id
	 * @param buttonId confirm button text id
	 * @return the trimmed input, or null if cancelled
	 */
	private String promptName(final String current, final int labelId, final int bodyId, final int buttonId)
	{
		final JTextField field = SwingHelper.createSelectedTextField(new AlphanumericDocument(), current);

		return SwingHelper.confirmOption(this, labelId, new Object[]{Messages.getString(bodyId), field} //
		, new String[]{Messages.getString(buttonId), Messages.getString(971)}) ? field.getText().trim() : null;
	}

	/**
	 * Create the tree root.
	 */
	@Override
	public final TreeNode createRootNode()
	{
		return new SurfSetTreeRoot(this, this);
	}

	/**
	 * Adjust button enablement.
	 */
	@Override
	public final void refresh()
	{
		if (!this.contentLoaded)
		{
			return;
		}

		this.dirty = false;

		ProxyBasePage groupNode;
		// Every child is checked without an early exit; dirty ends true if any one reports changes
		// against store.
		final Enumeration children = ((TreeNode) this.navigationTree.getModel().getRoot()).children();
		while (children.hasMoreElements())
		{
			groupNode = (ProxyBasePage) children.nextElement();
			if (groupNode.hasChildChanges(this.store))
			{
				this.dirty = true;
			}
		}
		this.setButtonsEnabled(this.dirty);
	}

	/**
	 * Write the tree's values into the given settings.
	 */
	private void applyToTree(final WebAssistantSettings store)
	{
		final Enumeration children = ((TreeNode) this.navigationTree.getModel().getRoot()).children();
		while (children.hasMoreElements())
		{
			((ProxyBasePage) children.nextElement()).saveChildren(store);
		}
	}

	/**
	 * Load the surfSet into the view.
	 */
	@Override
	public final void onActionClicked()
	{
		// contentLoaded stays false during the load, so events fired while node values change are
		// ignored by actionPerformed and refresh.
		this.contentLoaded = false;
		ProxyBasePage groupNode;
		final Enumeration children = ((TreeNode) this.navigationTree.getModel().getRoot()).children();
		while (children.hasMoreElements())
		{
			(groupNode = (ProxyBasePage) children.nextElement()).loadChildren(this.currentSurfSet);
		}
		this.setButtonsEnabled(false);
		this.contentLoaded = true;
	}

	/**
	 * Store the tree's edits in the current surfSet.
	 */
	@Override
	public final void onBackClicked()
	{
		this.applyToTree(this.currentSurfSet);
		GroupNode groupNode;
		// Root children are cast to GroupNode here and to ProxyBasePage elsewhere, so each must be
		// both.
		final Enumeration children = ((TreeNode) this.navigationTree.getModel().getRoot()).children();
		while (children.hasMoreElements())
		{
			(groupNode = (GroupNode) children.nextElement()).setItalic(false);
		}

		this.dirty = false;
		this.setButtonsEnabled(this.dirty);

		this.listener.handle(this.currentSurfSet);
	}

	/**
	 * Apply the selected configuration to settings.
	 */
	private void applyConfig()
	{
		// The current set is always saved; bypass files are copied into AppConfig only when the
		// node from findNode(3), which must be a ProxyBypassPage, has an editor.
		new SurfSetConfig().save(this.currentSurfSet);

		final ProxyBypassPage page;
		if ((page = (ProxyBypassPage) this.findNode(3)).hasEditor())
		{
			AppConfig.INSTANCE.allDirs = page.getFiles();
			AppConfig.INSTANCE.updateBypassFiles();

			new CacheArchiveConfig().saveDefault();
		}
	}

	/**
	 * Load the specified surfSet into the view.
	 * @param index position in the surfSet list, 0 if out of range
	 */
	private void selectSurfSet(final int index)
	{
		// Out-of-range indexes fall back to 0: with three sets, -1 or 3 both select the first.
		this.selectedIndex = index < 0 || index >= this.surfSetList.getSize()
		? 0
		: index;
		this.currentSurfSet = this.surfSetList.getSetAt(this.selectedIndex);

		this.comboBox.setSelectedItem(this.currentSurfSet);
		this.onActionClicked();
		this.dirty = false;
		this.setButtonsEnabled(this.dirty);
		this.listener.select(this.currentSurfSet);
	}

	/**
	 * Enable the controls according to pending changes.
	 */
	@Override
	public final void setButtonsEnabled(final boolean ive)
	{
		// While edits are pending, the combo box and rename button are disabled, so the set cannot
		// be switched or renamed with edits unstored.
		SwingHelper.setEnabledWithFocus(this.comboBox, !ive);
		SwingHelper.setEnabledWithFocus(this.renameButton, !ive);
		// Delete depends only on the set count: with one set it stays disabled, and with two or
		// more it is enabled even while dirty.
		SwingHelper.setEnabledWithFocus(this.deleteButton, (this.surfSetList.getSize() > 1));

		super.setButtonsEnabled(ive);
	}

	/**
	 * Set labels.
	 */
	@Override
	public final void updateLabels()
	{
		this.setTitle(Messages.getString(969));
		swingHelper.setLabelResource(this.label, 996, 995);
		swingHelper.setComboBoxResource(this.comboBox, 996, 995);
		swingHelper.setButtonResources(this.saveButton, 994, 993, 993);
		swingHelper.setButtonResources(this.renameButton, 990, 989, 989);
		swingHelper.setButtonResources(this.deleteButton, 986, 985, 985);

		super.updateLabels();
	}

	/**
	 * Close the dialog and refresh the listener.
	 */
	@Override
	public final void close()
	{
		super.close();
		this.listener.refresh();
	}

	/**
	 * Noop.
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public final void keyPressed(final KeyEvent e)
	{
	}

	/**
	 * Noop.
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public final void keyReleased(final KeyEvent e)
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public final void keyTyped(final KeyEvent e)
	{
		// Any key typed in the combo box reloads the set at the list's selected index, replacing
		// the tree's values with the stored ones.
		this.selectSurfSet(this.surfSetList.selectedIndex);
	}

	/**
	 * The help topics for this dialog.
	 */
	@Override
	public final String[] getCopyParts()
	{
		return HelpTopics.surfSetHelp;
	}

}
