/*
 * Border that draws a two-pixel etched line along the bottom edge of a component, a gray line
 * above a white one, and restores the caller's graphics color afterwards.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public final class BottomSeparatorBorder extends AbstractBorder {
	private static final Color shadowColor = new Color(128, 128, 128);

	@Override
	public final void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
		Color previousColor = graphics.getColor();
		int separatorTopY = height - 2;
		graphics.setColor(shadowColor);
		graphics.drawLine(x, separatorTopY, width - 1, separatorTopY);
		int separatorBottomY = height - 1;
		graphics.setColor(Color.WHITE);
		graphics.drawLine(x, separatorBottomY, width - 1, separatorBottomY);
		graphics.setColor(previousColor);
	}

	/**
	 * The two bottom inset pixels match the two painted lines, so content is not drawn over them.
	 */
	@Override
	public final Insets getBorderInsets(Component component) {
		return new Insets(0, 0, 2, 0);
	}

	@Override
	public final Insets getBorderInsets(Component component, Insets insets) {
		insets.top = 0;
		insets.left = 0;
		insets.bottom = 2;
		insets.right = 0;
		return insets;
	}
}
