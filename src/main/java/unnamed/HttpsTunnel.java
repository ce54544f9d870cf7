/*
 * Opens an HTTPS connection by sending an HTTP CONNECT for the target host and port to the
 * endpoint named by the settings' httpsHost and httpsPort, then layering TLS over that same
 * socket. handle stores the proxy entry, request and settings, which connect2 reads, and hands the
 * URL's host and port to connect3. A non-200 answer to the CONNECT becomes a
 * ServerResponseException carrying the decoded body. On success the SSL socket and its streams are
 * kept in the inherited socket, inputStream and outputStream2 fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS Encapsulation (tunneling)
 */
public final class HttpsTunnel extends AbstractHttpConnection {

    /**
     * One factory, the platform default, is shared by all instances and used to wrap each tunnel
     * socket in TLS once the CONNECT succeeds.
     */
    private static SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    protected final void connect2() {
        try {

            final StringBuilder out=new StringBuilder(100);
            out.append ("CONNECT ").append(this.host).append(':').append(this.port).append(" HTTP/1.0\r\n");

            // Basic credentials win when both are set; with no proxy entry, or neither value, no
            // Proxy-Authorization header is sent.
            if (proxy != null) {
                if (proxy.basicAuth !=null) {
                    out.append("Proxy-Authorization:").append(proxy.basicAuth).append("\r\n");
                } else if (proxy.ntlmAuth !=null) {
                    out.append("Proxy-Authorization:").append(proxy.ntlmAuth).append("\r\n");
                }
            }
            out.append("\r\n");
            byte[] requestData;
            try {
                // Any character outside ASCII in the host or credentials is encoded as '?'.
                requestData = out.toString().getBytes(StandardCharsets.US_ASCII);
            } catch (final Exception e) {
                requestData = out.toString().getBytes();
            }


            // The socket goes to the httpsHost and httpsPort from the settings, not to the target;
            // the CONNECT line tells that endpoint where to open the tunnel.
            final Socket tunnel = new Socket(this.settings.httpsHost, this.settings.httpsPort);
            try {
            final OutputStream tunnelOut = tunnel.getOutputStream();
            tunnelOut.write(requestData);
            tunnelOut.flush();

            final InputStream tunnelIn = tunnel.getInputStream();
            final LineReader line = new LineReader(tunnelIn);

            String s = line.readLine();
            // check for null
            if (s == null) {
                throw new EOFException();
            }
            this.response = new HttpResponse(s);

            // read in all headers without concatination
            while ((s = line.readLine()) != null) {
                this.response.addHeaderLine(s);
            }

            //read in the content
            byte[] contents = null;
            int contentLength = response.getContentLength();
            // Only a positive Content-Length leads to a body read; zero or a negative value leaves
            // contents null, so any error below carries no body text.
            if (contentLength > 0) {
                try {
                    contents = readBody(tunnelIn, contentLength);
                } catch (final IOException e) {
                    throw e;
                }
            }

            final int c = this.response.statusCode;
            if (c != HttpURLConnection.HTTP_OK) {
                String values=null;
                if(contents!=null){
                    this.response.parseContentType();
                    String encoding=this.response.charset;


                    try {
                        values=encoding!=null ? new String(contents, encoding) : new String(contents,StandardCharsets.ISO_8859_1);
                    } catch(final Exception e) {
                        // An unknown charset name makes the first decode throw; the retry uses
                        // ISO-8859-1, which maps every byte to one character.
                        if (encoding != null) { //try again with non specified in case values wrong
                            try {
                                values = new String(contents, StandardCharsets.ISO_8859_1);
                            } catch (final Exception e2) {
                            }
                        }
                    }
                }

                throw new ServerResponseException(c, this.response.getReasonPhrase(), values);
            }
            } catch (final Throwable failure) {
                try {
                    // The raw socket is closed on every failure in this block, including the
                    // ServerResponseException for a non-200 status, and the error is then rethrown
                    // unchanged.
                    tunnel.close();
                } catch (final IOException ignored) {
                }
                throw failure;
            }

            //store in connection
            this.socket = socketFactory.createSocket(tunnel, this.host, this.port, true);
            // The handshake is started here so certificate or protocol errors appear during
            // connect, as a ServerResponseException with the TLS message; the SSL socket was
            // created with autoClose true, so closing it also closes the tunnel.
            try {
                ((SSLSocket) this.socket).startHandshake();
            } catch (final Exception e) {
                throw new ServerResponseException(e.getMessage());
            }

            this.inputStream = this.socket.getInputStream();
            this.outputStream2 = this.socket.getOutputStream();
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * check protocols supported by this class
     */
    @Override
    public final boolean accepts(final int type) {

        if (httpsCode == type) {
            return true;
        }

        return false;
    }

    /**
     * establish tunnel
     */
    @Override
    public final HttpResponse handle(final CacheEntry newRequest, final HttpRequest httpRequest, final WebAssistantSettings proxySettings) {
        // Set before connect3, since connect2 reads proxy and settings.
        this.proxy = newRequest;
        this.request = httpRequest;
        this.settings = proxySettings;
        final Url uri = httpRequest.url;

        return connect3(uri.host, uri.port);
    }

    /**
     * The only type code accepts returns true for: ten times the HTTPS protocol code, the same
     * value ProxyTunnel uses.
     */
    public final static int httpsCode = Protocol.HTTPS.code *10;

    // reads up to length bytes, growing the buffer only as data actually arrives
    private static byte[] readBody(final InputStream in, final int length) throws IOException {
        // Reads go in chunks of at most 8192 bytes, and the output starts at min(length, 8192)
        // bytes; for a length of 20000 the reads ask for 8192, 8192 and 3616 bytes. The loop also
        // stops at end of stream, so the result can be shorter than length.
        final byte[] buffer = new byte[8192];
        final ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        int bytesRead;
        while (remaining > 0 && (bytesRead = in.read(buffer, 0, Math.min(remaining, buffer.length))) != -1) {
            body.write(buffer, 0, bytesRead);
            remaining -= bytesRead;
        }
        return body.toByteArray();
    }

    // lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so any Throwable passes without a
        // throws clause; the method never returns, and its return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

}
