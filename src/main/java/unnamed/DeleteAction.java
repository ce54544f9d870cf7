/*
 * Deletes the selected table rows, then re-selects one row near where they were.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAction extends AbstractAction {
  private RulePanel panel;

  DeleteAction(RulePanel panel, String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    // An open editor is committed and removed first so it does not stay attached to a row about to
    // disappear.
    if (panel.table.isEditing()) {
      panel.table.getCellEditor().stopCellEditing();
      panel.table.removeEditor();
    }

    int[] selectedRows;
    if ((selectedRows = panel.table.getSelectedRows()) != null && selectedRows.length > 0) {
      panel.tableModel.removeRows(selectedRows);
      int rowCount;
      
      if ((rowCount = panel.tableModel.getRowCount()) > 0) {
        int min;
        // Takes the last selected index minus the count plus one, clamped to the new last row:
        // deleting rows 2 to 4 of 5 gives 2, then 1 after clamping.
        if ((min = selectedRows[selectedRows.length - 1] - selectedRows.length + 1) >= rowCount) {
          min = rowCount - 1;
        }
        
        final int row = min;
        panel.table.setRowSelectionInterval(row, row);
      }
    }
  }
}
