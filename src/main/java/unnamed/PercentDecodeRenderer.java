package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the link-selection window's tables percent-decoded. In the URL column the
 * first startIndex characters (the path of the selected folder) are cut off.
 */
final class PercentDecodeRenderer extends DefaultTableCellRenderer {
	
	int startIndex;
	
	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		String text = value == null ? "" : TextUtils.percentDecode(value.toString());
		if (column == 0 && startIndex > 0 && startIndex < text.length()) {
			text = text.substring(startIndex);
		}
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
	
}
