/*
 * Keeps a list of Swing list-data listeners and sends them added, removed or changed events for an
 * inclusive index range.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class ListModelBase implements ListModel
{
	/**
	 * Listeners are called in registration order; one added twice is called twice, and removal
	 * drops only its first occurrence.
	 */
	private final ArrayList listeners = new ArrayList();
	
	@Override
	public void addListDataListener(final ListDataListener l)
	{
		listeners.add(l);
	}
	
	@Override
	public void removeListDataListener(final ListDataListener l)
	{
		listeners.remove(l);
	}
	
	protected final void fireContentsChanged(final int index0, final int index1)
	{
		if (listeners.isEmpty()) return;

		final ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
		
		// Looping over an array copy lets a listener add or remove listeners during its callback
		// without disturbing this loop.
		for (final Object i : listeners.toArray())
			((ListDataListener)i).contentsChanged(e);
	}
	
	protected final void fireIntervalAdded(final int index0, final int index1)
	{
		if (listeners.isEmpty()) return;
		
		final ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1);
		
		for (final Object i : listeners.toArray())
			((ListDataListener)i).intervalAdded(e);
	}
	
	protected final void fireIntervalRemoved(final int index0, final int index1)
	{
		if (listeners.isEmpty()) return;
		
		final ListDataEvent e = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index0, index1);

		for (final Object i : listeners.toArray())
			((ListDataListener)i).intervalRemoved(e);
	}
}
