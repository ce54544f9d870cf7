package unnamed;

import java.util.ArrayList;

public final class SortedListModel extends ArrayListModel
{
	private final FileEntryComparator comparator;
	
	public SortedListModel(final ArrayList list, final FileEntryComparator comparator)
	{
		super(list);
		this.comparator = comparator;
	}

	/**
	 * @return -1 (nothing inserted, item already present), or the item index within sorted list
	 */
	public final int insertSorted(final ExistingFile item)
	{
		final SortedListModel list = this;
		int idx = -1, low = 0, high = list.items.size()-1;
		Object midVal;
		boolean found = false;
		// Binary search that relies on items already being sorted by the comparator. An equal
		// element stops the search, and nothing is added.
		while (low <= high)
		{
			idx = (low + high) >> 1;
			midVal = list.items.get(idx);
			final int cmp = list.comparator.compare(midVal, item);

			if (cmp < 0)
				low = idx + 1;
			else if (cmp > 0)
				high = idx - 1;
			else // cmp == 0
			{
				found = true;
				break; // key found
			}
		}
		
		if (!found)
			idx = -(low + 1); // idx == -(insertion point + 1)
		
		if (idx < 0)
		{
			// Recovers the insertion point from the negative result. For example, low 3 gives idx
			// -4 and index 3.
			final int index = -idx-1;
			list.items.add(index, item);
			list.fireIntervalAdded(index, index);
			return index;
		}
		else
		{
			// item already in table
			return -1;
		}
	}
}
