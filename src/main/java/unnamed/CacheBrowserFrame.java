/*
 * Builds a window that groups a collection of ResourceNode entries into a tree, first by scheme
 * plus authority and then by path folder. Next to the tree it shows a table for the selected
 * folder, and it also has a flat list card, a RulePanel for the FilterList and a lower control
 * bar. The constructor counts entries by hits, derives the filter level and calls buildTree, which
 * decodes paths, keeps per-node sorted lists, refills the list model and classifies every entry
 * through updateCounts. onChanged repeats that classification and refreshes the views.
 * saveAndClose writes the view settings back to preferences, disposes the window and wakes a
 * thread waiting on the session.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class CacheBrowserFrame extends JFrame implements ChangeCallback {

	private final CacheSession context;
	
	final BrowserPreferences preferences;
	
	/**
	 * Set to -1 by CloseListener2 just before saveAndClose runs when the window is closing.
	 */
	int selectedIndex = -1;
	
	final AppConfig resources = AppConfig.INSTANCE;
	
	/**
	 * Horizontal split between the tree and the folder table; its divider location is stored as
	 * preferences.treeWidth on close.
	 */
	final JSplitPane topSplit;
	/**
	 * Vertical split between the tree/list cards and the rule panel; its divider location is
	 * stored as preferences.treeHeight on close.
	 */
	final JSplitPane mainSplit;
	
	// The root node of the tree view.
	TreeEntry rootNode;
	
	// The model of the tree view.
	final DefaultTreeModel treeModel;
	
	// The tree view showing the entries grouped by host and path.
	final JTree tree;
	
	// Used to display the absolute path of the selected tree node.
	private final JLabel pathLabel;
	
	// The table model for the entries of the selected tree node.
	private final ResultTableModel entryTableModel;
	
	// Shows the entries of the selected tree node.
	private final JTable table;
	
	// Used to render the text in either column of the table.
	private final PercentDecodeRenderer cellRenderer;
	
	/**
	 * Shows the FilterList passed to the constructor; its table is repainted whenever onChanged
	 * runs.
	 */
	final RulePanel historyPanel;
	
	// The model used for the combo box filter on both tabs.
	// Selecting an entry in any combo box synchronizes the selection
	// of the other combo box.
	final ComboSelectionModel filterModel;
	
	// Whether to show resources from subfolders recursively
	// or only those located at the folder level currently selected.
	private final JCheckBox listModeCheck;
	
	// The table model listing all entries, shown on the list card.
	private final ResultTableModel listTableModel;
	
	// Shows all entries of the listTableModel.
	private final JTable listTable;
	
	/**
	 * Builds every component in one pass. listTableModel must exist before buildTree runs, because
	 * buildTree refills it. Each element of the cache collection is cast to ResourceNode without a
	 * check.
	 */
	CacheBrowserFrame(final CacheSession context, final FilterList store,
	final Collection cache) {
		super(Messages.getString(138));
		this.context = context;
		preferences = context.config.settings;
		String url = context.referer;
		// A non-empty title is placed before the URL in the header.
		String locked = CacheSession.taskRegistry.getTitle();
		setIconImages(ImageResources.windowIcons);
		addWindowListener(new CloseListener2(this));
		
		historyPanel = new RulePanel(this);
		historyPanel.setData(store);
		
		// Create the header text.
		final JTextPane headerText = SwingHelper.createHtmlPane();
		headerText.addHyperlinkListener(new HyperlinkHandler2());
		StringBuilder markup = new StringBuilder(500);
		markup.append("<html><head><style type='text/css'><!--\n" +
				"a {text-decoration:none;}\n\n" +
				"--></style></head><body>");
		if (!locked.isEmpty()) {
			markup.append(Messages.getString(136)).append(locked).append("<br>\n");
		}
		markup.append("URL: <a href='").append(url).append("'>").append(url).append("</a>");
		markup.append("<br><br>").append(Messages.getString(137));
		headerText.setText(markup.toString());
		headerText.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 0));
		
		// Create the leaf entry table.
		entryTableModel = new ResultTableModel();
		cellRenderer = new PercentDecodeRenderer();
		table = createTable(entryTableModel, cellRenderer);
		
		// Create the path label.
		pathLabel = new JLabel("");
		pathLabel.setOpaque(true);
		pathLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		pathLabel.setBackground(table.getSelectionBackground());
		
		// Count the entries by their state.
		int keptCount = 0;
		int deletedCount = 0;
		int modifiedCount = 0;
		// Entries with hits 0 count as kept, 1 as deleted, and 2 or 3 as modified; any other hits
		// value is left out of all three counts.
		Iterator iterator = cache.iterator();
		while (iterator.hasNext()) {
			final ResourceNode entry = (ResourceNode) iterator.next();
			switch (entry.hits) {
			case 0:
				keptCount++;
				break;
			case 1:
				deletedCount++;
				break;
			case 2:
			case 3:
				modifiedCount++;
				break;
			}
		}
		
		// The stored filter level is lowered when the entries it would add are absent: a stored 3
		// with no modified and no deleted entries becomes 1 and then 0. The result also serves as
		// the hits threshold for buildTree, which hides entries whose hits exceed it.
		int activeTab = preferences.activeTab;
		if (activeTab >= 2 && modifiedCount == 0) {
			activeTab = 1;
		}
		if (activeTab == 1 && deletedCount == 0) {
			activeTab = 0;
		}
		
		// Create the leaf entry table model for the list view.
		listTableModel = new ResultTableModel();
		rootNode = buildTree(cache, activeTab);
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		
		// Item labels show cumulative counts: with 5 kept, 2 deleted and 1 modified entry they
		// receive 5, 7 and 8. The items for values 1 and 3 exist only when such entries exist, so
		// the list holds one to three items.
		List items = new ArrayList(3);
		items.add(new LabeledItem(0, Messages.format(129, new Object[]{Integer.toString(keptCount)})));
		if (deletedCount > 0) {
			items.add(new LabeledItem(1, Messages.format(128, new Object[]{Integer.toString(keptCount + deletedCount)})));
		}
		if (modifiedCount > 0) {
			items.add(new LabeledItem(3, Messages.format(127, new Object[]{Integer.toString(keptCount + deletedCount + modifiedCount)})));
		}
		// Positions in this array are the combo indexes. With no deleted but some modified entries
		// the values are 0 and 3, so an active level of 3 maps through the min below to index 1.
		final IntKey[] itemArray = new IntKey[items.size()];
		items.toArray(itemArray);
		// The model takes an index: 0 and 1 are first when present, and the hits-3 item is always last.
		filterModel = new ComboSelectionModel(Math.min(activeTab, itemArray.length - 1), itemArray);
		
		// One listener serves both combo boxes, which also share filterModel, so a choice in
		// either view reaches the same RefreshTreeAction built over the cache collection.
		final RefreshTreeAction comboListener = new RefreshTreeAction(this, cache);
		
		final JButton treeViewButton = new JButton(ImageResources.getIcon(57));
		treeViewButton.setToolTipText(Messages.getString(131));
		treeViewButton.setOpaque(false);
		final JButton listViewButton = new JButton(ImageResources.getIcon(58));
		listViewButton.setToolTipText(Messages.getString(130));
		listViewButton.setOpaque(false);
		final JComboBox treeFilterBox = new JComboBox(filterModel);
		treeFilterBox.setOpaque(false);
		treeFilterBox.addActionListener(comboListener);
		final JComboBox listFilterBox = new JComboBox(filterModel);
		listFilterBox.setOpaque(false);
		listFilterBox.addActionListener(comboListener);
		
		// Starts from preferences.showToolbar and is written back to it in saveAndClose;
		// showSelection reads it to decide whether entries from subfolders are included.
		listModeCheck = new JCheckBox(Messages.getString(126), preferences.showToolbar);
		listModeCheck.setToolTipText(Messages.getString(125));
		listModeCheck.setOpaque(false);
		listModeCheck.addActionListener(new ListModeListener(this));
		
		// The root stays hidden so the scheme-and-authority nodes appear as top-level rows; single
		// selection matches showSelection, which handles one path.
		tree.setRootVisible(false);
		final TreeSelectionModel selectionModel = tree.getSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		selectionModel.addTreeSelectionListener(new TreeSelectionHandler2(this));
		tree.setCellRenderer(new TypeCellRenderer());
		tree.setBorder(BorderFactory.createEmptyBorder());
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setScrollsOnExpand(true);
		tree.setExpandsSelectedPaths(true);
		tree.addTreeExpansionListener(new TreeExpansionHandler(this));
		
		// Create the leaf entry table for the list view.
		listTable = createTable(listTableModel, new PercentDecodeRenderer());
		
		// Wrap the tree view in a scroll pane.
		final JScrollPane treeScrollPane = new JScrollPane(tree);
		treeScrollPane.getViewport().setBackground(Color.WHITE);
		treeScrollPane.setOpaque(false);
		
		// Wrap the table in a scroll pane.
		final JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.getViewport().setBackground(Color.WHITE);
		tableScrollPane.setOpaque(false);
		
		// Zero minimum size for the contents of the main split pane.
		final Dimension minDimension = new Dimension(0, 0);
		
		topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				treeScrollPane, tableScrollPane);
		topSplit.setBorder(BorderFactory.createEmptyBorder());
		topSplit.setOpaque(false);
		topSplit.setDividerSize(3);
		topSplit.setResizeWeight(0.5);
		topSplit.setDividerLocation(0.5);
		
		CellConstraints c = new CellConstraints();
		
		// Create the control bar below the tree and table views.
		FormLayout layout = new FormLayout("3dlu,p, p, 10dlu, p, 5dlu, p, f:p:g",
		"p, 1dlu");
		final JPanel treePanelBar = new JPanel(layout);
		treePanelBar.setOpaque(false);
		treePanelBar.add(new JLabel(Messages.getString(132)), c.xy(2, 1));
		treePanelBar.add(treeViewButton, c.xy(3, 1));
		treePanelBar.add(treeFilterBox, c.xy(5, 1));
		treePanelBar.add(listModeCheck, c.xy(7, 1));
		
		final JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.setOpaque(false);
		treePanel.add(pathLabel, BorderLayout.NORTH);
		// The tree and table view are located inside the split pane.
		treePanel.add(topSplit, BorderLayout.CENTER);
		treePanel.add(treePanelBar, BorderLayout.SOUTH);
		
		final JScrollPane listScrollPane = new JScrollPane(listTable);
		listScrollPane.getViewport().setBackground(Color.WHITE);
		
		layout = new FormLayout("3dlu,p, p, 10dlu, p, f:p:g", "f:p:g, p, 1dlu");
		final JPanel listPanel = new JPanel(layout);
		listPanel.setOpaque(false);
		listPanel.add(listScrollPane, c.xyw(1, 1, 6));
		listPanel.add(new JLabel(Messages.getString(132)), c.xy(2, 2));
		listPanel.add(listViewButton, c.xy(3, 2));
		listPanel.add(listFilterBox, c.xy(5, 2));
		
		// The two cards are named "tree" and "list"; viewMode 0 shows the tree card and any other
		// value shows the list card.
		final JPanel tablePanel = new JPanel(new CardLayout());
		tablePanel.setOpaque(false);
		tablePanel.add(treePanel, "tree");
		tablePanel.add(listPanel, "list");
		((CardLayout) tablePanel.getLayout()).show(tablePanel,
				preferences.viewMode == 0 ? "tree" : "list");
		treeViewButton.addActionListener(
				new ShowTreeListener(this, tablePanel));
		listViewButton.addActionListener(
				new ShowListListener(this, tablePanel));
		
		// Create the popup menu for the tree view.
		final CopyPathAction copyPathAction = new CopyPathAction(this, Messages.getString(121));
		final JPopupMenu treePopup = new JPopupMenu();
		final JLabel treeHeader1Label = new JLabel(Messages.getString(119));
		treeHeader1Label.setOpaque(false);
		treePopup.add(treeHeader1Label);
		treePopup.add(new TreeMenuItem(
				this, 124,
				1, 0));
		treePopup.add(new TreeMenuItem(
				this, 123,
				1, 1));
		
		final JLabel treeHeader2Label = new JLabel(Messages.getString(118));
		treeHeader2Label.setOpaque(true);
		treePopup.add(treeHeader2Label);
		treePopup.add(new TreeMenuItem(
				this, 124,
				2, 0));
		treePopup.add(new TreeMenuItem(
				this, 123,
				2, 1));
		treePopup.add(new JSeparator());
		treePopup.add(copyPathAction);
		tree.addMouseListener(new PopupMouseHandler(this, treePopup));
		
		// Create the popup menu for the table view.
		final DetailsAction detailsAction = new DetailsAction(this, Messages.getString(121));
		// The table popups add a third item per group, with second number 2, that the tree popup
		// lacks, and they end with the shared DetailsAction instead of the path copy.
		final JPopupMenu listPopup1 = new JPopupMenu();
		final JLabel listHeader1Label = new JLabel(Messages.getString(119));
		listHeader1Label.setOpaque(false);
		listPopup1.add(listHeader1Label);
		listPopup1.add(new TableMenuItem(this, 124,
				1, 0));
		listPopup1.add(new TableMenuItem(this, 123,
				1, 1));
		listPopup1.add(new TableMenuItem(this, 122,
				1, 2));
		final JLabel listHeader2Label = new JLabel(Messages.getString(118));
		listHeader2Label.setOpaque(true);
		listPopup1.add(listHeader2Label);
		listPopup1.add(new TableMenuItem(this, 124,
				2, 0));
		listPopup1.add(new TableMenuItem(this, 123,
				2, 1));
		listPopup1.add(new TableMenuItem(this, 122,
				2, 2));
		listPopup1.add(new JSeparator());
		listPopup1.add(detailsAction);
		table.addMouseListener(new PopupMouseHandler2(this, listPopup1));
		
		// listTable needs a separately built popup because a Swing component can have only one
		// parent, so labels and items cannot be shared between menus; only detailsAction, an
		// Action, is reused.
		final JPopupMenu listPopup2 = new JPopupMenu();
		final JLabel listHeader1Label2 = new JLabel(Messages.getString(119));
		listHeader1Label2.setOpaque(false);
		listPopup2.add(listHeader1Label2);
		listPopup2.add(new TableMenuItem(this, 124,
				1, 0));
		listPopup2.add(new TableMenuItem(this, 123,
				1, 1));
		listPopup2.add(new TableMenuItem(this, 122,
				1, 2));
		final JLabel listHeader2Label2 = new JLabel(Messages.getString(118));
		listHeader2Label2.setOpaque(true);
		listPopup2.add(listHeader2Label2);
		listPopup2.add(new TableMenuItem(this, 124,
				2, 0));
		listPopup2.add(new TableMenuItem(this, 123,
				2, 1));
		listPopup2.add(new TableMenuItem(this, 122,
				2, 2));
		listPopup2.add(new JSeparator());
		listPopup2.add(detailsAction);
		listTable.addMouseListener(new PopupMouseHandler2(this, listPopup2));

		final JComponent historyComponent = historyPanel.createComponent();
		final JLabel historyLabel = new JLabel(Messages.getString(135));
		historyLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 0));
		
		final JPanel resultControlBar = new JPanel(new BorderLayout());
		resultControlBar.setOpaque(false);
		resultControlBar.add(BorderLayout.NORTH, historyLabel);
		resultControlBar.add(BorderLayout.CENTER, historyComponent);
		
		// Zero minimum sizes on all three let the vertical divider travel across the whole height.
		tablePanel.setMinimumSize(minDimension);
		historyComponent.setMinimumSize(minDimension);
		resultControlBar.setMinimumSize(minDimension);
		
		mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
				tablePanel, resultControlBar);
		mainSplit.setBorder(BorderFactory.createEmptyBorder());
		mainSplit.setOpaque(false);
		mainSplit.setDividerSize(6);
		// Extra height goes 20 percent to the top cards and 80 percent to the rule panel.
		mainSplit.setResizeWeight(0.2);
		mainSplit.setDividerLocation(0.4);
		
		final IconButton refreshButton = new IconButton(ImageResources.getIcon(56));
		refreshButton.setToolTipText(Messages.getString(981));
		refreshButton.setRolloverEnabled(true);
		refreshButton.setOpaque(false);
		refreshButton.addActionListener(new RefreshListener3(this, context));
		
		// Create the controls of the lower control bar.
		final IntKey[] options = new IntKey[] {
				new OptionItem(1, 119),
				new OptionItem(2, 118),
		};
		final JLabel maxResultListLabel = new JLabel(Messages.getString(120));
		final JComboBox actionBox = new JComboBox(new ComboSelectionModel(
				context.defaultAction-1, options));
		actionBox.setOpaque(false);
		
		final JCheckBox hideColumnCheck = new JCheckBox(Messages.getString(117), false);
		hideColumnCheck.setToolTipText(Messages.getString(116));
		hideColumnCheck.setOpaque(false);
		final JButton processButton = new JButton(Messages.getString(115));
		processButton.setOpaque(false);
		// ProcessListener receives the combo box and check box themselves rather than their
		// current values.
		processButton.addActionListener(new ProcessListener(this,
				actionBox, hideColumnCheck));
		
		// Create the lower control bar.
		layout = new FormLayout("2dlu, p, p, 5dlu, p, f:p:g, p, f:p:g, p, 10dlu",
		"2dlu, p, 2dlu");
		final JPanel controlPanel = new JPanel(layout);
		controlPanel.setOpaque(false);
		controlPanel.add(maxResultListLabel, c.xy(2, 2));
		controlPanel.add(actionBox, c.xy(3, 2));
		controlPanel.add(hideColumnCheck, c.xy(5, 2));
		controlPanel.add(processButton, c.xy(7, 2));
		controlPanel.add(refreshButton, c.xy(9, 2));
		
		// Select the container in which to insert the components.
		if (OperatingSystem.isMac) {
			final Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(BorderLayout.NORTH, headerText);
			contentPane.add(BorderLayout.CENTER, mainSplit);
			contentPane.add(BorderLayout.SOUTH, controlPanel);
		} else {
			final JPanel contentPanel = new RulePanel2();
			contentPanel.add(BorderLayout.NORTH, headerText);
			contentPanel.add(BorderLayout.CENTER, mainSplit);
			contentPanel.add(BorderLayout.SOUTH, controlPanel);
			final Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(contentPanel, BorderLayout.CENTER);
		}
		
		// After pack, expandNodes opens every folder starting at the hidden root, and row 0 is the
		// first top-level node. A list row is selected only when one exists, because JTable
		// rejects a selection interval outside its rows.
		pack();
		expandNodes(new TreePath(rootNode));
		tree.setSelectionRow(0);
		if (listTableModel.getRowCount() > 0) {
			listTable.setRowSelectionInterval(0, 0);
		}
		
	}
	
	/**
	 * Shared setup for both tables: no grid lines, one selected row, fixed column order and an
	 * 18-pixel row height. The model must provide at least two columns, and both columns get the
	 * same renderer instance.
	 */
	private static JTable createTable(final ResultTableModel tableModel,
				final PercentDecodeRenderer cellRenderer) {
		final JTable table = new JTable(tableModel);
		table.setShowGrid(false);
		table.setRowMargin(0);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setPreferredScrollableViewportSize(new Dimension(10, 20));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		final JTableHeader tableHeader = table.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.setBackground(Color.WHITE);
		final TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setCellRenderer(cellRenderer);
		columnModel.getColumn(1).setCellRenderer(cellRenderer);
		table.setRowHeight(18);
		return table;
	}
	
	/**
	 * Hides entries whose hits exceed visibleColorFlags, then files each remaining entry under its
	 * authority node and one child node per folder of its decoded path. Afterwards it clears
	 * listTableModel, refills it from the new tree and classifies every entry.
	 */
	final TreeEntry buildTree(final Collection entries,
			final int visibleColorFlags) {
		TreeEntry rootNode = new TreeEntry(null, "root");
		entries.forEach((Consumer<ResourceNode>) (final ResourceNode entry) -> {
				if (entry.hits > visibleColorFlags) {
					return;
				}
				final ContentProcessor download = entry.entry;
				
				final Url url = download.url;
				String authority = url.scheme + "://" + url.authority;
				TreeEntry currentNode = rootNode.getOrAddChild(authority);
				String path = download.path;
				
				// Percent-decode the path, repeated while a decoded '%' appears.
				final int firstPercent = path.indexOf('%');
				// Each pass rewrites every %XY whose two characters are hex digits and leaves
				// malformed ones as they are. A pass repeats only if it produced a '%', so "%2541"
				// becomes "%41" and then "A". Decoding happens before the split below, so "%2F"
				// turns into '/' and starts a new folder.
				if (firstPercent != -1) {
					for (;;) {
						final int length = path.length();
						final StringBuilder buffer = new StringBuilder(length);
						boolean foundPercent = false;
						int offset = 0;
						for (int oldOffset = 0; (oldOffset = path.indexOf('%', oldOffset)) != -1; ) {
							// A '%' with fewer than two characters after it ends the pass, since
							// no later '%' can be complete either.
							if (oldOffset + 3 > length) {
								break;
							}
							++oldOffset;
							char ch;
							int digit;
							// Hex digits map by subtracting from the char code: '0'-'9' minus 48,
							// 'a'-'f' minus 87 and 'A'-'F' minus 55, so 'b' and 'B' both give 11.
							// A non-hex character skips this '%', and scanning resumes after it.
							if ((ch = path.charAt(oldOffset)) <= '9' && ch >= '0') {
								digit = ch - 48;
							} else {
								if (ch >= 'a' && ch <= 'f') {
									digit = ch - 87;
								} else {
									if (ch < 'A' || ch > 'F') {
										continue;
									}
									digit = ch - 55;
								}
							}
							// The first digit is the high nibble: "%4A" gives 4 << 4 = 64, plus
							// 10, which is 74.
							final int upper = digit << 4;
							++oldOffset;
							int value;
							if ((ch = path.charAt(oldOffset)) <= '9' && ch >= '0') {
								value = upper + (ch - 48);
							} else {
								if (ch >= 'a' && ch <= 'f') {
									value = upper + (ch - 87);
								} else {
									if (ch < 'A' || ch > 'F') {
										continue;
									}
									value = upper + (ch - 55);
								}
							}
							// 37 is the code of '%', which forces another pass.
							if (value == 37) {
								foundPercent = true;
							}
							// oldOffset-2 is the index of the '%', so the text since the previous
							// sequence is copied before the decoded char, and offset then moves
							// just past the second digit.
							buffer.append(path, offset, oldOffset-2).append((char) value);
							offset = ++oldOffset;
						}
						// offset stays 0 when nothing was decoded, which leaves path as it was.
						if (offset != 0) {
							buffer.append(path.substring(offset));
							path = buffer.toString();
						}
						if (!foundPercent) {
							break;
						}
					}
				}
				
				// Folder nodes come from the text between slashes, starting after the first
				// character. "/a/b/c.js" adds nodes "a" and "b" and files the entry under "b",
				// while "/x" files it directly under the host node. Two slashes in a row give a
				// node with an empty name.
				String remaining = path;
				for (int offset = 1, index; (index = remaining.indexOf('/', offset)) != -1; offset = index+1) {
					String subPath = remaining.substring(offset, index);
					currentNode = currentNode.getOrAddChild(subPath);
				}
				
				// Insert the entry in sorted order, skipping duplicates.
				if (currentNode.pending == null) {
					currentNode.pending = new ArrayList<>();
				}
				// A linear scan keeps pending in ascending order of sortKey under
				// TreeEntry.comparator: the new entry goes before the first existing one that
				// compares greater, or at the end.
				for (int index = 0; index < currentNode.pending.size(); index++) {
					final ResourceNode existing = (ResourceNode) currentNode.pending.get(index);
					final int compare = TreeEntry.comparator.compare(existing.sortKey, entry.sortKey);
					// An entry whose sortKey compares equal under TreeEntry.comparator is dropped, and the
					// first one seen is kept.
					if (compare == 0) {
						return;
					}
					if (compare > 0) {
						currentNode.pending.add(index, entry);
						return;
					}
				}
				currentNode.pending.add(entry);
			});
		// Every tree built here gets a freshly cleared and refilled list model, filled in
		// pre-order, and freshly computed per-node counts.
		listTableModel.clear();
		resetRows(rootNode);
		updateCounts(rootNode);
		return rootNode;
	}
	
	/**
	 * Expands the given path, then recurses depth-first into every child that is not a leaf, so
	 * one call on the root opens the whole tree.
	 */
	final void expandNodes(final TreePath path) {
		tree.expandPath(path);
		final TreeEntry node = (TreeEntry) path.getLastPathComponent();
		node.forEach(child -> {
				if (!child.isLeaf()) {
					expandNodes(path.pathByAddingChild(child));
				}
			});
	}
	
	/**
	 * Resets the node's three counters, classifies only the node's own pending entries and stores
	 * each code in the entry's total, then recurses into the children; counters are not summed
	 * from the children. The codes are 2 for a full black-rule match, 6 for only a conditional
	 * black match, 1 for a full white match, 5 for only a conditional white match, and 0
	 * otherwise.
	 */
	private void updateCounts(final TreeEntry node) {
		node.weight = 0;
		node.tally = 0;
		node.slot = 0;
		if (node.pending != null) {
			node.pending.forEach((Consumer<ResourceNode>) (ResourceNode candidate) -> {
					int result;
					final FilterList rule = candidate.store;
					final ContentProcessor entry = candidate.entry;
					classify:
					while (true) {
						// Black rules are scanned from last to first, and before any white rule,
						// so any black match, full or conditional, wins over every white rule. A
						// full match, where containsDigit and matchesParams both pass, stops the
						// scan at once. A rule that fails containsDigit but has subtypes and
						// matching params only marks a conditional result.
						if (rule.blackRules != null) {
							int index = rule.blackRules.length;
							boolean conditional = false;
							while (index-- > 0) {
								final MediaRange media2 = rule.blackRules[index];
								if (media2.matches(entry.url) && media2.matchesPath(entry.path)) {
									if (media2.matchesMember(entry.member)) {
										if (media2.containsDigit(entry.extension)) {
											if (media2.matchesParams(entry.params)) {
												result = 2;
												break classify;
											}
										} else if (!conditional && media2.hasSubtypes()) {
											if (media2.matchesParams(entry.params)) {
												conditional = true;
											}
										}
									}
								}
							}
							if (conditional) {
								result = 3 + 3;
								break;
							}
						}
						// Without white rules, an entry that reaches this point gets 0.
						if (rule.whiteRules == null) {
							result = 0;
							break;
						}
						int index2 = rule.whiteRules.length;
						boolean conditional2 = false;
						while (index2-- > 0) {
							final MediaRange mediaRange3;
							if ((mediaRange3 = rule.whiteRules[index2]).matches(entry.url)) {
								if (mediaRange3.matchesPath(entry.path)) {
									if (mediaRange3.matchesMember(entry.member)) {
										// When url.getFile() returns null, the white rules test
										// the extension "html" instead of entry.extension; the
										// black rules always use entry.extension.
										String extension = "html";
										if (entry.url.getFile() != null) {
											extension = entry.extension;
										}
										if (mediaRange3.containsDigit(extension)) {
											if (mediaRange3.matchesParams(entry.params)) {
												result = 1;
												break classify;
											}
										} else if (!conditional2 && mediaRange3.hasSubtypes()) {
											if (mediaRange3.matchesParams(entry.params)) {
												conditional2 = true;
											}
										}
									}
								}
							}
						}
						if (conditional2) {
							result = 3 + 2;
							break;
						}
						result = 0;
						break;
					}
					candidate.total = result;
					// Codes 1 and 5 count into slot, 2 and 6 into tally, and everything else,
					// which is 0, into weight.
					switch (candidate.total) {
					default:
						++node.weight;
						break;
					case 5:
					case 1:
						++node.slot;
						break;
					case 6:
					case 2:
						++node.tally;
						break;
					}
			});
		}
		final Iterator<TreeEntry> iterator = node.iterator();
		while (iterator.hasNext()) {
			final TreeEntry child = iterator.next();
			updateCounts(child);
		}
	}
	
	/**
	 * Walks the tree in pre-order and hands each pending entry to listTableModel.setValueAt with
	 * row and column -1, so a node's own entries come before those of its children.
	 */
	private void resetRows(final TreeEntry node) {
		final List rows;
		if ((rows = node.pending) != null) {
			rows.forEach((Consumer<ResourceNode>) (final ResourceNode item) ->
					listTableModel.setValueAt(item, -1, -1));
		}
		final Iterator<TreeEntry> iterator = node.iterator();
		while (iterator.hasNext()) {
			final TreeEntry child = iterator.next();
			resetRows(child);
		}
	}
	
	/**
	 * Reclassifies every entry against the current rules, repaints the rule table, tree and list,
	 * and refills the folder table for the current selection. The tree is not rebuilt, so the hits
	 * filter stays as it was.
	 */
	@Override
	public final void onChanged() {
		updateCounts(rootNode);
		historyPanel.table.repaint();
		tree.repaint();
		listTable.repaint();
		showSelection(tree.getSelectionPath());
	}
	
	final void saveAndClose() {
		// Stores the selected item's value (0, 1 or 3), not its index; the constructor later reads
		// it back as the hits threshold.
		preferences.activeTab = ((IntKey) filterModel.getSelectedEntry()).value;
		preferences.showToolbar = listModeCheck.isSelected();
		preferences.viewBounds.setFromRectangle(getBounds());
		preferences.treeWidth = topSplit.getDividerLocation();
		preferences.treeHeight = mainSplit.getDividerLocation();
		final JTable table = context.config.rulesPanel.table;
		table.revalidate();
		table.repaint();
		dispose();
		// dialogOpen is cleared before notify, so a thread woken on the context monitor sees the
		// window as closed. notify requires holding that monitor, hence the synchronized block,
		// and it wakes at most one waiter.
		context.dialogOpen = false;
		synchronized (context) {
			context.notify();
		}
	}
	
	final void showSelection(final TreePath selectionPath) {
		if (selectionPath == null) {
			pathLabel.setText("");
		} else {
			entryTableModel.clear();
			
			// Save all parent nodes' basenames and add them to the absolute path label.
			final Object[] path = selectionPath.getPath();
			final StringBuilder buffer = new StringBuilder();
			for (int length = path.length, idx = 1; idx < length; idx++) {
				buffer.append(path[idx]).append('/');
			}
			
			// Set the label text to the absolute path of the selected tree node.
			cellRenderer.startIndex = buffer.length();
			pathLabel.setText(buffer.toString());
			
			// Fill the entry table from the selected tree node,
			// including all nodes below it if requested.
			final TreeEntry node = (TreeEntry) selectionPath.getLastPathComponent();
			// With the check box on, rows come from this node and every node below it in
			// pre-order; otherwise they come only from the node's own sorted pending list.
			if (listModeCheck.isSelected()) {
				addLeafRows(node);
			} else {
				final List pending;
				if ((pending = node.pending) != null) {
					pending.forEach((Consumer<ResourceNode>) (final ResourceNode item) ->
							entryTableModel.insertRow(item, -1, -1));
				}
			}
		}
	}
	
	/**
	 * Pre-order walk: the node's own entries first, then each child's subtree.
	 */
	private void addLeafRows(final TreeEntry node) {
		final List pending;
		if ((pending = node.pending) != null) {
			pending.forEach((Consumer<ResourceNode>) (final ResourceNode item) ->
					entryTableModel.insertRow(item, -1, -1));
		}
		node.forEach(child ->
				addLeafRows(child));
	}
	
}
