/*
 * Defers a Swing action to the event dispatch thread: each run queues a new ActionTask that fires
 * the action later.
 */
package unnamed;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public final class ActionInvoker implements Runnable
{
	final AbstractAction action;
		
	public ActionInvoker (final AbstractAction action)
	{
		this.action = action;
		
	}
	
	public final void run()
	{
		SwingUtilities.invokeLater (new ActionTask(this));
	}
}
