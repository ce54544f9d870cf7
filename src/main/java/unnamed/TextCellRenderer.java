/*
 * Table cell renderer that records the cell's value and background, then paints them itself: a
 * filled background and the value's text in black 12-point Verdana at the left edge. Unselected
 * rows alternate between the table background and a light gray.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class TextCellRenderer extends JComponent implements TableCellRenderer
{
	private Object value;
	private Color background;
	/**
	 * Created lazily as 500 by 16 pixels on first request; getMinimumSize and getMaximumSize
	 * return the same object, so the size is fixed.
	 */
	private Dimension preferredSize = null;
	private static final Color textColor = Color.BLACK;
	public static final Color alternateBackground = new Color(0xf5, 0xf5, 0xf5);
	private static final Font textFont = new Font("Verdana", Font.PLAIN, 12);
	/**
	 * Static and shared by all instances; the constructor replaces it, and each paint call
	 * replaces it again with the Graphics' metrics.
	 */
	public static FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(TextCellRenderer.textFont);

	public TextCellRenderer()
	{
		this.fontMetrics = this.getToolkit().getFontMetrics(textFont);
	}

	@Override
	public final Dimension getMaximumSize()
	{
		return this.getPreferredSize();
	}

	@Override
	public final Dimension getMinimumSize()
	{
		return this.getPreferredSize();
	}

	/**
	 * Returns the size desired for this component.
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public final Dimension getPreferredSize()
	{
		if (this.preferredSize == null)
		{
			this.preferredSize = new Dimension(500, 16);
		}

		return this.preferredSize;
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable
	 * , java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value
	, final boolean isSelected, final boolean hasFocus, final int row, final int col)
	{

		this.value = value;
		// Selection takes precedence; otherwise even rows use the table background and odd rows
		// the alternate color, so row 3 gets 0xf5f5f5.
		this.background = isSelected
		? table.getSelectionBackground()
		: row % 2 == 0
		? table.getBackground()
		: this.alternateBackground;

		return this;
	}

	// render text
	@Override
	public final void paint(final Graphics g)
	{

		// set the background
		g.setColor(this.background);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// set font
		g.setFont(this.textFont);
		// Drawing at the ascent puts the top of the text at the cell's top edge.
		final int top = (this.fontMetrics = g.getFontMetrics()).getAscent();

		// draw the text
		if (this.value != null)
		{
			g.setColor(this.textColor);
			g.drawString(this.value.toString(), 0, top);
		}
	}
}
