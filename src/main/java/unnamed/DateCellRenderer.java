/*
 * Wraps another list renderer so null entries draw as horizontal separators and a selected IdKey
 * entry puts a localized description of its value on the list's tooltip before the delegate
 * renders it.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

final class DateCellRenderer implements ListCellRenderer
{
	private final ListCellRenderer delegate;
	private final boolean showTooltips;
	
	DateCellRenderer (final ListCellRenderer delegate)
	{
		this.delegate = delegate;
		this.showTooltips = true;
		
	}
	
	public final Component getListCellRendererComponent (final JList l, final Object k, final int index, final boolean selected, final boolean focused)
	{
		// A null element is a separator row and never reaches the delegate.
		if (k == null)
		{
			return new JSeparator (SwingConstants.HORIZONTAL);
		}
		
		if (showTooltips)
		{
			String s;
			
			if (selected)
			{
				// Non-null elements must be IdKey or this cast throws; three values get fixed
				// messages and any other is formatted through message 1020.
				final long id = ((IdKey)k).value;
				
				final StringBuilder sb = new StringBuilder (100);
				
				if (1L == id)
				{
					sb.append (Messages.getString(1033));
				}
				else if (0L == id)
				{
					(sb) .append ("<html>")
						.append (Messages.getString(1031));
				}
				else if (290304000000L == id)
				{
					(sb) .append ("<html>")
						.append (Messages.getString(1018));
				}
				else
				{
					Messages.formatTo (sb, 1020, new Object[] { ((IdKey)k) });
				}
				
				s = sb.toString();
			}
			else
			{
				// Unselected cells clear the list's tooltip.
				s = null;
			}
			
			l.setToolTipText (s);
		}
		
		return delegate.getListCellRendererComponent (l, k, index, selected, focused);
	}
}
