/*
 * Opens an HTTPS connection through the proxy described by the CacheEntry by sending a CONNECT for
 * the target host and port to proxy.host and proxy.port, with a Proxy-Authorization header taken
 * from the entry's Basic value, or else its NTLM value. A 407 answer is handled by scanning the
 * Proxy-Authenticate headers: an NTLM challenge is answered on the same socket with a second
 * CONNECT carrying a type-3 message, and a renewed Basic or NTLM demand ends in AuthException. Any
 * other non-200 status becomes a ServerResponseException. On 200, TLS is layered over the socket
 * and its streams are stored. handle fills proxy, request and settings before calling connect3.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import javax.net.ssl.SSLSocket;

/**
 * Tunnels an HTTPS connection through an HTTP proxy with CONNECT, answering Basic and NTLM proxy authentication
 */
public final class ProxyTunnel extends AbstractHttpConnection {

    @Override
    protected final void connect2() {
        // Declared outside the try so the catch below can close it; it stays null when the failure
        // comes before the socket is opened.
        Socket tunnel = null;
        try {


            final StringBuilder out=new StringBuilder(200);
            // Besides the request line, a Host header naming the target is sent, and the
            // Keep-Alive header asks the proxy to keep the connection open, which the NTLM retry
            // below relies on since it reuses this socket.
            out.append ("CONNECT ").append(this.host).append(':').append(this.port).append(" HTTP/1.0\r\nHost:").append(this.host).append(':').append(this.port).append ("\r\n");


            if (proxy != null) {
                if (proxy.basicAuth !=null) {
                    out.append("Proxy-Authorization:").append(proxy.basicAuth).append("\r\n");
                } else if (proxy.ntlmAuth !=null) {
                    out.append("Proxy-Authorization:").append(proxy.ntlmAuth).append("\r\n");
                }
            }
            out.append("Proxy-Connection:Keep-Alive\r\n\r\n");
            byte[] requestData;
            try {
                requestData = out.toString().getBytes(StandardCharsets.US_ASCII);
            } catch (final Exception e) {
                requestData = out.toString().getBytes();
            }

            // The socket goes to the proxy itself; only the CONNECT line names the target.
            tunnel = new Socket(proxy.host, proxy.port);

            final OutputStream tunnelOut = tunnel.getOutputStream();
            tunnelOut.write(requestData);
            tunnelOut.flush();

            final InputStream tunnelIn = tunnel.getInputStream();
            final LineReader line = new LineReader(tunnelIn);

            String block = line.readLine();

            // check for null
            if (block == null) {
                throw new EOFException();
            }

            this.response= new HttpResponse(block);

            // read in all headers without concatination
            while ((block = line.readLine()) != null) {
                this.response.addHeaderLine(block);
            }

            // The body is read only for a positive Content-Length and is kept in the body field;
            // otherwise that field is reset to null.
            int contentLength = this.response.getContentLength();
            //read in the content
            if (contentLength > 0) {
                try {
                    this.body = readBody(tunnelIn, contentLength);
                } catch (final IOException e) {
                    throw e;
                }
            } else {
                this.body = null;
            }

            final int c = this.response.statusCode;

            boolean offeredBasic = false;

            // 407 is Proxy Authentication Required; the headers list the schemes the proxy
            // accepts.
            if (407 == c) {
                //look for authentication schemes offered by proxy
                Collection<Header> values = this.response.findAll(("Proxy-Authenticate"));
                // Basic credentials were already sent in the first CONNECT when present, so a
                // Basic offer here means they were refused; that is only recorded now and acted on
                // after the NTLM attempt.
                if (this.proxy.basicAuth != null) {
                    for (final Header next : values) {
                        final Serializable type = next.value;
                        if (type instanceof String) {
                            if (((String) type).startsWith("Basic")) {
                                offeredBasic = true;
                            }
                        }
                    }
                }
                if (this.proxy.ntlmAuth != null) { //check we have credentials
                    for (final Header next : values) {
                        final Serializable type = next.value;
                        if (type instanceof String) {
                            // The trailing space matches only headers carrying challenge data
                            // after the scheme name, which buildNtlmType3 receives as the whole
                            // header value; each such header triggers its own retry.
                            if (((String) type).startsWith("NTLM ")) {

                                final StringBuilder newBlock=new StringBuilder();
                                // The retry repeats the request line and Host header of the first
                                // CONNECT, but with a Proxy-Authorization value built from this
                                // challenge.
                                newBlock.append ("CONNECT ").append(this.host).append(':').append(this.port).append(" HTTP/1.0\r\n"+

                                        "Host:").append(this.host).append(':').append(this.port).append ("\r\n");


                                // The challenge is answered with the NTLM type-3 message.
                                newBlock.append("Proxy-Authorization:").append(this.proxy.buildNtlmType3(((String) type))).append("\r\n");

                                newBlock.append("Proxy-Connection:Keep-Alive\r\n\r\n");
                                tunnelOut.write(newBlock.toString().getBytes());
                                tunnelOut.flush();

                                // The proxy's answer to the retry is read from the same input
                                // stream, replacing response and body.
                                final LineReader line2 = new LineReader(tunnelIn);

                                String block2 = line2.readLine();

                                // check for null
                                if (block2 == null) {
                                    throw new EOFException();
                                }

                                this.response= new HttpResponse(block2);

                                // read in all headers without concatination
                                while ((block2 = line2.readLine()) != null) {
                                    this.response.addHeaderLine(block2);
                                }

                                contentLength = this.response.getContentLength();
                                //read in the content
                                if (contentLength > 0) {
                                    try {
                                        this.body = readBody(tunnelIn, contentLength);
                                    } catch (final Exception e) {
                                        throw e;
                                    }
                                } else {
                                    this.body = null;
                                }

                                //proxy still asks for NTLM
                                if (this.response.hasStatusCode(HttpURLConnection.HTTP_PROXY_AUTH)) {
                                    // Here "NTLM" has no trailing space, so a bare NTLM offer also
                                    // counts as a renewed demand, meaning the type-3 answer was
                                    // rejected.
                                    values = this.response.findAll(("Proxy-Authenticate"));
                                    for (final Header next2 : values) {
                                        final Serializable type2 = next2.value;
                                        if (type2 instanceof String) {
                                            if (((String) type2).startsWith("NTLM")) {
                                                throw new AuthException("NTML");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // This check runs after the NTLM attempt, so a refused Basic login ends here with
                // AuthException regardless of the retry's outcome.
                if (offeredBasic) {
                    throw new AuthException("Basic");
                }
                // response is now the latest answer, from the NTLM retry if one was sent; anything
                // but 200 fails without body text.
                if (!this.response.hasStatusCode(HttpURLConnection.HTTP_OK)) {
                    throw new ServerResponseException(this.response.statusCode, this.response.getReasonPhrase(), null);
                }
            } else if (HttpURLConnection.HTTP_OK != c) {

                // The body is decoded as ISO-8859-1, one character per byte, and attached to the
                // error; it stays null when no body was read.
                String data = null;
                if (this.body != null) {
                    try {
                        data = new String(this.body, StandardCharsets.ISO_8859_1);
                    } catch (final Exception e) {
                    }
                }

                throw new ServerResponseException(c, this.response.getReasonPhrase(), data);
            }

            // The shared factory from SniHttpsConnection wraps the tunnel with the target host and
            // port; autoClose true makes closing the SSL socket close the tunnel too.
            this.socket = SniHttpsConnection.sslSocketFactory.createSocket(tunnel, this.host, this.port, true);

            this.outputStream2 = this.socket.getOutputStream();
            this.inputStream = this.socket.getInputStream();

            // A failed handshake is reported as a ServerResponseException with the TLS message and
            // then reaches the catch below, which closes the tunnel.
            try {
                ((SSLSocket) this.socket).startHandshake();
            } catch (final Exception e) {
                throw new ServerResponseException(e.getMessage());
            }
        } catch (final Throwable thrown) {
            // Every failure after the socket is opened closes it, including AuthException and
            // ServerResponseException thrown above.
            if (tunnel != null) {
                try {
                    tunnel.close();
                } catch (final IOException e) {
                }
            }
            // Rethrows the original Throwable unchanged in type, even a checked one, although
            // connect2 declares none.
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
        this.proxy = newRequest;
        this.request = httpRequest;
        this.settings = proxySettings;
        // The proxy entry is also handed to the request through setProxyCredentials before the
        // tunnel is built.
        httpRequest.setProxyCredentials(newRequest);

        final Url uri = httpRequest.url;

        return connect3(uri.host, uri.port);
    }

    /**
     * Holds the body of the latest CONNECT response, or null when it had no positive
     * Content-Length.
     */
    byte[] body;

    /**
     * Same type code as in HttpsTunnel, so both classes accept the same requests.
     */
    public final static int httpsCode = Protocol.HTTPS.code *10;

    // reads up to length bytes, growing the buffer only as data actually arrives
    private static byte[] readBody(final InputStream in, final int length) throws IOException {
        // Reads in chunks of at most 8192 bytes and stops early at end of stream, so the result
        // can be shorter than length; for 10000 the reads ask for 8192 and then 1808 bytes.
        final byte[] buffer = new byte[8192];
        final ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        int bytesRead;
        while (remaining > 0 && (bytesRead = in.read(buffer, 0, Math.min(remaining, buffer.length))) != -1) {
            data.write(buffer, 0, bytesRead);
            remaining -= bytesRead;
        }
        return data.toByteArray();
    }

    // lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
