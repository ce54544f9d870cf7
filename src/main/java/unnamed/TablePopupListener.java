/*
 * Shows the table's context menu and, before each showing, enables its four actions to match the
 * selection and whether the panel is editable.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class TablePopupListener extends MouseAdapter {
  private NewAction newAction;
  private OpenAction openAction;
  private EditAction editAction;
  private DeleteAction deleteAction;

  private JPopupMenu popupMenu;
  private RulePanel panel;
  
  TablePopupListener(RulePanel panel, NewAction newAction, OpenAction openAction, 
    EditAction editAction, DeleteAction deleteAction, JPopupMenu popupMenu) {
    super();
    this.panel = panel;
    this.newAction = newAction;
    this.openAction = openAction;
    this.editAction = editAction;
    this.deleteAction = deleteAction;
    this.popupMenu = popupMenu;
  }

  /**
   * The popup trigger is checked on both press and release because platforms differ in which event
   * reports it.
   */
  @Override
  public final void mousePressed(MouseEvent me) {
    showPopup(me);
  }

  @Override
  public final void mouseReleased(MouseEvent me) {
    showPopup(me);
  }

  private void showPopup(MouseEvent me) {
    if (me.isPopupTrigger()) {
      int selectedCount;
      
      // No selection allows only New; a single selected row allows all four; several rows allow
      // only Delete; each enabled state still requires panel.editable.
      if ((selectedCount = panel.table.getSelectedRowCount()) <= 0) {
        newAction.setEnabled(panel.editable);
        openAction.setEnabled(false);
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
      }
      else {
        if (selectedCount == 1) {
          newAction.setEnabled(panel.editable);
          openAction.setEnabled(panel.editable);
          editAction.setEnabled(panel.editable);
          deleteAction.setEnabled(panel.editable);
          // With one row selected, the column under the pointer becomes the selected column, so
          // actions that read the selected column act on the clicked cell.
          int col = panel.table.columnAtPoint(me.getPoint());
          panel.table.setColumnSelectionInterval(col, col);
        }
        else {
          newAction.setEnabled(false);
          openAction.setEnabled(false);
          editAction.setEnabled(false);
          deleteAction.setEnabled(panel.editable);
        }
      }
      
      popupMenu.show(panel.table, me.getX(), me.getY());
    }
  }
}
