/*
 * Runnable that sets the folder and level combos and the search, help and start buttons of one
 * window to a single fixed enabled flag.
 */
package unnamed;

final class ButtonEnabler implements Runnable {
	private boolean enabled;
	private IndexerFrame window;
	ButtonEnabler(IndexerFrame w, boolean b) {
		window = w;
		enabled=b;
	}
	@Override
	public final void run() {
		window.folderCombo.setEnabled(enabled);
		window.levelCombo.setEnabled(enabled);
		window.searchButton.setEnabled(enabled);
		window.helpButton.setEnabled(enabled);
		window.startButton.setEnabled(enabled);
	}
}
