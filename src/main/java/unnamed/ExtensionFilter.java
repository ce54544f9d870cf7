package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the set files of a ConfigPanel: the names ending with its extension (".mirror", ".update").
 */
final class ExtensionFilter implements FilenameFilter {
	private final ConfigPanel panel;

	ExtensionFilter(final ConfigPanel panel) {
		this.panel = panel;
	}

	@Override
	public final boolean accept(final File dir, final String name) {
		return name.endsWith(this.panel.title) && name.length() > this.panel.title.length();
	}
}
