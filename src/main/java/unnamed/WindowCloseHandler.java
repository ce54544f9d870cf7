/*
 * On close, saves the window's settings, writes its requestState to search.meta in
 * SearchConfig.searchDir, and disposes the window. It then flushes and closes the log writer if
 * there is one, ignoring errors, and exits with status 130.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window close event handler to save settings and clean up before exit.
 */
final class WindowCloseHandler extends WindowAdapter {
	private IndexerFrame window;
	WindowCloseHandler(IndexerFrame w) {
		window = w;
	}
	@Override
	public final void windowClosing(final WindowEvent e) {
		window.saveSettings();

		ConfigFile cfgFile = new SearchConfig();
		cfgFile.saveFile(SearchConfig.searchDir, "search.meta", "MM3-WebAssistant Search ",
			1, window.requestState);

		window.dispose();
		if(window.logWriter != null) {
			try {
				window.logWriter.flush();
				window.logWriter.close();
			} catch(Exception x) {
			}
		}
		System.exit(130);
	}
}
