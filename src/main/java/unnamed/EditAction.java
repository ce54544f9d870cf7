/*
 * Starts an editor on the first selected cell of the panel's table; JTable declines when nothing
 * is selected and both indexes are -1.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditAction extends AbstractAction {
  private RulePanel panel;
  
  EditAction(RulePanel panel, String text) {
    super(text);
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    panel.table.editCellAt(panel.table.getSelectedRow(), panel.table.getSelectedColumn());
  }
}
