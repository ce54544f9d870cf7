/*
 * Backs a Swing list model with an ArrayList and reports each removal to listeners after the list
 * has changed.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ArrayListModel extends ListModelBase
{
	public ArrayList items;
	
	ArrayListModel(final ArrayList list)
	{
		items = list;
	}
	
	public final void clear()
	{
		final int len;
		// The size is read before clearing so the event can cover 0..len-1; an empty list fires
		// nothing.
		if ((len = items.size()) > 0)
		{
			items.clear();
			fireIntervalRemoved(0, len - 1);
		}
	}
	
	@Override
	public Object getElementAt(final int index)
	{
		return items.get(index);
	}
	
	@Override
	public int getSize()
	{
		return items.size();
	}
	
	public final boolean removeAt(final int index)
	{
		items.remove(index);
		fireIntervalRemoved(index, index);
		return true;
	}
}
