/*
 * Task queued by ItemActionListener that fires the owner's action with MainWindow2.EMPTY_EVENT.
 */
package unnamed;

final class ItemActionTask implements Runnable
{
	private ItemActionListener owner;
	
	ItemActionTask (final ItemActionListener owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.action.actionPerformed (MainWindow2.EMPTY_EVENT);
	}
}
