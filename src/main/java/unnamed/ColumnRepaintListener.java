/*
 * Repaints the whole session filter table, not just one cell, when a model event names column 3,
 * the session type column.
 */
package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class ColumnRepaintListener implements TableModelListener
{
  private SessionFilterPanel panel;

  ColumnRepaintListener(SessionFilterPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public final void tableChanged(TableModelEvent event)
  {
    if (event.getColumn() == 3)
    {
      this.panel.table.repaint();
    }
  }
}
