/*
 * On the event thread, passes the context's logName and the window's output text to
 * BrowserLauncher.open.
 */
package unnamed;

final class DeferredTask implements Runnable {
	private DeferredActionListener mainWindow;

	DeferredTask(final DeferredActionListener s_MainWindow) {
		mainWindow = s_MainWindow;
	}

	@Override
	public final void run() {
		BrowserLauncher.open(ProfileSettings.context.logName, mainWindow.mainWindow.getOutputText());
	}
}
