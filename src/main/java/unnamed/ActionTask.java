/*
 * Task queued by ActionInvoker that fires the owner's action with MainWindow2.EMPTY_EVENT.
 */
package unnamed;

final class ActionTask implements Runnable
{
	private ActionInvoker owner;
	
	ActionTask (final ActionInvoker owner)
	{
		this.owner = owner;
		
	}
	
	public final void run()
	{
		owner.action.actionPerformed (MainWindow2.EMPTY_EVENT);
	}
}
