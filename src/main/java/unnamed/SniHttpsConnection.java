/*
 * Opens TLS connections through a replaceable static SSLSocketFactory and adds the proxy's
 * credentials to the request when a proxy entry is given. The exchange then runs through connect3
 * with its reuse and retry. A handshake refused with an unrecognized_name alert is tried once more
 * over a separately connected TCP socket wrapped by the factory. Other handshake failures become
 * ServerResponseException.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class SniHttpsConnection extends AbstractHttpConnection {

	/**
	 * Public and mutable: assigning another factory changes how every later connection negotiates
	 * TLS.
	 */
	public static SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	public static final int httpsProtocolId = Protocol.HTTPS.code;

	@Override
	public final HttpResponse handle(final CacheEntry cacheEntry, final HttpRequest request, final WebAssistantSettings webAssistantSettings) {
		this.proxy = cacheEntry;
		this.request = request;
		this.settings = webAssistantSettings;
		if (cacheEntry != null) {
			request.setProxyCredentials(cacheEntry);
		}
		final Url url = request.url;
		return this.connect3(url.host, url.port);
	}

	@Override
	protected final void connect2() {
		try {
			this.socket = SniHttpsConnection.sslSocketFactory.createSocket(this.host, this.port);
			// Streams are taken before the handshake, and the fallback path replaces them.
			this.outputStream2 = this.socket.getOutputStream();
			this.inputStream = this.socket.getInputStream();
			try {
				((SSLSocket) this.socket).startHandshake();
			} catch (Exception ex) {
				// Retry over a plain socket layered with an empty host name when the server rejects the SNI name.
				if ("handshake alert:  unrecognized_name".equals(ex.getMessage())) {
					final Socket socket;
					(socket = new Socket()).connect(new InetSocketAddress(this.host, this.port));
					// autoClose is true, so closing the TLS socket in close() also closes the TCP
					// socket beneath it.
					this.socket = SniHttpsConnection.sslSocketFactory.createSocket(socket, "", this.port, true);
					this.outputStream2 = this.socket.getOutputStream();
					this.inputStream = this.socket.getInputStream();
					try {
						((SSLSocket) this.socket).startHandshake();
					} catch (Exception ex2) {
						// A second handshake failure is reported like the first, by message only.
						throw new ServerResponseException(ex2.getMessage());
					}
				} else {
					throw new ServerResponseException(ex.getMessage());
				}
			}
		} catch (Exception inDestroy$802105f6) {
			throw rethrow(inDestroy$802105f6);
		}
	}

	@Override
	public final boolean accepts(final int n) {
		return n == SniHttpsConnection.httpsProtocolId;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
