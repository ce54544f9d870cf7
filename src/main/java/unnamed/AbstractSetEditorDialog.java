/*
 * Provides a modal dialog for editing named sets of pattern rows, with a sorted list of set names
 * beside a table of the chosen set's rows. A subclass must assign setMap, table and tableModel,
 * then call buildLayout, which wires the actions, column editors and listeners and shows the
 * dialog. refreshSelection loads the selected set into the table and records savedText as the
 * formatted, non-redundant rows. hasChanges later formats the current rows the same way and
 * compares them with that baseline, while also sizing columns and flagging redundant rows. Saving
 * commits any open edit, stores the rows in setMap and through storeSet, then resets the baseline
 * and refreshes the handler.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.PlainDocument;

/**
 * Acts as ActionListener for two controls only, the save button and the add button; the other
 * controls use their own action objects.
 */
public abstract class AbstractSetEditorDialog extends JDialog implements ActionListener {
   /**
    * Maps set names to row lists. It must be assigned before buildLayout, which reads its key set
    * to fill the name list, and save writes back into it with putList.
    */
   public RuleIndex setMap;
   public EditableListTableModel tableModel;
   public JTable table;
   /**
    * Compared by identity in actionPerformed, where a click commits and stores the selected set.
    */
   final JButton saveButton = SwingHelper.createHelpButton(this);
   /**
    * Its clicks reach actionPerformed, which queues a ClipboardCopyTask2 instead of running it
    * inline.
    */
   private final IconButton addButton = new IconButton(ImageResources.getIcon(56));
   /**
    * Told to refresh after every save, once setMap and storeSet have the new rows.
    */
   final Refreshable3 handler;
   /**
    * Backs setList. buildLayout gives an empty map one null entry here so that there is an index
    * to select.
    */
   SortedNameList setListModel;
   JList setList;
   int lastIndex = 0;
   boolean editable = true;
   /**
    * Index of the first pattern column, also passed to the renderer as its mode. With a value of
    * 1, column 0 is an extra option column that hasChanges sizes to its header.
    */
   private int firstColumn = 0;
   /**
    * Baseline for hasChanges: the formatted text of the selected set as last loaded or saved,
    * empty when the set had no rows.
    */
   String savedText = "";
   public final String description;
   private static SwingHelper uiHelper = SwingHelper.INSTANCE;

   public AbstractSetEditorDialog(TreeDialog owner, String title, Refreshable3 handler, String description) {
      super(owner, title, true);
      this.handler = handler;
      this.description = description;
   }

   /**
    * Supplies the blank row that refreshSelection inserts when a set has no items, so the table is
    * never empty.
    */
   protected abstract ClassNamePattern createItem();

   /**
    * Called on save after setMap.putList, with the same name and the table model's own row list.
    */
   protected abstract void storeSet(String name, List items);

   protected abstract String[][] loadRows();

   /**
    * Shows a confirmation holding a label and one text field prefilled with text. It returns the
    * trimmed entry when confirmOption reports true and otherwise null, so callers treat null as
    * cancelled.
    */
   final String promptText(String text, int titleId, int labelId, int okId) {
      JTextField field = SwingHelper.createSelectedTextField(new AlphanumericDocument(), text);
      uiHelper.setFieldResource(field, -1, labelId);
      Object[] message = new Object[]{Messages.getString(labelId), field};
      String[] options = new String[]{Messages.getString(okId), Messages.getString(971)};
      return SwingHelper.confirmOption(this, titleId, message, options) ? field.getText().trim() : null;
   }

   /**
    * Builds and shows the whole dialog; setMap, table and tableModel must already be set, since
    * they are used without checks. Only columns firstColumn, firstColumn+1 and firstColumn+2 get
    * editors, backed by AlphaNumericNormalizer, SlashNormalizer and SlashStripper documents in
    * that order.
    */
   protected final void buildLayout(int textId, int firstColumn) {
      this.firstColumn = firstColumn;
      this.setListModel = new SortedNameList(this.setMap.entries.keySet());
      this.setList = new JList<>(this.setListModel);
      GoToAction goToAction = new GoToAction(this, Messages.getString(994));
      DeleteFilterAction deleteAction = new DeleteFilterAction(this, Messages.getString(986));
      RenameFilterAction renameAction = new RenameFilterAction(this, Messages.getString(990));
      JPopupMenu listMenu = new JPopupMenu();
      listMenu.add(goToAction);
      listMenu.add(deleteAction);
      listMenu.add(renameAction);
      JButton goToButton = SwingHelper.createButton(goToAction);
      uiHelper.setButtonResources(goToButton, -1, 993, 993);
      JButton deleteButton = SwingHelper.createButton(deleteAction);
      AddRowAction addRowAction = new AddRowAction(this, Messages.getString(831));
      InsertRowAction insertRowAction = new InsertRowAction(this, Messages.getString(60));
      RemoveRowsAction removeRowsAction = new RemoveRowsAction(this, Messages.getString(986));
      EditCellAction editCellAction = new EditCellAction(this, Messages.getString(55));
      SelectAllRowsAction selectAllAction = new SelectAllRowsAction(this, Messages.getString(56));
      JPopupMenu tableMenu = new JPopupMenu();
      tableMenu.add(addRowAction);
      tableMenu.add(insertRowAction);
      tableMenu.add(removeRowsAction);
      tableMenu.add(editCellAction);
      tableMenu.addSeparator();
      tableMenu.add(selectAllAction);
      JButton addRowButton = SwingHelper.createButton(addRowAction);
      JButton removeRowsButton = SwingHelper.createButton(removeRowsAction);
      this.table.setShowGrid(false);
      this.table.setRowMargin(0);
      this.table.setShowHorizontalLines(false);
      this.table.setShowVerticalLines(false);
      // Mode 2 is multiple-interval selection, so several separate row ranges can be selected
      // together.
      this.table.getSelectionModel().setSelectionMode(2);
      this.table.setPreferredScrollableViewportSize(new Dimension(10, 20));
      // Mode 3 hands extra width to the last column; hasChanges sets preferred widths for the
      // other pattern columns and leaves that one alone.
      this.table.setAutoResizeMode(3);
      this.table.setRowHeight(18);
      // The listener is handed the add, remove and edit-cell actions together with the dialog.
      this.table.getSelectionModel().addListSelectionListener(new ButtonEnabledUpdater(this, addRowAction, removeRowsAction, editCellAction));
      TablePopupHandler tablePopupHandler = new TablePopupHandler(this, tableMenu);
      this.table.addMouseListener(tablePopupHandler);
      this.addButton.setRolloverEnabled(true);
      this.addButton.addActionListener(this);
      this.addButton.setOpaque(false);
      uiHelper.setButtonResources(this.addButton, -1, 981, 981);
      // Single selection, because the save path reads one set name through getSelectedValue.
      this.setList.getSelectionModel().setSelectionMode(0);
      this.setList.setVisibleRowCount(1);
      this.setList.getSelectionModel().addListSelectionListener(new TableSelectionHandler(this));
      ListPopupHandler listPopupHandler = new ListPopupHandler(this, listMenu);
      this.setList.addMouseListener(listPopupHandler);

      // Failures while binding the key are swallowed, so the dialog still opens without the F2
      // shortcut.
      try {
         // F2 renames the selected set
         this.setList.getInputMap(0).put(KeyStroke.getKeyStroke(113, 0), "edit");
         this.setList.getActionMap().put("edit", renameAction);
      } catch (Throwable ignored) {
      }

      JScrollPane listScrollPane = new JScrollPane(this.setList);
      listScrollPane.getViewport().setBackground(Color.WHITE);
      // Mouse events on the empty area below the names go to the same handler as the list.
      listScrollPane.getViewport().addMouseListener(listPopupHandler);
      listScrollPane.setAutoscrolls(false);
      listScrollPane.setOpaque(false);
      JLabel setLabel = new JLabel("Set", 0);
      setLabel.setOpaque(true);
      setLabel.setBackground(Color.WHITE);
      setLabel.setBorder(new BevelBorder2());
      uiHelper.setAccessibleText(this.setList, "Set", (String)null);
      CellConstraints constraints = new CellConstraints();
      FormLayout listLayout = new FormLayout("p, 10dlu, p, f:p:g, 1dlu", "2dlu, p, f:p:g, 3dlu, p, 5dlu");
      // Columns 1 and 3 hold the go-to and delete buttons; grouping them gives both the same
      // width.
      listLayout.setColumnGroups(new int[][]{{1, 3}});
      JPanel listPanel = new JPanel(listLayout);
      listPanel.setOpaque(false);
      listPanel.add(setLabel, constraints.xyw(1, 2, 4));
      listPanel.add(listScrollPane, constraints.xyw(1, 3, 4));
      listPanel.add(goToButton, constraints.xy(1, 5));
      listPanel.add(deleteButton, constraints.xy(3, 5));
      TableColumnModel columnModel = this.table.getColumnModel();
      // The renderer mode equals firstColumn. With 0, columns 0 to 2 draw as qualified, slashed
      // and dotted names; with 1, they shift right by one behind the option column.
      NameCellRenderer renderer = new NameCellRenderer(firstColumn, ArchivalFilterPanel.archivalOptions);
      CellEditorFocusHandler focusHandler = new CellEditorFocusHandler(this);
      configureColumn(columnModel.getColumn(firstColumn), new AlphaNumericNormalizer(), renderer, focusHandler);
      configureColumn(columnModel.getColumn(firstColumn + 1), new SlashNormalizer(), renderer, focusHandler);
      configureColumn(columnModel.getColumn(firstColumn + 2), new SlashStripper(), renderer, focusHandler);
      JTableHeader tableHeader = this.table.getTableHeader();
      tableHeader.setReorderingAllowed(false);
      tableHeader.setBackground(Color.WHITE);
      tableHeader.addMouseListener(new ColumnHeaderClickHandler(this));
      this.tableModel.addTableModelListener(new TableChangeHandler(this));
      JScrollPane tableScrollPane = new JScrollPane(this.table);
      tableScrollPane.getViewport().setBackground(Color.WHITE);
      tableScrollPane.getViewport().addMouseListener(tablePopupHandler);
      tableScrollPane.setOpaque(false);
      FormLayout tableLayout = new FormLayout("2dlu, p, 10dlu, p, 10dlu, p, 10dlu, f:p:g, p, 2dlu", "2dlu, f:p:g, 3dlu, p, 5dlu");
      // Gives the add-row, remove-rows and save buttons equal widths; the add button sits alone at
      // column 9, to the right of the growing gap.
      tableLayout.setColumnGroups(new int[][]{{2, 4, 6}});
      JPanel tablePanel = new JPanel(tableLayout);
      tablePanel.setOpaque(false);
      tablePanel.add(tableScrollPane, constraints.xyw(2, 2, 9));
      tablePanel.add(addRowButton, constraints.xy(2, 4));
      tablePanel.add(removeRowsButton, constraints.xy(4, 4));
      tablePanel.add(this.saveButton, constraints.xy(6, 4));
      tablePanel.add(this.addButton, constraints.xy(9, 4));
      JTextPane textPane = SwingHelper.createHtmlPane();
      uiHelper.setEditorPaneResource(textPane, textId);
      // A zero minimum lets the split divider shrink either panel fully.
      Dimension minimumSize = new Dimension(0, 0);
      listPanel.setMinimumSize(minimumSize);
      tablePanel.setMinimumSize(minimumSize);
      JSplitPane splitPane = new JSplitPane(1, true, listPanel, tablePanel);
      splitPane.setDividerSize(3);
      splitPane.setBorder(BorderFactory.createEmptyBorder());
      splitPane.setOpaque(false);
      // With weight 0.2, the list side takes a fifth of any extra width on resize and the table
      // side takes the rest.
      splitPane.setResizeWeight(0.2);
      splitPane.setDividerLocation(0.5);
      FormLayout mainLayout = new FormLayout("3dlu, f:p:g, 2dlu", "p, f:p:g");
      JPanel mainPanel = new GradientPanel3(mainLayout);
      mainPanel.add(textPane, constraints.xy(2, 1));
      mainPanel.add(splitPane, constraints.xy(2, 2));
      Container contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add("Center", mainPanel);
      // Even an empty set map yields one selectable entry, since a null name is added so that
      // index 0 exists.
      if (this.setListModel.getSize() > 0) {
         this.setList.setSelectedIndex(0);
      } else {
         this.setListModel.addItem((String)null);
         this.setList.setSelectedIndex(0);
      }

      this.pack();
      // pack lays the dialog out first, then the size is fixed at 790 by 300.
      this.setSize(790, 300);
      // The dialog is modal, so this call blocks until the dialog is hidden; all wiring must
      // happen above it.
      this.setVisible(true);
      textPane.grabFocus();
   }

   /**
    * Gives a column the shared renderer and an editor built on a text field over the given
    * document, so each column filters typed text through its own document. The focus listener is
    * attached to the editor field, not to the table.
    */
   protected static void configureColumn(TableColumn column, PlainDocument document, NameCellRenderer renderer, FocusListener focusListener) {
      column.setCellRenderer(renderer);
      JTextField field = SwingHelper.createTextField(document, "", 20);
      uiHelper.setFieldText(field, (String)column.getHeaderValue());
      field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      column.setCellEditor(new DefaultCellEditor(field));
      field.addFocusListener(focusListener);
   }

   /**
    * Handles only the save and add buttons; events from any other source do nothing.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (this.saveButton == source) {
         // An open cell editor is stopped first, so text still being typed is committed into the
         // row list before it is stored.
         CellEditor cellEditor = this.table.getCellEditor();
         if (cellEditor != null) {
            cellEditor.stopCellEditing();
         }

         // The model's own row list is passed on; no copy is made here.
         List rows = ((ListTableModel)this.tableModel).rows;
         String name = (String)this.setList.getSelectedValue();
         this.setMap.putList(name, rows);
         this.storeSet(name, rows);
         // Reloads the selected set from setMap, which recomputes savedText so the baseline
         // matches what was just stored.
         this.refreshSelection();
         this.handler.refresh();
      } else if (this.addButton == source) {
         // Deferred with invokeLater, so the task runs on the event thread after this click has
         // been handled.
         SwingUtilities.invokeLater(new ClipboardCopyTask2(this));
      }
   }

   /**
    * Loads the selected set into the table and resets the savedText baseline. With no valid index
    * but names present, it selects the first name instead of loading; for example, three names and
    * index -1 lead to setSelectedIndex(0).
    */
   final void refreshSelection() {
      int index = this.setList.getSelectedIndex();
      if (index >= 0 && index < this.setListModel.getSize()) {
         String name = this.setListModel.getItem(index);
         List items;
         // A name missing from the map gets a fresh list, which then receives the blank item
         // below.
         if ((items = this.setMap.getList(name)) == null) {
            items = new ArrayList<>();
         }

         // A blank row keeps the table non-empty so that row 0 can be selected; its baseline is
         // empty text.
         if (items.isEmpty()) {
            items.add(this.createItem());
            this.savedText = "";
         } else {
            // The baseline skips redundant and incomplete rows, the same way hasChanges builds the
            // text it compares.
            this.savedText = this.formatItems(this.setMap.removeRedundant(items));
         }

         this.tableModel.setRows(items);
         // Needs at least one row, which the blank-item step above guarantees.
         this.table.setRowSelectionInterval(0, 0);
      } else if (this.setListModel.getSize() > 0) {
         this.setList.setSelectedIndex(0);
      }

   }

   /**
    * Joins the string form of each complete item, each followed by CRLF, and skips incomplete
    * ones. For a complete A, an incomplete B and a complete C, the result is A, CRLF, C, CRLF; an
    * empty list gives an empty string.
    */
   protected String formatItems(List items) {
      StringBuilder builder = new StringBuilder(1000);
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         ClassNamePattern item = (ClassNamePattern)iterator.next();
         if (item.isComplete()) {
            builder.append(item).append("\r\n");
         }
      }

      return builder.toString();
   }

   /**
    * Sizes the pattern columns to their content, marks the rows that removeRedundant drops,
    * repaints, and returns true when the formatted kept rows differ from savedText. Column sizing
    * is skipped while NameCellRenderer.fontMetrics is null.
    */
   final boolean hasChanges() {
      FontMetrics metrics = NameCellRenderer.fontMetrics;
      if (metrics != null) {
         TableColumnModel columnModel = this.table.getColumnModel();
         int rowCount = this.tableModel.getRowCount();
         // With firstColumn 1, column 0 is pinned to its header text width plus 10 pixels, so a
         // 40-pixel header gives a preferred and maximum width of 50.
         if (this.firstColumn == 1) {
            TableColumn column = columnModel.getColumn(0);
            int width = metrics.stringWidth(column.getHeaderValue().toString()) + 10;
            column.setPreferredWidth(width);
            column.setMinWidth(10);
            column.setMaxWidth(width);
         }

         // Because the test post-decrements, the first column sized is count-2. With four columns
         // and firstColumn 1, columns 2 and 1 are sized and the last column is left to
         // auto-resize.
         int columnIndex = this.tableModel.getColumnCount() - 1;

         while(columnIndex-- > this.firstColumn) {
            int maxWidth = -1;
            TableColumn column = columnModel.getColumn(columnIndex);

            // Each column's preferred width becomes its widest cell string, scanning rows from
            // last to first.
            for(int row = rowCount; row-- > 0; ) {
               int width = metrics.stringWidth(this.tableModel.getValueAt(row, columnIndex).toString());
               if (width > maxWidth) {
                  maxWidth = width;
               }
            }

            column.setPreferredWidth(maxWidth);
         }
      }

      // every row starts flagged; rows kept after removing redundant ones are unflagged
      Iterator rowIterator = ((ListTableModel)this.tableModel).rows.iterator();

      while(rowIterator.hasNext()) {
         ((ClassNamePattern)rowIterator.next()).matchAll = true;
      }

      String text;
      List reduced;
      // A null result leaves every row flagged and compares as empty text.
      if ((reduced = this.setMap.removeRedundant(((ListTableModel)this.tableModel).rows)) != null) {
         text = this.formatItems(reduced);
         Iterator keptIterator = reduced.iterator();

         while(keptIterator.hasNext()) {
            ClassNamePattern kept = (ClassNamePattern)keptIterator.next();
            Iterator iterator = ((ListTableModel)this.tableModel).rows.iterator();

            while(iterator.hasNext()) {
               ClassNamePattern row = (ClassNamePattern)iterator.next();
               // Identity match: only the row objects returned as kept are unflagged, so an equal
               // but separate object stays flagged.
               if (kept == row) {
                  kept.matchAll = false;
                  break;
               }
            }
         }
      } else {
         text = "";
      }

      // Repaints so the renderer picks up the new flags; rows still flagged draw in blue.
      this.table.repaint();
      // An unchanged set compares equal because both sides come from formatItems over
      // removeRedundant's result.
      return !this.savedText.equals(text);
   }
}
