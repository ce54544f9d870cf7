/*
 * Serves a local client's connection like the tunnelling handler but without tunnels: each request
 * read in the loop goes to the assistant pages, a 501 page or session.serve(), while method 4
 * throws, which ends the loop and closes the connection. Non-local clients get the forbidden page.
 */
package unnamed;

public final class RequestHandler extends RequestThread {

	RequestHandler(ClientSession session) {
		super(session);
	}

	@Override
	public final void run() {
		if (!session.isLocalClient()) {
			sendForbidden();
		} else {
			try {do {
				session.readRequest();
				Url url = session.url;
				if (url.isDomainEmpty()) {
					if (relay == null) {
						relay = new AssistantRequestHandler(session);
					}
					relay.handleRequest(true); //must be assistant page
				} else if (session.request.hasMethod(0)) {
					sendNotImplemented();
				} else if (session.request.hasMethod(4)) {
					throw new RuntimeException("ssl header connect");
				} else if (url.port == config.proxyPort && url.isHost(config.proxyHost)) {
					if (relay == null) {
						relay = new AssistantRequestHandler(session);
					}
					relay.handleRequest(false);
				} else {
					session.serve();
				}
			} while (session.isReady());} catch (Exception skip) {}
		}
		session.closeConnection();
	}
}
