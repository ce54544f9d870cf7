/*
 * Text action that deletes the selected range of the text component the event targets, or of the
 * focused one.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

final class DeleteSelectionAction extends TextAction
{
	DeleteSelectionAction()
	{
		super ("selection-delete");
	}
	
	public final void actionPerformed (final ActionEvent e)
	{
		final JTextComponent c;
		
		if ((c=getTextComponent(e)) != null)
		{
			final int start = c.getSelectionStart();
			final int end = c.getSelectionEnd();
			
			// min and abs give a valid range whichever end the selection started from; with no
			// selection the length is zero, so nothing is removed.
			final int min = Math.min (start, end);
			
			final int length = Math.abs (end-start);
			
			if (min>=0)
			{
				try
				{
					c.getDocument().remove (min, length);
				}
				catch (BadLocationException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
}
