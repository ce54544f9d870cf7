/*
 * Edits the list of archival filter rules in a table. The table is backed by
 * ArchivalFilterTableModel, and its first column shows and edits each rule's option through a
 * combo box over archivalOptions. storeSet writes the edited rows through FilterArchivalStore and
 * then re-applies each site's PAC-rule flag. formatItems turns the rules into text, and createItem
 * supplies a blank FilterRule for new rows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public final class ArchivalFilterPanel extends AbstractSetEditorDialog
{
  /**
   * FilterRule.option is used directly as an index here, so it has to stay within 0 to 2.
   */
  public static final IntKey[] archivalOptions;

  static
  {
    archivalOptions = new IntKey[]
    {
        new OptionItem(0, 856),
        new OptionItem(1, 855),
        new OptionItem(2, 854)};
  }

  public ArchivalFilterPanel(TreeDialog treeDialog, CheckedListPanel parent)
  {
    super(treeDialog, Messages.getString(853), parent, "config/filter/archival/");
    super.setMap = CombinedFilter.instance;
    this.tableModel = new ArchivalFilterTableModel(true);
    this.table = new JTable(this.tableModel);
    TableColumn column = this.table.getColumnModel().getColumn(0);
    column.setCellRenderer(new NameCellRenderer(1, archivalOptions));
    column.setCellEditor(new DefaultCellEditor(new JComboBox(new ComboSelectionModel(0, archivalOptions))));
    this.buildLayout(852, 1);
  }

  @Override
  public final void storeSet(String spoolName, List rows)
  {
    new FilterArchivalStore().archive(spoolName, rows);
    // After the rules are written, each site's own usePacRules value is passed back through
    // setPacRulesEnabled.
    Iterator<WebAssistantSettings> iterator = ((ArrayList<WebAssistantSettings>) AppConfig.INSTANCE.sites.items).iterator();
    while (iterator.hasNext())
    {
      WebAssistantSettings settings = iterator.next();
      settings.setPacRulesEnabled(settings.usePacRules);
    }
  }

  @Override
  public final String formatItems(List items)
  {
    StringBuilder builder = new StringBuilder(1000);
    Iterator<FilterRule> iterator = items.iterator();
    while (iterator.hasNext())
    {
      FilterRule rule = iterator.next();
      // The condition reduces to option 2 or complete. An incomplete rule with option 1 is
      // skipped, while an incomplete rule with option 2 is still written.
      if (rule.matchesOption(2) && !rule.isComplete() || rule.isComplete())
      {
        // FilterRule.toString puts the option digit in front of each line, and lines end with
        // CRLF.
        builder.append(rule).append("\r\n");
      }
    }
    return builder.toString();
  }

  @Override
  public final String[][] loadRows()
  {
    return new String[][]
    {
        ColumnNames.filterHelp, ColumnNames.archivalHelp};
  }

  @Override
  public final ClassNamePattern createItem()
  {
    // A new rule has a null path and the constructor's default option of 1.
    return new FilterRule(null);
  }
}
