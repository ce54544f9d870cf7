/*
 * Opens TLS connections with the platform's default SSLSocketFactory and completes the handshake
 * before taking the streams. handle records the proxy entry, request and settings, then calls
 * connect3 with the URL's host and port. connect3 supplies reuse and retry; the proxy entry is
 * stored but not used as the connection target here.
 */
package unnamed;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsConnection extends AbstractHttpConnection {

	private static final SocketFactory defaultSocketFactory;

	public static final int httpsProtocolId;

	static {
		defaultSocketFactory = SSLSocketFactory.getDefault();
		httpsProtocolId = Protocol.HTTPS.code;
	}

	@Override
	public final HttpResponse handle(final CacheEntry cacheEntry, final HttpRequest request, final WebAssistantSettings webAssistantSettings) {
		this.proxy = cacheEntry;
		this.request = request;
		this.settings = webAssistantSettings;
		final Url url = request.url;
		return this.connect3(url.host, url.port);
	}

	@Override
	protected final void connect2() {
		try {
			this.socket = HttpsConnection.defaultSocketFactory.createSocket(this.host, this.port);
			try {
				((SSLSocket) this.socket).startHandshake();
			} catch (Exception ex) {
				// Handshake failures become a ServerResponseException carrying only the message
				// text, which connect3 then sorts by hasNoCode.
				throw new ServerResponseException(ex.getMessage());
			}
			this.inputStream = this.socket.getInputStream();
			this.outputStream2 = this.socket.getOutputStream();
		} catch (Exception inDestroy$802105f6) {
			throw rethrow(inDestroy$802105f6);
		}
	}

	@Override
	public final boolean accepts(final int n) {
		// Selects this class for the HTTPS protocol code.
		return n == HttpsConnection.httpsProtocolId;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
