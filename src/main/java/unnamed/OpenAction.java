/*
 * Asks the panel to add a row filled in from the selected row, its describe() text and option,
 * together with the selected row and column.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenAction extends AbstractAction {
  private RulePanel panel;
  
  OpenAction(RulePanel panel, String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    int row;
    String content;
    int typeIndex;
    
    // Without a selection it falls back to the same null text and option 1 that NewAction passes.
    if ((row = panel.table.getSelectedRow()) == -1) {
      content = null;
      typeIndex = 1;
    }
    else {
      FilterRule rt = (FilterRule) panel.tableModel.getRow(row);
      content = rt.describe();
      typeIndex = rt.option;
    }

    final String text = content;
    final int option = typeIndex;
    final int selectedRow = row;
    final int col = panel.table.getSelectedColumn();
    panel.addRow(text, option, selectedRow, col);
  }
}
