/*
 * Panel that paints its own background: a diagonal white-to-grey gradient on displays with at
 * least 24 bits per pixel, otherwise a flat grey fill, plus a resize-grip pattern of short
 * diagonal lines in the bottom-right corner. Both constructors only choose the layout manager;
 * painting is the same for both.
 */
package unnamed;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Fill panel with gradient. */
public final class GradientPanel3 extends JPanel {
	
	/** Whether gradient paint is supported. */
	private final boolean hasTrueColor = getToolkit().getColorModel().getPixelSize() >= 24;
	
	/** Gradient end color, or fill color without gradient. */
	private static final Color BORDER_COLOR = new Color(0xCC, 0xCC, 0xCC);
	
    // Constructors
    /** @param layout Layout manager. */
    GradientPanel3(final FormLayout layout) {
        super(layout);
    }
    
	/**
	 * <p>Constructor.</p>
	 */
	public GradientPanel3() {
		super(new BorderLayout());
	}
	
	/** Paints the gradient background and a resize grip. */
	@Override protected final void paintComponent(final Graphics gfx) {
		final int width = getWidth();
		final int height = getHeight();
		
		final Graphics2D gfx2d = (Graphics2D) gfx;
		gfx2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// hasTrueColor is computed once per panel from the toolkit's colour model; below 24 bits
		// per pixel the plain end colour replaces the gradient.
		if (this.hasTrueColor) {
			// The gradient runs from white at the top-left corner to 0xCCCCCC at the bottom-right
			// corner.
			gfx2d.setPaint(new GradientPaint(0, 0, Color.WHITE, width, height, BORDER_COLOR));
		} else {
			gfx2d.setColor(BORDER_COLOR);
		}
		// This fill covers the whole component and is the only background painted.
		gfx2d.fillRect(0, 0, width, height);
		
		// Grip lines run from the bottom edge to the right edge at 45 degrees; the white lines at
		// offsets 13, 9 and 5 act as highlights.
		gfx.setColor(Color.WHITE);
		gfx.drawLine(width -13, height, width, height -13);
		gfx.drawLine(width -9, height, width, height -9);
		gfx.drawLine(width -5, height, width, height -5);
		
		// Dark grey pairs at offsets 12/11, 8/7 and 4/3 sit just inside each highlight, forming
		// three ridges; for a 200x100 panel the outermost dark line goes from (188,100) to
		// (200,88).
		gfx.setColor(Color.DARK_GRAY);
		gfx.drawLine(width -12, height, width, height -12);
		gfx.drawLine(width -11, height, width, height -11);
		gfx.drawLine(width -8, height, width, height -8);
		gfx.drawLine(width -7, height, width, height -7);
		gfx.drawLine(width -4, height, width, height -4);
		gfx.drawLine(width -3, height, width, height -3);
	}
}
