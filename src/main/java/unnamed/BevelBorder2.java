/*
 * Paints a fixed bevel frame around a component, with gray lines along the top, left and right and
 * white inner highlights plus a white outer right edge, and reports 2-pixel insets on every side.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public final class BevelBorder2 extends AbstractBorder
{
	/**
	 * @see javax.swing.border.AbstractBorder#paintBorder(java.awt.Component
	 * , java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public final void paintBorder(final Component c, final Graphics g, final int x //
	, final int y, final int width, final int height)
	{
		// Drawing uses coordinates relative to the border's origin, and the closing translate
		// undoes this so the caller's Graphics is left as it was.
		g.translate(x, y);

		g.setColor(new Color(0x80, 0x80, 0x80));
		g.drawLine(0, 0, width - 2, 0);
		g.drawLine(0, 0, 0, height);
		g.drawLine(width - 2, 0, width - 2, height);

		g.setColor(Color.WHITE);
		g.drawLine(1, height - 3, 1, 1);
		g.drawLine(1, 1, width - 3, 1);
		g.drawLine(width - 1, height - 1, width - 1, 0);

		g.translate(-x, -y);
	}

	/**
	 * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
	 */
	@Override
	public final Insets getBorderInsets(final Component c)
	{
		return new Insets(2, 2, 2, 2);
	}

	/**
	 * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component, java.awt.Insets)
	 */
	@Override
	public final Insets getBorderInsets(final Component c, final Insets insets)
	{
		// Fills the caller's Insets in place and returns it instead of allocating a new one.
		insets.bottom = insets.right = insets.top = insets.left = 2;
		return insets;
	}

	/**
	 * @see javax.swing.border.AbstractBorder#isBorderOpaque()
	 */
	@Override
	public final boolean isBorderOpaque()
	{
		return true;
	}
}
