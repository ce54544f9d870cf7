/*
 * Border that draws a black line along the top edge and an etched gray-over-white pair along the
 * bottom, and restores the caller's graphics color afterwards.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public final class TopSeparatorBorder extends AbstractBorder {
	private static final Color shadowColor = new Color(128, 128, 128);

	@Override
	public final void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
		Color previousColor = graphics.getColor();
		graphics.setColor(Color.BLACK);
		int separatorY = y;
		graphics.drawLine(x, separatorY, x + width - 1, separatorY);
		int separatorTopY = y + height - 2;
		graphics.setColor(shadowColor);
		graphics.drawLine(x, separatorTopY, x + width - 1, separatorTopY);
		int separatorBottomY = y + height - 1;
		graphics.setColor(Color.WHITE);
		graphics.drawLine(x, separatorBottomY, x + width - 1, separatorBottomY);
		graphics.setColor(previousColor);
	}

	/**
	 * One top pixel and two bottom pixels match the painted lines.
	 */
	@Override
	public final Insets getBorderInsets(Component component) {
		return new Insets(1, 0, 2, 0);
	}

	@Override
	public final Insets getBorderInsets(Component component, Insets insets) {
		insets.top = 1;
		insets.left = 0;
		insets.bottom = 2;
		insets.right = 0;
		return insets;
	}
}
