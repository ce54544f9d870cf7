/*
 * Edits session filter rules (UrlRule2) in a five-column table. Column 3 edits the rule type
 * through a combo box over sessionOptions, and column 4 is set up by configureColumn. The focus
 * listener commits open edits, and the model listener repaints the table when a type changes.
 * storeSet saves the rows through SessionFilterStore and then re-applies each site's useRuleList
 * flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.PlainDocument;

public final class SessionFilterPanel extends AbstractSetEditorDialog
{
  /**
   * UrlRule2.type indexes this array directly, so it has to stay within 0 to 7.
   */
  public static final IntKey[] sessionOptions;

  static
  {
    sessionOptions = new IntKey[]
    {
      new OptionItem(0, 819),
      new OptionItem(1, 818),
      new OptionItem(2, 817),
      new OptionItem(3, 816),
      new OptionItem(4, 815),
      new OptionItem(5, 814),
      new OptionItem(6, 813),
      new OptionItem(7, 812)
    };
  }

  public SessionFilterPanel(TreeDialog treeDialog, StyleTablePanel parent)
  {
    super(treeDialog, Messages.getString(837), parent, "config/filter/session/");
    super.setMap = EmptyRuleIndex.INSTANCE;
    this.tableModel = new SessionFilterTableModel(true);
    this.table = new JTable(this.tableModel);
    TableColumnModel columnModel = this.table.getColumnModel();
    TableColumn column = columnModel.getColumn(3);
    // One renderer instance serves both column 3 and column 4.
    NameCellRenderer renderer = new NameCellRenderer(0, sessionOptions);
    column.setCellRenderer(renderer);
    column.setCellEditor(new DefaultCellEditor(new JComboBox(new ComboSelectionModel(0, sessionOptions))));
    EditorFocusListener focusListener = new EditorFocusListener(this);
    PlainDocument plainDocument = new PlainDocument();
    column = columnModel.getColumn(4);
    configureColumn(column, plainDocument, renderer, focusListener);
    // Type edits in column 3 trigger a full table repaint through this listener.
    this.tableModel.addTableModelListener(new ColumnRepaintListener(this));
    this.buildLayout(836, 0);
  }

  @Override
  public final void storeSet(String spoolName, List rows)
  {
    new SessionFilterStore().saveSessionFilter(spoolName, rows);
    Iterator<WebAssistantSettings> iterator = ((ArrayList<WebAssistantSettings>) AppConfig.INSTANCE.sites.items).iterator();
    while (iterator.hasNext())
    {
      WebAssistantSettings settings = iterator.next();
      // After saving, each site's own useRuleList value is passed back through
      // setRuleListArrayEnabled.
      settings.setRuleListArrayEnabled(settings.useRuleList);
    }
  }

  @Override
  public final String[][] loadRows()
  {
    return new String[][]
    {
      ColumnNames.filterHelp, ColumnNames.sessionHelp
    };
  }

  @Override
  public final ClassNamePattern createItem()
  {
    // New rows start with type 2 and a null path.
    return new UrlRule2((String) null, 2, null);
  }
}
