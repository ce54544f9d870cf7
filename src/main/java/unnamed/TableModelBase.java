/*
 * Keeps Swing table-model listeners and notifies them of updated, inserted, deleted or wholly
 * changed rows.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class TableModelBase implements TableModel
{
	private final ArrayList listeners = new ArrayList();
	
	@Override
	public void addTableModelListener(final TableModelListener l)
	{
		listeners.add(l);
	}
	
	@Override
	public void removeTableModelListener(final TableModelListener l)
	{
		listeners.remove(l);
	}
	
	public final void fireRowsUpdated(final int row, final int column)
	{
		// One row is reported; passing -1 as column marks every column.
		notifyListeners(new TableModelEvent(this, row, row, column));
	}
	
	protected final void fireTableDataChanged()
	{
		notifyListeners(new TableModelEvent(this));
	}
	
	protected final void fireRowsDeleted(final int firstRow, final int lastRow)
	{
		// The -1 column is the all-columns marker, so deletions and insertions always span whole
		// rows.
		notifyListeners(new TableModelEvent(this, firstRow, lastRow, -1, TableModelEvent.DELETE));
	}
	
	public final void fireRowsInserted(final int firstRow, final int lastRow)
	{
		notifyListeners(new TableModelEvent(this, firstRow, lastRow, -1, TableModelEvent.INSERT));
	}
	
	private void notifyListeners(final TableModelEvent e)
	{
		// Listeners are notified in the order they were added.
		for (final Object i : listeners)
			((TableModelListener)i).tableChanged(e);
	}
}
