/*
 * Content background that paints a white-to-gray diagonal gradient, or flat gray below 24 bits per
 * pixel, plus an optional rotated watermark. When not compact and inside a viewport, it takes the
 * viewport's width so its content wraps instead of scrolling sideways.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JViewport;

public final class WatermarkPanel extends JPanel {
    private final boolean compact;
    private final boolean showWatermark;
    private final boolean truecolor;
    private final Font watermarkFont = new Font("Hevetica", Font.BOLD, 40); //$NON-NLS-1$

    public WatermarkPanel(final boolean compact, final boolean showWatermark) {
        this.compact = compact;
        // The stored flag is the inverse of the argument: false shows the watermark and true hides
        // it, as GroupNode passes for groups expanded by default.
        this.showWatermark = !showWatermark;
        setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
        truecolor = getToolkit().getColorModel().getPixelSize() >= 24;
    }

    public final Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();

        if(!compact && getParent() instanceof JViewport) {
            final JViewport parent = (JViewport)getParent();
            final int width = parent.getWidth();
            int height = preferredSize.height;

            final int viewportHeight = parent.getHeight();
            Dimension minimumSize;
            // Height stays preferred unless the viewport has a nonzero height below the UI's
            // minimum height, in which case the minimum height is used.
            if((minimumSize = ui.getMinimumSize(this)) != null && viewportHeight != 0 && viewportHeight < minimumSize.height) {
                height = minimumSize.height;
            }

            preferredSize = new Dimension(width, height);
        }

        return preferredSize;
    }

    protected final void paintComponent(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if(truecolor) {
            g2d.setPaint(new GradientPaint(0, 0, Color.WHITE, width, height, ColorScheme.midGray));
        } else {
            g2d.setColor(ColorScheme.midGray);
        }

        g2d.fillRect(0, 0, width, height);

        if(showWatermark) {
            final int x = width / 2 - 100;
            g2d.setColor(Color.LIGHT_GRAY.brighter());
            g2d.setFont(watermarkFont);
            final AffineTransform transform = g2d.getTransform();
            // Rotates 45 degrees counterclockwise about the text's start point (width/2 - 100,
            // 300), so the text rises to the right. Restoring the saved transform keeps later
            // painting unrotated.
            g2d.transform(AffineTransform.getRotateInstance(-0.78539816339744828, x, 300));
            g2d.drawString("Only Professional", x, 300); //$NON-NLS-1$
            g2d.setTransform(transform);
        }
    }
}
