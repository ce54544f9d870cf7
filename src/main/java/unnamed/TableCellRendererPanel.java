package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * One shared component renders both columns of the range table and paints the IpRange of the
 * current row.
 */
public final class TableCellRendererPanel extends JComponent implements TableCellRenderer {
	private IpRange row;
	private Color background;
	private int column;
	private Dimension size;
	private static final Font labelFont = new Font("Verdana", Font.PLAIN, 12);

	static {
		Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
	}

	TableCellRendererPanel() {
		getToolkit().getFontMetrics(labelFont);
	}

	public final Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public final Dimension getMinimumSize() {
		return this.getPreferredSize();
	}

	public final Dimension getPreferredSize() {
		if (size == null) {
			// Fixed at 500 by 16, and the minimum and maximum sizes return this same size.
			size = new Dimension(500, 16);
		}

		return size;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int rowIndex, final int column) {
		// The row's IpRange is taken from model column 0, whichever column is being drawn.
		this.row = (IpRange) table.getModel().getValueAt(rowIndex, 0);
		// Unselected even rows use the table background and odd rows use the alternate color, so
		// row 3 gets alternateBackground.
		background = !isSelected ? (rowIndex % 2 == 0 ? table.getBackground() : TextCellRenderer.alternateBackground)
				: table.getSelectionBackground();
		this.column = column;
		return this;
	}

	@Override
	public final void paint(Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(labelFont);
		g.setColor(Color.BLACK);
		int ascent = g.getFontMetrics().getAscent();
		// Column 0 draws the start address and any other column the end address, with the baseline
		// one ascent below the top.
		g.drawString(this.column == 0 ? row.startAddressText() : row.endAddressText(), 0, ascent);
	}
}
