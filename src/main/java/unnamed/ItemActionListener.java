/*
 * Turns every item state change into a deferred run of the action: each event queues an
 * ItemActionTask on the event dispatch thread.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

final class ItemActionListener implements ItemListener
{
	final AbstractAction action;
	
	ItemActionListener (final AbstractAction action)
	{
		this.action = action;
	}
	
	public final void itemStateChanged (final ItemEvent e)
	{
		SwingUtilities.invokeLater (new ItemActionTask (this));
	}
}
