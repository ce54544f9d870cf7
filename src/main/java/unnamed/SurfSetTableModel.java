/*
 * Table model over WriteTarget rows with an editable Boolean "Write" column and a read-only path
 * column. Checking a row moves the single writable mark to it and refreshes the owning dialog;
 * setValueAt with an out-of-range row appends the value as a new row.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public final class SurfSetTableModel extends ListTableModel
{
	private final TreeDialog surfSets;

	/**
	 * @param list the rows
	 * @param dialog refreshed when the writable row changes
	 */
	public SurfSetTableModel(final ArrayList list, final TreeDialog dialog)
	{
		super(list);

		this.surfSets = dialog;
	}

	@Override
	public final int getColumnCount()
	{
		return 2;
	}

	@Override
	public final Class getColumnClass(final int col)
	{

		switch (col)
		{
			case 0:
				return Boolean.class;
			case 1:
				return String.class;
			default:
				throw new RuntimeException((String) null);
		}
	}

	@Override
	public final String getColumnName(final int col)
	{

		switch (col)
		{
			case 0:
				return "Write";
			case 1:
				return "Path";
			default:
				throw new RuntimeException((String) null);
		}
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public final boolean isCellEditable(final int row, final int col)
	{

		if (col == 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public final Object getValueAt(final int row, final int col)
	{

		// A null row list or an out-of-range row raises a RuntimeException instead of returning a
		// blank value.
		if (super.rows != null && row >= 0 && row < super.rows.size())
		{
			final WriteTarget holder = (WriteTarget) super.rows.get(row);
			if (col == 0)
			{
				return holder.writable;
			}

			return holder.toString();
		}

		throw new RuntimeException((String) null);
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public final void setValueAt(final Object value, final int row, final int col)
	{

		if (row >= 0 && row < super.rows.size())
		{
			final WriteTarget holder = (WriteTarget) super.rows.get(row);

			// A false value changes nothing, so a row loses the writable mark only when another
			// row is checked.
			if (col == 0)
			{
				// only 1 can be writable at a time
				if (((Boolean) value).booleanValue())
				{
					// Walks from the last row down, clears only the first writable row it finds,
					// then stops.
					for (int index = super.rows.size(); index-- > 0;)
					{
						final WriteTarget lastHolder;
						if ((lastHolder = (WriteTarget) super.rows.get(index)).writable)
						{
							lastHolder.writable = false;
							this.fireRowsUpdated(index, 0);
							break;
						}
					}

					holder.writable = true;
					// The dialog is refreshed only when a row becomes writable.
					this.surfSets.refresh();
				}
			}
			else
			{
				((FileHolder) holder).file = (File) value;
			}

			this.fireRowsUpdated(row, col);

			return;
		}

		// An out-of-range row, such as -1 or rows.size(), appends value at the end as a new
		// WriteTarget row.
		super.rows.add((WriteTarget) value);
		this.fireRowsInserted(super.rows.size() - 1, super.rows.size() - 1);
	}

	/**
	 * Removes the data at the specified row from the list.
	 * @param row index of the row to remove
	 */
	public final void removeRow(final int row)
	{

		super.rows.remove(row);
		this.fireRowsDeleted(row, row);
	}
}
