package unnamed;

final class ConnectionThread extends Thread {
	private ConnectionStep task;

	ConnectionThread(ConnectionStep task) {
		this.task = task;
	}

	/**
	 * On success, prints the address line, stores the server and advances to 24. Any Throwable is
	 * described, clears running so a retry can start again, and advances to the step's errorState().
	 */
	@Override
	public final void run() {
		try {
			AppConfig config = AppConfig.INSTANCE;
			ProxyServer server = new ProxyServer(config.proxyHost, config.proxyPort);
			server.start();
			String activationUrl = Messages.format(483, new Object[] { config.getHostPort() });
			System.out.println(activationUrl);
			this.task.session.windowMode = true;
			config.serverOptions = server;
			this.task.session.advance(24);
			return;
		} catch (Throwable e) {
			this.task.errorMessage = ExceptionFormatter.describe(e);
			this.task.running = false;
			this.task.session.advance(this.task.errorState());
			return;
		}
	}
}
