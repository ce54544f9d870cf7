package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * "Select all" of the text popup menu: selects the whole text of the focused text component.
 */
final class SelectTextAction extends TextAction
{
	SelectTextAction()
	{
		super ("select-all");
	}
	
	public final void actionPerformed (final ActionEvent e)
	{
		final JTextComponent c;
		
		if ((c=getTextComponent(e)) != null)
		{
			c.selectAll();
		}
	}
}
