/*
 * AWT window centred on screen that draws a dark red banner with a logo, a title and a progress
 * line. Each step call lengthens the line and finish disposes the window. The width comes from the
 * title's measured text width, so the window and the bar scale with the font.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;

/**
 * A lightweight splash window using AWT only.
 */
public final class SplashWindow extends Window implements ProgressListener {
	private final long startTick = 0;
	private long lastTick = startTick;
	
	private static final Color brandColor = new Color(0x99, 0x00, 0x00);
	private static final Font titleFont = new Font("Arial", Font.PLAIN, 15);

	private int progress;
	private static final BasicStroke progressStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	
	private final float pixelsPerStep;
	private final int windowWidth;

	public SplashWindow() {
		// An AWT window needs an owner frame; this frame serves only as that owner.
		super(new Frame("MM3-WebAssistant"));
		
		int width; 
		try {
			// Measures the title in its font; if that fails, 76 pixels is used.
			width = getFontMetrics(titleFont).stringWidth("WebAssistant");
		}
		catch (final Exception e) {
			width = 76;
		} 
		
		// A full bar then ends at x 10+width, directly under the title's right end, because the
		// title starts at x 42. For example, a 76-pixel title gives a 108-pixel bar and a
		// 128-pixel window.
		width += 32;
		windowWidth = width + 20;
		
		// Fifteen step calls fill the bar.
		pixelsPerStep = (float)width / (float)15;

		setSize(windowWidth, 50);
		
		// center
		final Dimension screenSize = getToolkit().getScreenSize();
		
		// Centres the window using half its width and half of the fixed 50-pixel height. A
		// coordinate that would be negative on a small screen is clamped to 0.
		int x = screenSize.width / 2 - windowWidth / 2;
		int y = screenSize.height / 2 - 25;
		
		if (x < 0) 
			x = 0;
			
		if (y < 0) 
			y = 0;
		
		setLocation(x, y);
	}

	public final void finish() {
		dispose();
	}

	public final void step() {
		// There is no upper bound: after 15 steps the line is at full length, and further steps
		// extend it past the title.
		progress++;
		repaint();
	}

	/**
	 * Skips AWT's default background clearing, because paint fills the whole window itself.
	 */
	public final void update(final Graphics g) {
		paint(g);
	}
	
	public final void paint(final Graphics g) {
		final Graphics2D g2d = (Graphics2D)g;
		
		g2d.setColor(brandColor);
		g2d.fillRect(0, 0, windowWidth, 50);
		
		g2d.setColor(Color.WHITE);
		
		// Two logo shapes are stacked, with tops at y 10 and y 22.
		drawLogo(g2d, 10);
		drawLogo(g2d, 22);
			
		final int[] xPoints = {27, 33, 33, 24, 24, 31, 31, 24, 24, 30, 30, 27, 27};
		final int[] yPoints = {10, 10, 32, 32, 30, 30, 22, 22, 20, 20, 12, 12, 10};
		g2d.fillPolygon(xPoints, yPoints, xPoints.length);
		
		g2d.setFont(titleFont);
		g2d.drawString("WebAssistant", 42, 31);

		g2d.setStroke(progressStroke);
		// The bar starts at x=10 and grows by pixelsPerStep per step.
		g2d.drawLine(10, 39, (int)(pixelsPerStep * (float)progress) + 10, 39);
    }
	
	/**
	 * Fills one shape spanning x 10 to 21 and y to y+10.
	 */
	private static void drawLogo(final Graphics2D g2d, final int y) {
		final int[] xPoints = {10, 10, 12, 12, 14, 14, 16, 16, 18, 18, 21, 21, 10};
		final int[] yPoints = {y, y + 10, y + 10, y + 4, y + 4, y + 10, y + 10, y + 4, y + 4, y + 10, y + 10, y, y};
		g2d.fillPolygon(xPoints, yPoints, xPoints.length);
	}
}
