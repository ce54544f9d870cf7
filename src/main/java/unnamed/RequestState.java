/*
 * Mutable holder: redirect limit 2, cached flag, a file and an error bounds.
 */
package unnamed;

import java.io.File;

public final class RequestState {
	public int maxRedirects = 2;
	public boolean cached = false;

	public File file;
	public WindowBounds error = null;
}
