/*
 * Asks the panel to add a row with no text and option 1, passing the first selected row and
 * column, each -1 when nothing is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NewAction extends AbstractAction {
  private RulePanel panel;
  
  NewAction(RulePanel panel, String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    final int selectedRow = panel.table.getSelectedRow();

    final int row = selectedRow;
    final int col = panel.table.getSelectedColumn();
    panel.addRow(null, 1, row, col);
  }
}
