/*
 * Three shared AWT colors: two grays and a pale blue.
 */
package unnamed;

import java.awt.Color;

public interface ColorScheme {
	Color lightGray = new Color(240, 240, 240);
	Color midGray = new Color(220, 220, 220);
	Color paleBlue = new Color(197, 197, 221);
}
