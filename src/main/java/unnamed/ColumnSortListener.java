/*
 * Header mouse listener that turns clicks into sort requests on the panel's table model: clicking
 * the current sort column flips its direction, while clicking another column makes it the sort
 * column, ascending.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ColumnSortListener extends MouseAdapter {
  private RulePanel panel;
  
  ColumnSortListener(RulePanel panel) {
    super();
    this.panel = panel;
  }

  @Override
  public final void mouseClicked(MouseEvent me) {
    final int column = panel.table.getColumnModel().getColumnIndexAtX(me.getX());
    if (panel.sortColumn == column) {
      panel.sortAscending = !panel.sortAscending;
    }
    else {
      panel.sortAscending = true;
      panel.sortColumn = column;
    }

    panel.tableModel.setRowChecked(panel.sortColumn, panel.sortAscending);
  }
}
