/*
 * Renders boolean table cells as a centred check box, reusing this one component for every cell.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * <p>TableCellRenderer for boolean values.</p>
 * 
 */
public final class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {
	
	/**
	 * <p>Constructor.</p>
	 */
	public CheckBoxCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	/** {@inheritDoc} */
	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// The background follows the table's selection colours so the box blends with the rest of
		// its row.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// A null value shows as unchecked; any other value must be a Boolean.
		setSelected(value != null && ((Boolean) value).booleanValue());
		// The accessible text comes from column 1 of the same row, so the table needs at least two
		// columns.
		SwingHelper.INSTANCE.setAccessibleText((JComponent) this, table.getValueAt(row, 1).toString(), (String) null);
		return this;
	}
}
