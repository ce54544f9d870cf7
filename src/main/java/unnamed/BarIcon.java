/*
 * Paints a 9-pixel-high icon: an optional character marker, then a 9-pixel-wide area filled
 * according to `mode`. The caller sets `mode`, the three bar heights and `marker` before each
 * paint. `mode` works as a bit set: bit 4 selects `colorB` with `barB`, bit 2 selects `colorA`
 * with `barA`, and bit 1 selects `colorC` with `barC`. A single bit fills the whole square, and
 * two or three bits draw bottom-aligned bars side by side.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The 9x9 size icon displayed with colored bars for the resource list.
 */
final class BarIcon implements Icon {
    /**
     * The image drawing mode.
     */
    int mode;

    /**
     * The chart height for the first bar.
     */
    int barB;

    /**
     * The chart height for the second bar.
     */
    int barA;

    /**
     * The chart height for the third bar.
     */
    int barC;

    private final static Color colorA = MainWindow2.pagesColor;
    private final static Color colorB = MainWindow2.bodyColor;
    private final static Color colorC = MainWindow2.headersColor;

    /**
     * A single optional character as a leading marker.
     */
    char marker = '\0';

    @Override
    public final int getIconHeight() {
        return 9;
    }

    @Override
    public final int getIconWidth() {
        // Mode 0 paints no bars, so without a marker the icon takes no width.
        if (mode == 0) {
            if (marker == '\0') {
                return 0;
            }
            return 6 + 7;
        }
        if (marker == '\0') {
            return 9;
        }
        return 9 + 6 + 9;
    }

    @Override
    public final void paintIcon(Component c, Graphics g, int x, int y) {
        // The marker's baseline sits at the icon's bottom edge, and the bars are shifted 15 pixels
        // right to follow it.
        if (marker > '\0') {
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(marker), x, y + 9);
            x += 6 + 9;
        }
        // Mode 0 and values above 7 match no case and draw nothing here.
        switch (mode) {
            case 1:
                g.setColor(colorC);
                g.fillRect(x, y, 9, 9);
                break;
            case 2:
                g.setColor(colorA);
                g.fillRect(x, y, 9, 9);
                break;
            case 3:
                g.setColor(colorA);
                // Bars grow upward from the bottom edge: a height of 5 starts at y + 4.
                g.fillRect(x, y + 9 - barA, 4, barA);
                g.setColor(colorC);
                g.fillRect(x + 4, y + 9 - barC, 4, barC);
                break;
            case 4:
                g.setColor(colorB);
                g.fillRect(x, y, 9, 9);
                break;
            case 5:
                g.setColor(colorB);
                g.fillRect(x, y + 9 - barB, 4, barB);
                g.setColor(colorC);
                g.fillRect(x + 4, y + 9 - barC, 4, barC);
                break;
            case 6:
                g.setColor(colorB);
                g.fillRect(x, y + 9 - barB, 4, barB);
                g.setColor(colorA);
                g.fillRect(x + 4, y + 9 - barA, 4, barA);
                break;
            // Three 3-pixel bars fill the full 9-pixel width, while two bars use 4 pixels each.
            case 7:
                g.setColor(colorB);
                g.fillRect(x, y + 9 - barB, 3, barB);
                g.setColor(colorA);
                g.fillRect(x + 3, y + 9 - barA, 3, barA);
                g.setColor(colorC);
                g.fillRect(x + 6, y + 9 - barC, 3, barC);
        }
    }
}
