/*
 * Holds a window's left, top, width and height, with Integer.MIN_VALUE marking a value that is not
 * set. The values come from the constructors, from a space-separated text in parse, or from a
 * Rectangle, and toString turns them back into that text form.
 */
package unnamed;

import java.awt.Rectangle;

/**
 * Position und Größe eines Fensters.
 */
public final class WindowBounds {

	// Position
	public int left = Integer.MIN_VALUE;
	public int top = Integer.MIN_VALUE;
	// Breite & Höhe
	public int width = Integer.MIN_VALUE;
	public int height = Integer.MIN_VALUE;

	public WindowBounds() { }

	public WindowBounds(final int key, final int xx, final int yy, final int ww) {
		set(key, xx, yy, ww);
	}

	/**
	 * parse runs after set, so any number found in the text overrides the value given to the
	 * constructor.
	 */
	public WindowBounds(final String param, final int key, final int xx, final int yy, final int ww) {
		set(key, xx, yy, ww);
		parse(param);
	}

	/**
	 * Empty pieces and pieces that fail to parse are skipped without moving ndx. Example: "10  20
	 * x 300 400" sets left 10, top 20, width 300 and height 400, and reading stops after the
	 * fourth number.
	 */
	public final void parse(String size) {
		if (size != null) {
			final String[] data = size.split(" ");
			int ndx = 0;
			for (final String element: data) {
				try {
					final String text;
					if ((text = element.trim()).isEmpty()) continue;
					final int value = Integer.parseInt(text);
					switch (ndx) {
					case 0: { left = value; break; }
					case 1: { top = value; break; }
					case 2: { width = value; break; }
					case 3: { height = value; break; }
					}
					if (++ndx == 4) break;
				} catch (final Exception ex) { }
			}
		}
	}

	public final void setFromRectangle(final Rectangle source) {
		left   = source.x;      top    = source.y;
		width  = source.width;  height = source.height;
	}

	// --- intern ---

	private void set(final int xx, final int yy, final int ww, final int hh) {
		left = xx; top = yy;
		width = ww; height = hh;
	}

	@Override
	public final String toString() {
		// Returns null while left is unset. Width and height are appended only when width is set,
		// so left 10, top 20 with no width gives "10 20".
		String data = null;
		if (left != Integer.MIN_VALUE) {
			data = left+" "+top;
			if (width != Integer.MIN_VALUE)
				data = data+" "+width+" "+height;
		}
		return data;
	}

} // class WindowBounds
