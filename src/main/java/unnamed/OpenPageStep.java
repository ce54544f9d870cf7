package unnamed;

/**
 * Wizard step 24, reached once the proxy is bound: opens the main window (unless it is already
 * open, as when the wizard runs from the options), starts the automatic update check when it is
 * on, and goes on as ConnectStep. A batch mode named on the command line goes to the mode page
 * (22) instead, which starts it.
 */
final class OpenPageStep extends ConnectStep {
	OpenPageStep(ScreenFlow session) {
		super(session);
	}

	@Override
	public final void execute() {
		final OptionMap params = this.session.settings;
		if (params.containsKey("indexer") || params.containsKey("update") || params.containsKey("mirror") || params.containsKey("convert")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			this.session.advance(22);
			return;
		}
		if (AppHolder.app == null) {
			// getInstance sets AppHolder.app; the components must exist before the layout.
			final MainWindow2 window = MainWindow2.getInstance();
			window.setupComponents();
			window.setWindowVisible(true);
			window.buildLayout();
			// The protocol window of the option clientServerFrame opens with the main window.
			window.toggleBrowserWindow();
			// The automatic update check (option isAutoUpdate) runs from here on.
			if (AppConfig.INSTANCE.autoUpdate) {
				new UpdateThread(AppConfig.INSTANCE.currentSite).start();
			}
		}
		super.execute();
	}
}
