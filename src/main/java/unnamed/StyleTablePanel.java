/*
 * Settings page pairing a checkable list on the left of a split pane with a sortable table on the
 * right. The table shows the list's checked values after removeRedundant. reset rebuilds that
 * table, reapplies the current sort and sizes its columns, and refresh and loadSettings repopulate
 * the list before calling reset. Header clicks go through SortHeaderListener, which edits
 * sortColumn and sortAscending here, and the Set button opens a SessionFilterPanel. listModel,
 * listTable and listScroll exist only after layoutPanel, so it must run before any loading,
 * saving, refreshing or recoloring.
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
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class StyleTablePanel extends SettingsPage implements
    ActionListener, Refreshable3, Resettable
{
  private final EmptyRuleIndex valueFormat = EmptyRuleIndex.INSTANCE;
  private final JCheckBox enabledBox = SwingHelper.createCheckBox(this);
  private final JButton setButton = SwingHelper.createButton(this);
  private final JLabel setLabel = new JLabel("Set", JLabel.CENTER);
  private FilterTableModel listModel;
  private JTable listTable;
  /**
   * sortableModel, sortTable, sortColumn and sortAscending stay package-visible because
   * SortHeaderListener reads and writes them.
   */
  final SessionFilterTableModel sortableModel =
      new SessionFilterTableModel(false);
  final JTable sortTable = new JTable(sortableModel);
  /**
   * The current sort column and direction start as column 0 ascending and are reapplied on every
   * reset.
   */
  int sortColumn = 0;
  boolean sortAscending = true;
  private JScrollPane listScroll;
  private final JScrollPane sortScroll = new JScrollPane(sortTable);
  private SettingsTabs host;

  StyleTablePanel(SettingsTabs s)
  {
    super(s);
    host = s;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt)
  {
    final Object source = evt.getSource();

    // Only the Set button and the enable checkbox are handled; any other source does nothing.
    if (setButton == source) {
      new SessionFilterPanel(host.owner, this);
      return;
    }

    if (enabledBox == source) {
      updateColors();
      host.owner.refresh();
      return;
    }
  }

  @Override
  protected final boolean isOptional()
  {
    return false;
  }

  @Override
  public final void layoutPanel()
  {
    final NameCellRenderer renderer;
    listModel = new FilterTableModel(host.owner, this);
    listTable = new JTable(listModel);
    TableColumn column;
    column = listTable.getColumnModel().getColumn(0);
    // Column 0 holds the checkboxes and is fixed at 20 pixels by equal preferred, minimum and
    // maximum widths.
    column.setCellRenderer(new CheckBoxCellRenderer());
    column.setPreferredWidth(20);
    column.setMinWidth(20);
    column.setMaxWidth(20);
    listTable.setShowGrid(false);
    listTable.setRowMargin(0);
    listTable.setShowHorizontalLines(false);
    listTable.setShowVerticalLines(false);
    listTable.getSelectionModel()
        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listTable.setAutoscrolls(false);
    listTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // The list has no header; the separate Set label placed above it stands in that spot.
    listTable.setTableHeader(null);
    listTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
    listScroll = new JScrollPane(listTable);
    listScroll.setOpaque(false);
    setLabel.setOpaque(true);
    setLabel.setBackground(Color.WHITE);
    setLabel.setBorder(new BevelBorder2());
    final CellConstraints cc = new CellConstraints();
    final FormLayout layout1 =
        new FormLayout("f:p:g, 1dlu", "2dlu, p, f:p:g, 5dlu");
    final JPanel panel1 = new JPanel(layout1);
    panel1.setOpaque(false);
    panel1.add(setLabel, cc.xy(1, 2));
    panel1.add(listScroll, cc.xy(1, 3));

    sortTable.setShowGrid(false);
    sortTable.setRowMargin(0);
    sortTable.setShowHorizontalLines(false);
    sortTable.setShowVerticalLines(false);
    sortTable.getSelectionModel()
        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sortTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
    sortTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    sortTable.setRowHeight(18);
    // A single renderer instance serves all five columns, so the sort table model needs at least
    // five columns here.
    renderer = new NameCellRenderer(JLabel.CENTER, ArchivalFilterPanel.archivalOptions);
    TableColumnModel model = sortTable.getColumnModel();
    model.getColumn(0).setCellRenderer(renderer);
    model.getColumn(1).setCellRenderer(renderer);
    model.getColumn(2).setCellRenderer(renderer);
    model.getColumn(3).setCellRenderer(renderer);
    model.getColumn(4).setCellRenderer(renderer);
    JTableHeader header = sortTable.getTableHeader();
    // Reordering is off, so the view index that SortHeaderListener gets from getColumnIndexAtX
    // equals the model column index.
    header.setReorderingAllowed(false);
    header.addMouseListener(new SortHeaderListener(this));
    sortScroll.setOpaque(false);
    final FormLayout layout2 = new FormLayout("2dlu, f:p:g", "2dlu, f:p:g, 5dlu");
    final JPanel panel2 = new JPanel(layout2);
    panel2.setOpaque(false);
    panel2.add(sortScroll, cc.xy(2, 2));

    final JSplitPane splitPane =
        new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panel1, panel2);
    splitPane.setDividerSize(3);
    splitPane.setBorder(BorderFactory.createEmptyBorder());
    splitPane.setOpaque(false);
    // The left side takes 20 percent of any extra width when the pane resizes.
    splitPane.setResizeWeight(0.2);
    splitPane.setDividerLocation(0.5);

    final FormLayout layout3 = new FormLayout("p:g, p", "p, p, 5dlu, f:p:g");
    panel.setLayout(layout3);

    panel.add(super.editor, cc.xyw(1, 1, 2));
    panel.add(enabledBox, cc.xy(1, 2));
    panel.add(setButton, cc.xy(2, 2));
    panel.add(splitPane, cc.xyw(1, 4, 2));
  }

  @Override
  public final void reset()
  {
    // Rows come from the list's checked values after removeRedundant, and the stored sort is
    // applied again because the rows were replaced.
    sortableModel.setRows(valueFormat.removeRedundant(listModel.getSelectedValues()));
    sortableModel.setRowChecked(sortColumn, sortAscending);

    // size every column except the last to its widest cell text
    final FontMetrics metrics = NameCellRenderer.fontMetrics;
    final TableColumnModel columns = sortTable.getColumnModel();
    // col-- > 0 visits columns count-2 down to 0, for example 3, 2, 1 and 0 for five columns,
    // leaving the last column to AUTO_RESIZE_LAST_COLUMN.
    int col = sortableModel.getColumnCount() - 1;

    while (col-- > 0) {
      // With no rows the inner loop never runs, and the column's preferred width is set to -1.
      int maxWidth = -1;
      final TableColumn column = columns.getColumn(col);
      int row = sortableModel.getRowCount();

      while (row-- > 0) {
        final int textWidth =
            metrics.stringWidth(sortableModel.getValueAt(row, col).toString());

        if (textWidth > maxWidth) {
          maxWidth = textWidth;
        }
      }

      column.setPreferredWidth(maxWidth);
    }
  }

  @Override
  public final void refresh()
  {
    // Captures the checked names before reloading the entries, so the same names stay checked in
    // the new list.
    final String[] presentList = listModel.getSelectedNames();
    listModel.setEntries(valueFormat.entries, presentList);

    // Selects the first row when the list is not empty; an empty list leaves the selection as it
    // is.
    if (listModel.getRowCount() > 0) {
      listTable.setRowSelectionInterval(0, 0);
    }

    reset();
  }

  private void updateColors()
  {
    final Color background;
    final boolean enabled = enabledBox.isSelected();

    // One color goes to the label, both tables, the header and both viewports, so all surfaces
    // switch together.
    if (enabled) {
      background = Color.WHITE;
    }
    else {
      background = TreeDialog.backgroundColor;
    }

    SwingHelper.setEnabledWithFocus(setButton, enabled);
    setLabel.setBackground(background);
    SwingHelper.setEnabledWithFocus(listTable, enabled);
    listTable.setBackground(background);
    listScroll.getViewport().setBackground(background);
    SwingHelper.setEnabledWithFocus(sortTable, enabled);
    sortTable.setBackground(background);
    sortTable.getTableHeader().setBackground(background);
    sortScroll.getViewport().setBackground(background);
  }

  @Override
  protected final void saveSettings(final WebAssistantSettings s)
  {
    s.ruleListNames = listModel.getSelectedNames();
    s.setRuleListArrayEnabled(enabledBox.isSelected());
  }

  @Override
  protected final void loadSettings(final WebAssistantSettings s)
  {
    // Cleared before loading; hasChanges sets it again.
    italic = false;
    enabledBox.setSelected(s.useRuleList);
    listModel.setEntries(valueFormat.entries, s.ruleListNames);

    if (listModel.getRowCount() > 0) {
      listTable.setRowSelectionInterval(0, 0);
    }

    reset();
    // Runs after the checkbox is set, so the colors follow the loaded state.
    updateColors();
  }

  @Override
  protected final boolean hasChanges(final WebAssistantSettings config)
  {
    final WebAssistantSettings surfSet = ((SurfSetPanel) host.owner).currentSurfSet;

    // Names are compared as whole arrays; the result is also kept in the inherited italic flag.
    return italic = (surfSet.useRuleList != config.useRuleList
        || ArrayEquality.arraysDiffer(surfSet.ruleListNames,
        config.ruleListNames));
  }

  @Override
  public final void refreshContent()
  {
    labels.setEditorPaneResource(super.editor, 838);
    labels.setButtonResources(enabledBox, 835, 834);
    labels.setButtonResources((AbstractButton) setButton, 833, 832);
    labels.setAccessibleText(listTable, "Set", null);
  }

  @Override
  public final int getTooltipId()
  {
    return 839;
  }

  @Override
  public final int getTextId()
  {
    return 841;
  }

  @Override
  public final String toString()
  {
    return Messages.getString(842);
  }

  @Override
  public final String[] getCopyParts()
  {
    return HelpTopics.filterSessionHelp;
  }
}
