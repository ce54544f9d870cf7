/*
 * Opens plain TCP connections with a connect timeout and a read timeout, then runs the exchange
 * through connectDirect without retries. When a proxy entry is given, its credentials are added to
 * the request and the socket goes to the proxy's host and port instead of the URL's.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class PlainHttpConnection extends AbstractHttpConnection {

	private final int connectTimeout;
	private final int readTimeout;

	private static int httpProtocolId = Protocol.HTTP.code;

	/**
	 * Both values are milliseconds as used by Socket.connect and setSoTimeout; 0 means wait
	 * without limit.
	 */
	public PlainHttpConnection(final int connectTimeout, final int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override
	public final HttpResponse handle(final CacheEntry proxy, final HttpRequest request, final WebAssistantSettings settings) throws IOException {
		this.proxy = proxy;
		this.request = request;
		this.settings = settings;
		final Url url = request.url;
		if (proxy != null) {
			// The request is sent to the proxy, so credentials are set on the request before it is
			// encoded.
			request.setProxyCredentials(proxy);
			return this.connectDirect(this.proxy.host, this.proxy.port);
		}
		return this.connectDirect(url.host, url.port);
	}

	@Override
	protected final void connect2() {
		try {
			(this.socket = new Socket()).connect(new InetSocketAddress(this.host, this.port), this.connectTimeout);
			// The read timeout applies to every later blocking read, including the header read in
			// readResponseHeaders.
			this.socket.setSoTimeout(this.readTimeout);
			this.inputStream = this.socket.getInputStream();
			this.outputStream2 = this.socket.getOutputStream();
		} catch (Exception inDestroy$802105f6) {
			throw rethrow(inDestroy$802105f6);
		}
	}

	@Override
	public final boolean accepts(final int n) {
		return n == PlainHttpConnection.httpProtocolId;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
