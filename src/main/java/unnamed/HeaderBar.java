/*
 * Paints a 40-pixel title band. On displays of 24 bits per pixel or more it uses a diagonal
 * gradient; otherwise it uses a flat gray fill. Both styles get a two-line lower edge, an optional
 * dark rule on the top row when topLine is set, and the title in black. setTitle stores the text
 * and repaints.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public final class HeaderBar extends JComponent {
    private final boolean truecolor;
    private String title;
    public boolean topLine = false;
    private final Font titleFont = new Font("Hevetica", Font.BOLD, 16); //$NON-NLS-1$

    HeaderBar() {
        setPreferredSize(new Dimension(200, 40));
        // Decided once at construction from the default toolkit's color model pixel size.
        truecolor = getToolkit().getColorModel().getPixelSize() >= 24;
    }

    public final void setTitle(final String title) {
        this.title = title;
        repaint();
    }

    public final void paintComponent(final Graphics g) {
        final int width = super.getWidth();
        final Graphics2D g2d = (Graphics2D)g;
        if(truecolor) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The gradient runs from white at (0,40), the bottom-left corner, to RGB 236,233,216
            // at (width,0), the top-right corner.
            g2d.setPaint(new GradientPaint(0.0F, 40F, Color.WHITE, width, 0.0F, new Color(236, 233, 216)));
            g2d.fillRect(0, 0, width, 40);
            if(topLine) {
                g2d.setPaint(new GradientPaint(0.0F, 0.0F, new Color(0, 0, 0), width, 0.0F, new Color(236, 233, 216).darker()));
                g.drawLine(0, 0, width, 0);
            }
            g2d.setPaint(new GradientPaint(0.0F, 0.0F, new Color(236, 233, 216), width, 0.0F, new Color(236, 233, 216).darker()));
            // Row 38 gets a darker line and row 39 a white one, forming the lower edge inside the
            // 40-pixel fill.
            g.drawLine(0, 38, width, 38);
            g.setColor(Color.WHITE);
            g.drawLine(0, 39, width, 39);
        } else {
            g.setColor(new Color(204, 204, 204));
            g.fillRect(0, 0, width, 40);
            if(topLine) {
                g.setColor(Color.BLACK);
                g.drawLine(0, 0, width, 0);
            }
            g.setColor(Color.GRAY);
            g.drawLine(0, 38, width, 38);
            g.setColor(Color.WHITE);
            g.drawLine(0, 39, width, 39);
        }

        if(title != null) {
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(titleFont);
            g.setColor(Color.BLACK);
            // Drawn at x=10 with its baseline at y=25 of the band; a null title draws no text.
            g.drawString(title, 10, 25);
        }
    }
}
