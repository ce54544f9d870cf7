/*
 * Combo box over a ComboSelectionModel whose tooltip shows the label message labelId plus a
 * description of the selected IdKey, using the same message texts as DateCellRenderer.
 */
package unnamed;

import javax.swing.JComboBox;

public final class DateComboBox extends JComboBox
{
	private final int labelId;
	private final boolean showTooltips;
	
	public DateComboBox (final ComboSelectionModel model, final int labelId)
	{
		super (model);
		
		this.labelId = labelId;
		
		this.showTooltips = true;
		
		// Wraps the look-and-feel renderer so null items render as separators.
		setRenderer (new DateCellRenderer (getRenderer()));
	}
	
	public final void setSelectedItem (final Object item)
	{
		super.setSelectedItem (item);
		
		String s=null;
		long id;
		StringBuilder sb;
		
		if (showTooltips)
		{
			s = Messages.getString (labelId);
			
			// With no selection the tooltip is only the plain label text, without HTML.
			if (item != null)
			{
				id = ((IdKey)item).value;
				
				(sb=new StringBuilder (100)) .append ("<html>") .append (s) .append ("<br>");
				
				if (id == 1L)
				{
					sb.append (Messages.getString(1033));
				}
				else if (id == 0L)
				{
					sb.append (Messages.getString(1031));
				}
				else if (id == 290304000000L)
				{
					sb.append (Messages.getString(1018));
				}
				else
				{
					sb.append (Messages.format(1020, new Object[] { ((IdKey)item) }));
				}
				
				s = sb.toString();
			}
		}
		
		setToolTipText (s);
	}
}
