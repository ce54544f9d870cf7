/*
 * Settings page where the user checks named rule sets in a left table, and a sortable right table
 * shows the rows that CombinedFilter.removeRedundant keeps from the checked sets. layoutPanel
 * creates the item model, item table, item scroll pane and two checkboxes, so it must run before
 * loadSettings, refresh, reset or refreshColors. loadSettings fills the controls from a
 * WebAssistantSettings, saveSettings writes them back, and hasChanges compares a settings object
 * with the owning window's current set. enabledBox gates the three option checkboxes, while both
 * tables and the edit button need enabledBox and thirdCheckBox together.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class CheckedListPanel extends SettingsPage implements ActionListener, Refreshable3, Resettable {
	private final CombinedFilter settings = CombinedFilter.instance;
	private final JCheckBox enabledBox = SwingHelper.createCheckBox(this);
	private JCheckBox firstCheckBox;
	private JCheckBox secondCheckBox;
	private final JCheckBox thirdCheckBox = SwingHelper.createCheckBox(this);
	private final JButton editButton = SwingHelper.createButton(this);
	private final JLabel setLabel = new JLabel("Set", JLabel.CENTER); //$NON-NLS-1$
	private FilterTableModel itemModel;
	private JTable itemTable;
	final ArchivalFilterTableModel sortModel = new ArchivalFilterTableModel(false);
	final JTable sortedTable = new JTable(sortModel);
	/**
	 * Current sort column and direction; SettingsHeaderListener changes them on header clicks and
	 * reset reapplies them after every row rebuild.
	 */
	int sortColumn = 0;
	boolean sortAscending = true;
	private JScrollPane itemScroll;
	private final JScrollPane sortedScroll = new JScrollPane(sortedTable);
	private SettingsTabs owner;

	CheckedListPanel(SettingsTabs owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The edit button opens an ArchivalFilterPanel for this page. Any other event delivered
		// here, for example from a checkbox created with this panel as its argument, recolors the
		// controls and asks the owning window to refresh.
		if (editButton == e.getSource()) {
			new ArchivalFilterPanel(owner.owner, this);
		} else {
			refreshColors();
			owner.owner.refresh();
		}
	}

	@Override
	protected final boolean isOptional() {
		return false;
	}

	@Override
	public final void layoutPanel() {
		// Built here rather than as fields because they need owner.owner.actionListener.
		firstCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		secondCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		itemModel = new FilterTableModel(owner.owner, this);
		itemTable = new JTable(itemModel);
		// Column 0 is the check column; equal min, preferred and max widths of 20 pixels keep it
		// from resizing.
		TableColumn column = itemTable.getColumnModel().getColumn(0);
		column.setCellRenderer(new CheckBoxCellRenderer());
		column.setPreferredWidth(20);
		column.setMinWidth(20);
		column.setMaxWidth(20);
		itemTable.setShowGrid(false);
		itemTable.setRowMargin(0);
		itemTable.setShowHorizontalLines(false);
		itemTable.setShowVerticalLines(false);
		// Mode 0 is single selection and auto-resize mode 3 is AUTO_RESIZE_LAST_COLUMN, so only
		// the last column absorbs width changes.
		itemTable.getSelectionModel().setSelectionMode(0);
		itemTable.setAutoscrolls(false);
		itemTable.setAutoResizeMode(3);
		itemTable.setTableHeader(null);
		itemTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		itemScroll = new JScrollPane(itemTable);
		itemScroll.setOpaque(false);
		setLabel.setOpaque(true);
		setLabel.setBackground(Color.WHITE);
		setLabel.setBorder(new BevelBorder2());

		CellConstraints cc = new CellConstraints();
		FormLayout formLayout = new FormLayout("f:p:g, 1dlu", //$NON-NLS-1$
		"2dlu, p, f:p:g, 5dlu"); //$NON-NLS-1$
		JPanel panel = new JPanel(formLayout);
		panel.setOpaque(false);
		panel.add(setLabel, cc.xy(1, 2));
		panel.add(itemScroll, cc.xy(1, 3));

		TableColumnModel columnModel = sortedTable.getColumnModel();
		NameCellRenderer tableCellRenderer = new NameCellRenderer(1, ArchivalFilterPanel.archivalOptions);
		columnModel.getColumn(0).setCellRenderer(tableCellRenderer);
		columnModel.getColumn(1).setCellRenderer(tableCellRenderer);
		columnModel.getColumn(2).setCellRenderer(tableCellRenderer);
		columnModel.getColumn(3).setCellRenderer(tableCellRenderer);
		sortedTable.setShowGrid(false);
		sortedTable.setRowMargin(0);
		sortedTable.setShowHorizontalLines(false);
		sortedTable.setShowVerticalLines(false);
		sortedTable.setRowHeight(18);
		sortedTable.getSelectionModel().setSelectionMode(0);
		sortedTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		sortedTable.setAutoResizeMode(3);
		JTableHeader header = sortedTable.getTableHeader();
		header.setReorderingAllowed(false);
		// Reordering stays off so the view column index that SettingsHeaderListener reads from a
		// click's x position is also the model column it sorts by.
		header.addMouseListener(new SettingsHeaderListener(this));
		sortedScroll.setOpaque(false);

		FormLayout formLayout2 = new FormLayout("2dlu, f:p:g", //$NON-NLS-1$
		"2dlu, f:p:g, 5dlu"); //$NON-NLS-1$
		JPanel panel2 = new JPanel(formLayout2);
		panel2.setOpaque(false);
		panel2.add(sortedScroll, cc.xy(2, 2));
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panel, panel2);
		splitPane.setDividerSize(3);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setOpaque(false);
		splitPane.setResizeWeight(0.2);
		splitPane.setDividerLocation(0.5);

		// The main form has a 10dlu indent column, a growing column and a preferred-width column.
		// The first two option checkboxes start after the indent so they sit nested under
		// enabledBox, and thirdCheckBox shares its row with editButton.
		FormLayout formLayout3 = new FormLayout("10dlu, p:g, p", //$NON-NLS-1$
		"p, p, 3dlu, p, 3dlu, p, 3dlu, p, 10dlu, f:p:g, 3dlu"); //$NON-NLS-1$
		super.panel.setLayout(formLayout3);
		super.panel.add(super.editor, cc.xyw(1, 1, 3));
		super.panel.add(enabledBox, cc.xyw(1, 2, 3));
		super.panel.add(firstCheckBox, cc.xyw(2, 4, 2));
		super.panel.add(secondCheckBox, cc.xyw(2, 6, 2));
		super.panel.add(thirdCheckBox, cc.xy(2, 8));
		super.panel.add(editButton, cc.xy(3, 8));
		super.panel.add(splitPane, cc.xyw(1, 10, 3));
	}

	@Override
	public final void reset() {
		// Rebuilds the right table from the checked values after removeRedundant, then reapplies
		// the current sort so the user's ordering survives the rebuild.
		sortModel.setRows(settings.removeRedundant(itemModel.getSelectedValues()));
		sortModel.setRowChecked(sortColumn, sortAscending);

		CheckedListPanel d = this;
		FontMetrics fontMetrics = NameCellRenderer.fontMetrics;
		TableColumnModel columnModel = d.sortedTable.getColumnModel();
		// Column 0 is sized to its header text plus 10 pixels and capped there, so it never grows
		// wider than its title.
		TableColumn column = columnModel.getColumn(0);
		int v = fontMetrics.stringWidth(column.getHeaderValue().toString()) + 10;
		column.setPreferredWidth(v);
		column.setMinWidth(10);
		column.setMaxWidth(v);
		// Because x-- > 1 tests before decrementing, the body runs for x from count-2 down to 1.
		// With four columns it sizes columns 2 and 1, leaving column 0 to the header rule above
		// and the last column to auto-resize.
		for (int x = d.sortModel.getColumnCount() - 1; x-- > 1;) {
			int stringWidth = -1;
			TableColumn temp = columnModel.getColumn(x);
			// The preferred width becomes the widest cell text with no padding. With no rows it
			// stays -1, which TableColumn raises to the column's minimum width.
			for (int r = d.sortModel.getRowCount(); r-- > 0;) {
				int str;
				if ((str = fontMetrics.stringWidth(d.sortModel.getValueAt(r, x).toString())) > stringWidth) {
					stringWidth = str;
				}
			}
			temp.setPreferredWidth(stringWidth);
		}
	}

	@Override
	public final void refresh() {
		String[] selectedNames = itemModel.getSelectedNames();
		itemModel.setEntries(((RuleIndex) settings).entries, selectedNames);
		// Row 0 is selected only when rows exist, because setRowSelectionInterval throws
		// IllegalArgumentException on an empty table.
		if (itemModel.getRowCount() > 0) {
			itemTable.setRowSelectionInterval(0, 0);
		}
		reset();
	}

	private void refreshColors() {
		boolean focused = enabledBox.isSelected();
		SwingHelper.setEnabledWithFocus(secondCheckBox, focused);
		SwingHelper.setEnabledWithFocus(firstCheckBox, focused);
		SwingHelper.setEnabledWithFocus(thirdCheckBox, focused);
		// The lists and edit button need both boxes checked. For example, enabledBox checked and
		// thirdCheckBox clear leaves the three options usable but disables the tables and gives
		// them the dialog background.
		boolean z2 = focused & thirdCheckBox.isSelected();
		SwingHelper.setEnabledWithFocus(editButton, z2);
		SwingHelper.setEnabledWithFocus(itemTable, z2);
		Color color = z2 ? Color.WHITE : TreeDialog.backgroundColor;
		setLabel.setBackground(color);
		itemTable.setBackground(color);
		itemScroll.getViewport().setBackground(color);
		SwingHelper.setEnabledWithFocus(sortedTable, z2);
		sortedTable.setBackground(color);
		sortedTable.getTableHeader().setBackground(color);
		sortedScroll.getViewport().setBackground(color);
	}

	@Override
	protected final void saveSettings(WebAssistantSettings object) {
		// secondCheckBox maps to trackHistory and firstCheckBox to strictMode, as in loadSettings.
		// thirdCheckBox is written through setPacRulesEnabled and read back from usePacRules.
		object.useDefaultRules = enabledBox.isSelected();
		object.trackHistory = secondCheckBox.isSelected();
		object.strictMode = firstCheckBox.isSelected();
		object.rules = itemModel.getSelectedNames();
		object.setPacRulesEnabled(thirdCheckBox.isSelected());
	}

	@Override
	protected final void loadSettings(WebAssistantSettings object) {
		italic = false;
		enabledBox.setSelected(object.useDefaultRules);
		secondCheckBox.setSelected(object.trackHistory);
		firstCheckBox.setSelected(object.strictMode);
		thirdCheckBox.setSelected(object.usePacRules);
		// The saved rule names become the checked rows. reset then rebuilds the right table, and
		// refreshColors applies the checkbox values set just above.
		itemModel.setEntries(((RuleIndex) settings).entries, object.rules);
		if (itemModel.getRowCount() > 0) {
			itemTable.setRowSelectionInterval(0, 0);
		}
		reset();
		refreshColors();
	}

	@Override
	protected final boolean hasChanges(WebAssistantSettings object) {
		// The cast requires the owning window to be a SurfSetPanel. Any one differing flag,
		// ruleMode included, or differing rule arrays marks the page as changed.
		WebAssistantSettings current = ((SurfSetPanel) owner.owner).currentSurfSet;
		// Compared against the page's current set; the result is kept in italic as well as
		// returned.
		italic = (
				current.ruleMode != object.ruleMode ||
				current.useDefaultRules != object.useDefaultRules ||
				current.strictMode != object.strictMode ||
				current.trackHistory != object.trackHistory ||
				current.usePacRules != object.usePacRules ||
				ArrayEquality.arraysDiffer(current.rules, object.rules));
		return italic;
	}

	@Override
	public final void refreshContent() {
		labels.setEditorPaneResource(super.editor, 865);
		labels.setButtonResources(enabledBox, 864, 863);
		labels.setButtonResources(firstCheckBox, 862, 861);
		labels.setButtonResources(secondCheckBox, 860, 859);
		labels.setButtonResource(thirdCheckBox, 858);
		labels.setButtonResources((AbstractButton) editButton, 833, 832);
		labels.setAccessibleText(itemTable, "Set", null); //$NON-NLS-1$
	}

	@Override
	public final int getTooltipId() {
		return 867;
	}

	@Override
	public final int getTextId() {
		return 866;
	}

	@Override
	public final String toString() {
		return Messages.getString(868);
	}

	@Override
	public final String[] getCopyParts() {
		return ColumnNames.filterArchivalHelp;
	}
}
