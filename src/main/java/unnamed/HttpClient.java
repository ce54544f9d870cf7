/*
 * Plain-socket HTTP client for the port code in Protocol.HTTP: handle goes through the superclass,
 * either via a cached proxy entry or straight to the URL's host and port, and connect2 opens the
 * socket and its two streams.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

public final class HttpClient extends AbstractHttpConnection {
    public static final int httpPort;

    @Override
    public final boolean accepts(int port) {
        if (httpPort == port) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final HttpResponse handle(CacheEntry cached, HttpRequest httpRequest, WebAssistantSettings servingSettings) throws IOException {
        super.proxy = cached;
        super.request = httpRequest;
        super.settings = servingSettings;
        // A non-null entry is used as the proxy, and its credentials are set on the request before
        // connectWithAuth.
        if (cached != null) {
            httpRequest.setProxyCredentials(cached);
            return super.connectWithAuth(super.proxy);
        } else {
            Url address = httpRequest.url;
            return super.connect3(address.host, address.port);
        }
    }

    @Override
    protected final void connect2() {
        try {
            super.socket = new Socket(super.host, super.port);
            super.inputStream = super.socket.getInputStream();
            super.outputStream2 = super.socket.getOutputStream();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static {
        httpPort = Protocol.HTTP.code;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
