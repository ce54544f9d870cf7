/*
 * Base for the per-connection request threads: it keeps the ClientSession, an
 * AssistantRequestHandler that subclasses create on first need and reuse, and the shared
 * AppConfig, and supplies two error replies. Each reply prefers a configured HTML template and
 * falls back to a generated page.
 */
package unnamed;

public abstract class RequestThread extends Thread {

	protected final ClientSession session;

	protected AssistantRequestHandler relay;

	protected static final AppConfig config = AppConfig.INSTANCE;

	RequestThread(ClientSession session) {
		super("");
		this.session = session;
	}

	/**
	 * Sends the error page that a request from a non-local client is forbidden.
	 */
	final void sendForbidden() {
		// The pending request is read first so that session.request is set for the Connection:
		// close header and the reply; failures here are ignored.
		try {
			session.readRequest();
		} catch (Exception ignored) {
		}
		try {
			session.socket.getInetAddress().getHostName(); //result not used
		} catch (Exception ignored) {
		}
		String originClient = session.socket.getInetAddress().toString();
		if (config.showStatus) session.appendDetails(new StringBuilder(100)
				.append(Messages.getString(430)).append(originClient));
		try {
			session.request.setConnection("close");
			session.sendStatusText(403,
					HtmlTemplates.accessDeniedHtml != null ?
						HtmlTemplates.accessDeniedHtml :
						HtmlPages.aboutPage(originClient));
		} catch (Exception ignored2) {
		}
	}

	/**
	 * Logs the request if enabled and sends the "not implemented" html page.
	 */
	final void sendNotImplemented() {
		if (config.showStatus) {
			Transfer transfer = (Transfer) session;
			StringBuilder logMsg = new StringBuilder(1000)
					.append(Messages.getString(1065))
					.append(Messages.getString(1064))
					.append(new StringBuilder(100)
							.append(session.request.methodName)
							.append(session.request.url)
							.append(session.request.version).toString());
			// The log line gets a label for the transfer kind, then the message, which names the
			// request's method, URL and version.
			StringBuilder sb = transfer.newLogLine(100);
			// An unmapped kind gets no label.
			switch (transfer.kind) {
			case TransferKind.BROWSER:
				sb.append(" Browser: ");
				break;
			case TransferKind.PREFETCH:
				sb.append(" Prefetch: ");
				break;
			case TransferKind.MIRROR:
				sb.append(" Mirror: ");
				break;
			default:
				break;
			}
			transfer.log.write(sb.append(logMsg).append('\n').toString());
		}
		session.sendStatusText(501,
				HtmlTemplates.notImplementedHtml != null ?
					HtmlTemplates.notImplementedHtml :
					HtmlPages.reportPage(session.request));
	}
}
