/*
 * Settings page with one enabling checkbox and an edit button above a split view. The left table
 * checks named rule sets from PlainFilter, and the right table lists what removeRedundant keeps
 * from them, sortable by header click. layoutPanel creates the item model, item table and both
 * scroll panes, so it must run before loadSettings, refresh, reset or refreshColors. loadSettings
 * and saveSettings move the checkbox and checked names to and from a WebAssistantSettings, and
 * hasChanges compares a settings object with the owning window's current set.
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

public final class SimpleListPanel extends SettingsPage implements ActionListener, Refreshable3, Resettable {
	private final PlainFilter settings = PlainFilter.instance;
	private final JCheckBox enabledBox = SwingHelper.createCheckBox(this);
	private final JButton editButton = SwingHelper.createButton(this);
	private final JLabel setLabel = new JLabel("Set", JLabel.CENTER); //$NON-NLS-1$
	private FilterTableModel itemModel;
	private JTable itemTable;
	final UrlTableModel sortModel = new UrlTableModel(false);
	final JTable sortedTable = new JTable(sortModel);
	/**
	 * Current sort column and direction; ItemsHeaderListener updates them and reset reapplies them
	 * after each rebuild.
	 */
	int sortColumn = 0;
	boolean sortAscending = true;
	private JScrollPane itemScroll;
	private JScrollPane sortedScroll;
	private SettingsTabs owner;

	SimpleListPanel(SettingsTabs owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The edit button opens a UrlFilterPanel, and enabledBox recolors the page and refreshes
		// the owning window. Events from any other source are ignored.
		if (editButton == e.getSource()) {
			new UrlFilterPanel(owner.owner, this);
		} else if (enabledBox == e.getSource()) {
			refreshColors();
			owner.owner.refresh();
		}
	}

	@Override
	public final void reset() {
		// Rebuilds the right table from the checked values after removeRedundant and reapplies the
		// current sort so the user's ordering survives.
		sortModel.setRows(settings.removeRedundant(itemModel.getSelectedValues()));
		sortModel.setRowChecked(sortColumn, sortAscending);
		
        SimpleListPanel d = this;
		FontMetrics fontMetrics = NameCellRenderer.fontMetrics;
        TableColumnModel columnModel = d.sortedTable.getColumnModel();
        // Because x-- > 0 tests before decrementing, x runs from count-2 down to 0. With three
        // columns it sizes columns 1 and 0 and leaves the last column to auto-resize.
        for (int x = d.sortModel.getColumnCount() - 1; x-- > 0;) {
            int stringWidth = -1;
            TableColumn column = columnModel.getColumn(x);
            // Each width is the widest cell text with no padding. An empty table leaves -1, which
            // TableColumn raises to the column's minimum.
            for (int r = d.sortModel.getRowCount(); r-- > 0;) {
                int v = fontMetrics.stringWidth(d.sortModel.getValueAt(r, x).toString());
                if (v > stringWidth) {
                    stringWidth = v;
                }
            }
            column.setPreferredWidth(stringWidth);
        }
	}

	@Override
	protected final boolean isOptional() {
		return false;
	}

	@Override
	public final void layoutPanel() {
		itemModel = new FilterTableModel(owner.owner, this);
		itemTable = new JTable(itemModel);
		// A fixed 20-pixel check column: equal min, preferred and max widths keep it from
		// resizing.
		TableColumn column = itemTable.getColumnModel().getColumn(0);
		column.setCellRenderer(new CheckBoxCellRenderer());

		column.setPreferredWidth(20);
		column.setMinWidth(20);
		column.setMaxWidth(20);
		itemTable.setShowGrid(false);
		itemTable.setRowMargin(0);
		itemTable.setShowHorizontalLines(false);
		itemTable.setShowVerticalLines(false);
		itemTable.getSelectionModel().setSelectionMode(0);
		itemTable.setAutoscrolls(false);
		itemTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		itemTable.setTableHeader(null);
		// A tiny preferred viewport makes the table ask for little space, so its height comes from
		// the growing layout row.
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
        
        sortedTable.setShowGrid(false);
        sortedTable.setRowMargin(0);
        sortedTable.setShowHorizontalLines(false);
        sortedTable.setShowVerticalLines(false);
        sortedTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        sortedTable.getSelectionModel().setSelectionMode(0);
        sortedTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
        sortedTable.setRowHeight(18);
        // One renderer serves all three columns, so the model needs at least three columns or
        // getColumn throws.
        NameCellRenderer tableCellRenderer = new NameCellRenderer(0, ArchivalFilterPanel.archivalOptions);
        TableColumnModel columnModel = sortedTable.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(tableCellRenderer);
        columnModel.getColumn(1).setCellRenderer(tableCellRenderer);
        columnModel.getColumn(2).setCellRenderer(tableCellRenderer);

        JTableHeader tableHeader = sortedTable.getTableHeader();
        // Reordering stays off so the view column index from a header click is also the model's
        // sort column.
        tableHeader.setReorderingAllowed(false);
        tableHeader.addMouseListener(new ItemsHeaderListener(this));
        
        // sortedScroll is created here, so it stays null until layoutPanel runs.
        sortedScroll = new JScrollPane(sortedTable);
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
        // A resize weight of 0.2 gives the left list a fifth of any extra width.
        splitPane.setResizeWeight(0.2);
        splitPane.setDividerLocation(0.5);
        
        // The editor spans both columns, enabledBox takes the growing column beside the edit
        // button, and the split pane fills the growing last row.
        FormLayout formLayout3 = new FormLayout("f:p:g, p", //$NON-NLS-1$
        "p, p, 5dlu, f:p:g"); //$NON-NLS-1$
        super.panel.setLayout(formLayout3);
        super.panel.add(super.editor, cc.xyw(1, 1, 2));
        super.panel.add(enabledBox, cc.xy(1, 2));
        super.panel.add(editButton, cc.xy(2, 2));
        super.panel.add(splitPane, cc.xyw(1, 4, 2));
	}

	private void refreshColors() {
		// enabledBox itself follows isExpandedByDefault; the rest follows its checked state.
		SwingHelper.setEnabledWithFocus(enabledBox, isExpandedByDefault());
		// All list controls and their backgrounds follow this checkbox: white when it is checked,
		// the dialog background color when it is not.
		boolean z = enabledBox.isSelected();
		Color color = z ? Color.WHITE : TreeDialog.backgroundColor;
		SwingHelper.setEnabledWithFocus(editButton, z);
		setLabel.setBackground(color);
		SwingHelper.setEnabledWithFocus(itemTable, z);
		itemTable.setBackground(color);
		itemScroll.getViewport().setBackground(color);
		SwingHelper.setEnabledWithFocus(sortedTable, z);
		sortedTable.setBackground(color);
		sortedTable.getTableHeader().setBackground(color);
		sortedScroll.getViewport().setBackground(color);
	}
	
	@Override
	protected final void saveSettings(WebAssistantSettings object) {
		object.ruleNames = itemModel.getSelectedNames();
		// The checked names are saved even while the checkbox is off, and loadSettings restores
		// them either way.
		object.setRuleNamesEnabled(enabledBox.isSelected());
	}

	@Override
	protected final void loadSettings(WebAssistantSettings object) {
		italic = false;
		enabledBox.setSelected(object.useRuleNames);
		itemModel.setEntries(((RuleIndex) settings).entries, object.ruleNames);
		// Row 0 is selected only when rows exist, avoiding setRowSelectionInterval's
		// IllegalArgumentException on an empty table. reset and refreshColors then rebuild the
		// right table and apply the checkbox state.
		if (itemModel.getRowCount() > 0) {
			itemTable.setRowSelectionInterval(0, 0);
		}
		reset();
		refreshColors();
	}

	@Override
	public final void refresh() {
		// Keeps the current checks so that reloading the entries from the filter does not lose
		// them.
		String[] selectedNames = itemModel.getSelectedNames();
		itemModel.setEntries(((RuleIndex) settings).entries, selectedNames);
		if (itemModel.getRowCount() > 0) {
			itemTable.setRowSelectionInterval(0, 0);
		}
		reset();
	}

	@Override
	public final boolean hasChanges(WebAssistantSettings object) {
		// Either a changed flag or differing name arrays marks the page as changed. The cast
		// requires the owning window to be a SurfSetPanel.
		WebAssistantSettings current = ((SurfSetPanel) owner.owner).currentSurfSet;
		// Compared against the page's current set; the result is kept in italic as well as
		// returned.
		italic = (
				current.useRuleNames != object.useRuleNames ||
				ArrayEquality.arraysDiffer(current.ruleNames, object.ruleNames));
		return italic;
	}

	@Override
	public final void refreshContent() {
		labels.setEditorPaneResource(super.editor, 847);
		labels.setButtonResources(enabledBox, 844, 843);
        labels.setButtonResources((AbstractButton) editButton, 833, 832);
        labels.setAccessibleText(itemTable, "Set", null); //$NON-NLS-1$
	}

	@Override
	public final int getTextId() {
		return 850;
	}

	@Override
	public final int getTooltipId() {
		return 848;
	}

	@Override
	public final String toString() {
		return Messages.getString(851);
	}

	@Override
	public final String[] getCopyParts() {
		return ColumnNames.filterAdvertisingHelp;
	}
}
