package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ListTableModel extends TableModelBase
{
	public List rows;
	
	public ListTableModel(final ArrayList list)
	{
		rows = list;
	}
	
	/**
	 * Listeners see the old rows deleted before the new ones are inserted. A null or empty list
	 * fires nothing for its side.
	 */
	public final void setRows(final List rows)
	{
		if (this.rows != null && !this.rows.isEmpty())
			fireRowsDeleted(0, this.rows.size() - 1);
		
		this.rows = rows;
		
		if (rows != null && !rows.isEmpty())
			fireRowsInserted(0, this.rows.size() - 1);
	}
	
	public final void clear()
	{
		final int len;
		// Row events use an inclusive last index, so len rows span 0..len-1.
		if (rows != null && (len = rows.size()) > 0)
		{
			rows.clear();
			fireRowsDeleted(0, len - 1);
		}
	}
	
	public final Object getRow(final int row)
	{
		// A missing list or an out-of-range row gives null instead of throwing.
		return rows==null || row < 0 || row >= rows.size() ? null : rows.get(row);
	}
	
	@Override
	public int getRowCount()
	{
		return rows==null? 0 : rows.size();
	}

	/**
	 * With insertPref -1 the row goes to a valid index, otherwise (and for a negative index) it is appended.
	 * @return -1 (nothing inserted), or the row index within the model
	 */
	public final int insertRow(final Object row, int index, final int insertPref)
	{
		if (insertPref == -1)
		{
			if (index < 0 || index >= rows.size())
				index = -1;
			else
			{
				rows.add(index, row);
				fireRowsInserted(index, index);
				return index;
			}
		}
		
		// A non-negative index reaching here came with insertPref other than -1, so nothing is
		// inserted.
		if (index < 0)
		{
			rows.add(row);
			index = rows.size() - 1;
			fireRowsInserted(index, index);
			return index;
		}
		else
			return -1;
	}
}
