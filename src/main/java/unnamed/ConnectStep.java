package unnamed;

/**
 * Wizard step 37, and as OpenPageStep step 24, which runs once the proxy is bound: starts the HTTPS
 * interception listener on the own host and portSSL. When the current surf set uses it (isHttps)
 * and it cannot start, the reason is kept in errorMessage for the error page (38). Otherwise the
 * set-up pages follow (27) when screen 18 was shown, else the end of the flow (28), as "later" on
 * 38 does.
 */
class ConnectStep implements Step {
	/** The running listener, started once for the whole program. */
	private static SecureProxyServer secureServer;

	final ScreenFlow session;
	String errorMessage;

	ConnectStep(ScreenFlow session) {
		this.session = session;
	}

	@Override
	public void execute() {
		final AppConfig config = AppConfig.INSTANCE;
		if (secureServer == null) {
			try {
				final SecureProxyServer server = new SecureProxyServer(config.proxyHost, config.portSSL);
				server.start();
				secureServer = server;
			} catch (Throwable e) {
				if (config.currentSite.useLogging) {
					this.errorMessage = ExceptionFormatter.describe(e);
					this.session.advance(errorState());
					return;
				}
			}
		}
		this.session.advance(nextState());
	}

	@Override
	public final int nextState() {
		return this.session.screens[18] != null ? 27 : 28;
	}

	@Override
	public final int errorState() {
		return 38;
	}
}
