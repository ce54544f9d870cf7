/*
 * Settings page that edits an ordered set of directories. A table holds the chosen directories,
 * and the row with the writable flag is the primary one. Beside it is a sorted list of AppConfig
 * directories that are not in the table. Buttons move entries between the two, browse for a new
 * folder, or delete list entries. After each action, actionPerformed refreshes the button states
 * and the owning panel. loadSettings fills both views from src.directories, saveSettings writes
 * the primary row first, and hasChanges compares the directories with the panel's current settings
 * object.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

final class ProxyBypassPage extends SettingsPage implements ActionListener {

   /**
    * Rows are WriteTarget entries; column 0 shows which row is primary.
    */
   private final SurfSetTableModel tableModel;

   private final JTable fileTable;

   /**
    * Holds ExistingFile entries kept ordered by FileEntryComparator; getFiles reads its items list
    * directly.
    */
   private final SortedListModel listModel;

   private final JList fileList;

   private final JButton moveToTableButton;

   private final JButton removeFromTableButton;

   private final JButton browseButton;

   private final JButton removeFromListButton;

   private final JLabel tableLabel;

   private final JLabel listLabel;

   /**
    * owner.owner serves as the dialog parent and the refresh target, and, cast to SurfSetPanel, as
    * the source of currentSurfSet.
    */
   private ProxyNodePage owner;

   ProxyBypassPage(ProxyNodePage owner) {
      super(owner);
      this.owner = owner;
      // Both models start empty; loadSettings fills them once createPanel runs.
      tableModel = new SurfSetTableModel(new ArrayList(), this.owner.owner);
      fileTable = new JTable(tableModel);
      listModel = new SortedListModel(new ArrayList(),
         new FileEntryComparator(this));
      fileList = new JList(listModel);
      // Each button gets this page; actionPerformed tells them apart by event source.
      moveToTableButton = SwingHelper.createButton(this);
      removeFromTableButton = SwingHelper.createButton(this);
      browseButton = SwingHelper.createButton(this);
      removeFromListButton = SwingHelper.createButton(this);
      tableLabel = new JLabel("", SwingConstants.CENTER);
      listLabel = new JLabel("", SwingConstants.CENTER);
   }

   @Override
   public final void layoutPanel() {

      fileTable.setShowGrid(false);
      fileTable.setRowMargin(0);
      fileTable.setShowHorizontalLines(false);
      fileTable.setShowVerticalLines(false);
      fileTable.getSelectionModel().setSelectionMode(
         ListSelectionModel.SINGLE_SELECTION);
      fileTable.setAutoscrolls(false);
      fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      // No header is shown; tableLabel above the scroll pane acts as the title.
      fileTable.setTableHeader(null);
      // Column 0 is drawn as radio buttons marking the primary row.
      fileTable.getColumnModel().getColumn(0).setCellRenderer(
         new RadioCellRenderer());

      fileList.setCellRenderer(new FileListCellRenderer());
      fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Keeps removeFromListButton in step with the list selection.
      fileList.addListSelectionListener(new ListSelectionHandler(this));
      fileList.setVisibleRowCount(2);
      // A tiny preferred viewport lets the split pane, not the table, decide the size.
      fileTable.setPreferredScrollableViewportSize(new Dimension(10, 20));

      tableLabel.setOpaque(true);
      tableLabel.setBackground(Color.WHITE);
      tableLabel.setBorder(new BevelBorder2());

      listLabel.setOpaque(true);
      listLabel.setBackground(Color.WHITE);
      listLabel.setBorder(new BevelBorder2());

      final JScrollPane tableScroll = new JScrollPane(fileTable);
      tableScroll.getViewport().setBackground(Color.WHITE);
      tableScroll.setOpaque(false);

      final CellConstraints cc = new CellConstraints();

      // Column 2 holds the left button, column 3 stretches, and column 4 holds the right button.
      // The rows are title, growing scroll area, gap and buttons.
      final FormLayout tableLayout = new FormLayout(
         "2dlu, max(60dlu;p), max(3dlu;p):g, p, 2dlu", "p, f:p:g, 3dlu, p");
      // Grouping columns 2 and 4 gives both buttons the same width.
      tableLayout.setColumnGroups(new int[][]{{2, 4}});

      final JPanel tablePanel = new JPanel(tableLayout);
      tablePanel.setOpaque(false);
      tablePanel.add(tableLabel, cc.xyw(2, 1, 3));
      tablePanel.add(tableScroll, cc.xyw(2, 2, 3));
      tablePanel.add(browseButton, cc.xy(2, 4));
      tablePanel.add(removeFromTableButton, cc.xy(4, 4));

      final JScrollPane listScroll = new JScrollPane(fileList);
      listScroll.setOpaque(false);

      final FormLayout listLayout = new FormLayout(
         "2dlu, max(60dlu;p), max(3dlu;p):g, p, 2dlu", "p, f:p:g, 3dlu, p");
      listLayout.setColumnGroups(new int[][]{{2, 4}});

      final JPanel listPanel = new JPanel(listLayout);
      listPanel.setOpaque(false);
      listPanel.add(listLabel, cc.xyw(2, 1, 3));
      listPanel.add(listScroll, cc.xyw(2, 2, 3));
      listPanel.add(moveToTableButton, cc.xy(2, 4));
      listPanel.add(removeFromListButton, cc.xy(4, 4));

      // Let both panels shrink freely when the divider moves
      final Dimension max = new Dimension(0, 0);
      tablePanel.setMinimumSize(max);
      listPanel.setMinimumSize(max);

      final JSplitPane listArea = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         true, tablePanel, listPanel);
      listArea.setDividerSize(3);
      listArea.setBorder(BorderFactory.createEmptyBorder());
      listArea.setOpaque(false);
      // Extra width is shared evenly, and the divider starts in the middle.
      listArea.setResizeWeight(0.5d);
      listArea.setDividerLocation(0.5d);

      // The help editor sits on top and the split area fills the growing row.
      final FormLayout layout = new FormLayout("d", "p, f:p:g, 3dlu");
      panel.setLayout(layout);
      panel.add(editor, cc.xy(1, 1));
      panel.add(listArea, cc.xy(1, 2));
   }

   @Override
   public final boolean matchesId(int id) {
      return id == 3;
   }

   /**
    * The remove button is enabled only when the selected entry has exists false, meaning its
    * folder is not among AppConfig's directories (see toListEntry and setItalic).
    */
   final void updateListButtons() {

      boolean enabled = false;

      final int sel = fileList.getSelectedIndex();

      // Guards against a selection index beyond a model that has just shrunk.
      if (sel != -1 && sel < listModel.getSize()) {
         final FileHolder entry = (FileHolder)listModel.getElementAt(sel);
         enabled = !((ExistingFile)entry).exists;
      }

      SwingHelper.setEnabledWithFocus(removeFromListButton, enabled);
   }

   /**
    * Moves the list entry at row to the end of the table as a non-primary row and selects it
    * there, then reselects the list at the same index, clamped to the new last index. With row -1,
    * only the reselection runs.
    */
   private void moveToTable(final int row) {

      if (row != -1) {
         final FileHolder entry = (FileHolder)listModel.getElementAt(row);
         listModel.removeAt(row);

         final WriteTarget target = new WriteTarget(false, entry.file);
         // Row -1 adds the target as a new row; the next step selects the last row as that new
         // entry.
         tableModel.setValueAt(target, -1, 0);

         // Select the last entry in the list table
         final int last = tableModel.getRowCount() - 1;
         fileTable.setRowSelectionInterval(last, last);
      }

      final int size = listModel.getSize();
      if (size > 0) {
         // Example: the list has 3 entries and row 2 is moved, leaving size 2; since 2 >= 2, index
         // 1 is selected.
         fileList.setSelectedIndex(row >= size ? (size - 1) : row);
      }
   }

   /**
    * exists is true only when file equals one of AppConfig's directories; entries with false are
    * the ones the list remove button may delete.
    */
   private static ExistingFile toListEntry(final File file) {

      final File[] favs = AppConfig.INSTANCE.allDirs;
      for (int i = favs.length; i-- > 0;) {
         if (file.equals(favs[i])) {
            return new ExistingFile(file, true);
         }
      }

      return new ExistingFile(file, false);
   }

   /**
    * Setting min, max and preferred width to 20 pixels pins the radio column; this runs after
    * every load and every handled action.
    */
   private void sizeColumn() {
      final TableColumn column = fileTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(20);
      column.setMinWidth(20);
      column.setMaxWidth(20);
   }

   /**
    * Returns the list's files in list order by reading the backing items list. This relies on
    * listModel also being an ArrayListModel, or the cast throws ClassCastException.
    */
   final File[] getFiles() {
      final List model = ((ArrayListModel)listModel).items;
      final File[] fileArray = new File[model.size()];
      for (int i = 0, n = fileArray.length; i < n; i++) {
         final FileHolder entry = (ExistingFile)model.get(i);
         fileArray[i] = entry.file;
      }
      return fileArray;
   }

   /**
    * Move is possible whenever the list is non-empty; the list remove button is refreshed too.
    */
   private void updateAddButton() {
      SwingHelper.setEnabledWithFocus(moveToTableButton, listModel.getSize() > 0);
      updateListButtons();
   }

   private void updateRemoveButton() {
      // Requires at least two rows, so the table always keeps one directory.
      final boolean enable = tableModel.getRowCount() > 1;
      SwingHelper.setEnabledWithFocus(removeFromTableButton, enable);
   }

   /**
    * Branches that finish normally reach the shared refresh at the end. The browse branch's plain
    * returns skip it.
    */
   @Override
   public final void actionPerformed(final ActionEvent event) {
      final Object source = event.getSource();

      // break dispatch leaves the if-chain but still runs the refresh after it.
      dispatch:
      if (moveToTableButton == source) {
         // With no list selection, -1 is passed and only the list reselection happens.
         moveToTable(fileList.getSelectedIndex());
      } else if (removeFromTableButton == source) {
         final int row = fileTable.getSelectedRow();
         if (row != -1) {
            // writable marks the primary row, so its removal means another row must take that
            // role.
            final WriteTarget selection = (WriteTarget)tableModel.getRow(row);
            final FileHolder entry = selection;
            final boolean isHome = selection.writable;
            tableModel.removeRow(row);

            //
            // Promote the first row if the primary entry was removed
            //
            if (isHome) {
               // Row 0 always exists here, because removal was only enabled with two or more rows.
               tableModel.setValueAt(Boolean.TRUE, 0, 0);
            }

            // Returns the directory to the sorted list, with exists set by AppConfig membership,
            // so a folder added by browsing becomes deletable there.
            final int pos = listModel.insertSorted(toListEntry(entry.file));
            if (pos != -1) {
               fileList.setSelectedIndex(pos);
            }
         }

         //
         // Highlight a row in the table
         //
         final int size = tableModel.getRowCount();
         // Example: of 3 rows, row 2 is removed, leaving size 2, so row 1 is selected.
         if (size > 0 && row != -1) {
            fileTable.setRowSelectionInterval(
               row >= size ? (size - 1) : row, row >= size ? (size - 1) : row);
         }
      } else if (removeFromListButton == source) {
         final int sel = fileList.getSelectedIndex();
         if (sel != -1) {
            // A deleted list entry is dropped entirely; it is in neither view afterwards.
            listModel.removeAt(sel);
            //
            // Highlight a row in the list
            //
            final int size = listModel.getSize();
            if (size > 0) {
               fileList.setSelectedIndex(sel >= size ? (size - 1) : sel);
            }
         }
      } else if (browseButton == source) {

         // The chooser accepts only single directories and loops until a folder is settled or the
         // dialog is cancelled.
         final JFileChooser browser = new JFileChooser();

         int darn = fileTable.getSelectedRow();
         if (darn != -1) {
            // If the start directory cannot be set, any exception is ignored and the chooser keeps
            // its default.
            try {
               final FileHolder holder = (WriteTarget)tableModel.getRow(darn);
               browser.setCurrentDirectory(holder.file.getParentFile());
            } catch (Exception e) {
               // Empty
            }
         }

         browser.setDialogTitle(Messages.getString(937));
         browser.setDialogType(JFileChooser.OPEN_DIALOG);
         browser.setMultiSelectionEnabled(false);
         browser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

         // continue from the length warning reopens the dialog; cancelling leaves the loop and
         // reaches the return below it.
         while (browser.showOpenDialog(owner.owner) == JFileChooser.APPROVE_OPTION) {
            File file = browser.getSelectedFile();

            //
            // Normalize the file path (could contain '..')
            //
            try {
               // If canonicalization fails, the path as chosen is kept.
               file = file.getCanonicalFile();
            } catch (Exception e) {
               // Empty
            }

            //
            // Warn the file name is too long
            //
            final String path = file.getPath();
            // name runs from the first separator onward. For example, C:\Data\Cache gives
            // \Data\Cache, length 11. A path with no separator is used whole, and a path starting
            // with / is unchanged.
            final int idx = path.indexOf(File.separatorChar);
            final String name = (idx == -1) ? path : path.substring(idx);

            // Names of 24 or more characters prompt a choice. The first option (YES) browses
            // again, the second (NO) keeps the folder, and closing the dialog returns with no
            // change.
            if (name.length() >= 24) {

               final String[] options = new String[]{
                  Messages.getString(934), Messages.getString(933)};

               // Message arguments: the actual length, the limit 24, and the folder.
               final Object[] args = new Object[]{
                  Integer.toString(name.length()),
                  Integer.toString(24), file};

               final int result = JOptionPane.showOptionDialog(owner.owner,
                  Messages.format(935, args), Messages.getString(936),
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                  options, options[0]);

               //
               // Browse for another directory
               //
               if (result == JOptionPane.YES_OPTION) {
                  continue;
               } else if (result != JOptionPane.NO_OPTION) {
                  return;
               }
            }

            //
            // Check if the folder belongs to a favorite
            //
            boolean folder = false;
            // A folder equal to an AppConfig directory is moved from the list into the table. If
            // it is not in the list because it is already a table row, nothing moves and only the
            // refresh runs.
            for (final File fav : AppConfig.INSTANCE.allDirs) {
               if (file.equals(fav)) {
                  folder = true;
                  break;
               }
            }

            if (folder) {

               //
               // Move the selected folder from the favorite list to the
               // permanent selection list
               //
               for (int i = listModel.getSize(); i-- > 0;) {
                  final ExistingFile entry = (ExistingFile)listModel.getElementAt(i);
                  if (file.equals(entry.file)) {
                     moveToTable(i);
                     break;
                  }
               }

               break dispatch;
            } else {

               //
               // Check if the folder already belongs to the list table
               //

               for (int i = tableModel.getRowCount(); i-- > 0;) {
                  final WriteTarget row = (WriteTarget)tableModel.getRow(i);
                  if (file.equals(row.file)) {
                     folder = true;
                     break;
                  }
               }

               // The folder is already a table row, so the method returns with no change and no
               // refresh.
               if (folder) {
                  return;
               }

               //
               // Check if the folder is already in the selection list
               //
               for (int i = listModel.getSize(); i-- > 0;) {
                  final ExistingFile entry = (ExistingFile)listModel.getElementAt(i);
                  if (file.equals(entry.file)) {
                     // Moves the already listed folder instead of adding a duplicate; the return
                     // skips the shared refresh.
                     moveToTable(i);
                     return;
                  }
               }

               //
               // Add the folder to the table
               //
               final WriteTarget entry = new WriteTarget(false, file);
               tableModel.setValueAt(entry, -1, 0);

               //
               // Select the last entry in the list table
               //
               final int last = tableModel.getRowCount() - 1;
               fileTable.setRowSelectionInterval(last, last);

               try {
                  // Creates the folder on disk if needed. The result is not checked, and an
                  // exception reaches the same refresh as success.
                  file.mkdirs();
               } catch (Exception e) {
                  break dispatch;
               }

               break dispatch;
            }
         }

         // The dialog was cancelled
         return;
      }

      updateRemoveButton();
      updateAddButton();
      sizeColumn();
      owner.owner.refresh();
   }

   /**
    * Example: rows B, A (primary), C are saved as A, B, C, after which dst normalizes them.
    */
   @Override
   protected final void saveSettings(final WebAssistantSettings dst) {

      final int writable = tableModel.getRowCount();

      int idx = 0;
      final File[] temp = new File[writable];

      //
      // Save the primary writable directory
      //
      for (int i = 0; i < writable; i++) {
         final WriteTarget entry = (WriteTarget)tableModel.getRow(i);
         if (entry.writable) {
            temp[idx++] = entry.file;
            // Only the first row with writable set is taken as primary.
            break;
         }
      }

      //
      // Save the remaining writable directories
      //
      for (int i = 0; i < writable; i++) {
         final WriteTarget entry = (WriteTarget)tableModel.getRow(i);
         if (!entry.writable) {
            temp[idx++] = entry.file;
         }
      }

      dst.directories = temp;
      dst.normalizeDirectories();
   }

   @Override
   protected final void loadSettings(final WebAssistantSettings src) {
      final File[] files = src.directories;

      //
      // Add the writable directories
      //
      final int bound = files.length;
      final List data = new ArrayList(bound);
      // The first stored directory becomes the primary row. files[0] is read unconditionally, so
      // src.directories must hold at least one entry.
      data.add(new WriteTarget(true, files[0]));
      for (int i = 1; i < bound; i++) {
         data.add(new WriteTarget(false, files[i]));
      }
      tableModel.setRows(data);

      //
      // Add the favorites but exclude the ones in the writable folder table
      //
      final File[] favs = AppConfig.INSTANCE.allDirs;
      // The list is rebuilt from AppConfig directories that are not in the table.
      listModel.clear();
      for (final File fav : favs) {
         // found stays true only when fav is absent from src.directories.
         boolean found = true;
         for (final File file : files) {
            if (fav.equals(file)) {
               found = false;
               break;
            }
         }

         if (found) {
            listModel.insertSorted(toListEntry(fav));
         }
      }

      //
      // Select the first row in the directory table
      //
      fileTable.setRowSelectionInterval(0, 0);

      //
      // Select the first row in the favorites list
      //
      if (listModel.getSize() > 0) {
         fileList.setSelectedIndex(0);
      }

      // Runs after the models are filled, because the button states depend on their sizes.
      updateRemoveButton();
      updateAddButton();
      sizeColumn();
   }

   /**
    * Compares against the panel's current settings object and stores the result in italic.
    */
   @Override
   public final boolean hasChanges(final WebAssistantSettings src) {
      final WebAssistantSettings dst = ((SurfSetPanel)owner.owner).currentSurfSet;
      final boolean dirty = ArrayEquality.arraysDiffer(dst.directories, src.directories);
      this.italic = dirty;
      return dirty;
   }

   @Override
   protected final boolean isOptional() {
      return false;
   }

   /**
    * Applies message resources to the editor, labels, accessible names and the four buttons.
    */
   @Override
   public final void refreshContent() {
      labels.setEditorPaneResource(editor, 951);

      labels.setLabelResource(tableLabel, 950, 949);
      labels.setAccessibleText(fileTable, Messages.getString(950), null);

      labels.setLabelResource(listLabel, 948, 947);
      labels.setAccessibleText(fileList, Messages.getString(948), null);

      labels.setButtonResources(browseButton, 944, 943, 943);
      labels.setButtonResources(removeFromTableButton, 942, 941, 941);
      labels.setButtonResources(moveToTableButton, 940, 939, 939);
      labels.setButtonResources(removeFromListButton, 986, 938, 938);
   }

   /**
    * Also recomputes each list entry's exists flag against the current AppConfig directories, so
    * the remove button and rendering follow changes to that set.
    */
   @Override
   public final void setItalic(final boolean spec) {
      super.setItalic(spec);
      if (hasEditor()) {

         final File[] favs = AppConfig.INSTANCE.allDirs;

         final ListModel model = fileList.getModel();

         int i = model.getSize();
         while (i-- > 0) {
            final ExistingFile entry = (ExistingFile)model.getElementAt(i);
            boolean exists = false;
            for (int j = favs.length; j-- > 0;) {
               if (entry.file.equals(favs[j])) {
                  exists = true;
                  break;
               }
            }
            // exists is rewritten for every entry, not only set to true.
            entry.exists = exists;
         }

         fileList.repaint();
      }
   }

   @Override
   public final int getTextId() {
      return 953;
   }

   @Override
   public final int getTooltipId() {
      return 952;
   }

   @Override
   public final String[] getCopyParts() {
      return ColumnNames.cacheArchiveHelp;
   }
}
