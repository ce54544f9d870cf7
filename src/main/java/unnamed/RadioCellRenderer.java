/*
 * Shows a Boolean table cell as a centered radio button whose checked state and tooltip follow the
 * value; one button is reused for every cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class RadioCellRenderer extends JRadioButton implements TableCellRenderer
{

	public RadioCellRenderer()
	{
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable
	 * , java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value
	, final boolean isSelected, final boolean hasFocus, final int row, final int col)
	{

		this.setBackground(isSelected
		? table.getSelectionBackground()
		: table.getBackground());

		// A null cell reads as false; any other value must be a Boolean.
		final boolean highlight = value == null ? false : ((Boolean) value).booleanValue();

		this.setSelected(highlight);
		// The tooltip text is looked up by message id, with one id for each state.
		this.setToolTipText(Messages.getString(highlight
		? 946
		: 945));

		return this;
	}
}
