/*
 * Selects every row of the panel's table after committing any open cell edit.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectAllAction extends AbstractAction {
  private RulePanel panel;
  
  SelectAllAction(RulePanel panel, String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    if (panel.table.isEditing()) {
      panel.table.getCellEditor().stopCellEditing();
      panel.table.removeEditor();
    }

    // An empty table gives -1 here, which setRowSelectionInterval would reject, so nothing is
    // selected then.
    final int lastIndex = panel.tableModel.getRowCount() - 1;
    if (lastIndex >= 0) {
      panel.table.setRowSelectionInterval(0, lastIndex);
    }
  }
}
