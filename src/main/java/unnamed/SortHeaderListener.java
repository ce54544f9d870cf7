/*
 * Handles clicks on the sort table header, keeping the owning panel's sort column and direction
 * and passing both to its model.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

final class SortHeaderListener extends MouseAdapter
{
  private StyleTablePanel owner;

  SortHeaderListener(final StyleTablePanel parent)
  {
    owner = parent;
  }

  @Override
  public final void mouseClicked(final MouseEvent evt)
  {
    final TableColumnModel columns = owner.sortTable.getColumnModel();
    final int column = columns.getColumnIndexAtX(evt.getX());

    // Clicking the same column again flips the direction, and a new column starts ascending:
    // column 2 clicked twice gives ascending, then descending.
    if (owner.sortColumn == column) {
      owner.sortAscending = !owner.sortAscending;
    }
    else {
      owner.sortAscending = true;
      owner.sortColumn = column;
    }

    owner.sortableModel.setRowChecked(owner.sortColumn, owner.sortAscending);
  }
}
