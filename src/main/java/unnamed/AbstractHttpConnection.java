/*
 * Runs one HTTP exchange over a socket that subclasses open in connect2: it writes the request,
 * reads the status line and headers into response, then streams, buffers or caches the body. The
 * three connect methods close the open socket first unless host, port and the previous response's
 * keep-alive all match. prepareHeaders runs once per final response and sets the shared fields is,
 * cis, chunked, contentLength and contentEncoding. writeBody, transfer, readBody and readToBuffer
 * consume those fields, so a body read must follow a header read on the same response. Bodies with
 * gzip or Brotli encoding are decoded and passed on with chunked framing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

import org.brotli.dec.BrotliInputStream;

public abstract class AbstractHttpConnection extends TransferClient {

    /**
     * Proxy entry stored by the subclasses' handle; connectWithAuth builds the NTLM type-3 value
     * from it.
     */
    CacheEntry proxy = null;

    /**
     * Zero-size chunk followed by an empty trailer, which ends a chunked body.
     */
    private static final byte[] endChunk = "0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

    private static final byte[] crlf = new byte[]{'\r', '\n'};

    /**
     * Raw socket streams set by connect2 and nulled by close; a null socket is what makes the
     * connect methods call connect2 again.
     */
    protected OutputStream outputStream2;
    protected InputStream inputStream;
    /**
     * Body stream: the raw input, wrapped in ChunkedInputStream when chunked, and later wrapped
     * again in a decompressor if the body is encoded.
     */
    private InputStream is;
    /**
     * Kept apart from is so trailers can still be read after the body has been drained through any
     * decompressor.
     */
    private ChunkedInputStream cis;
    private int contentEncoding = ContentEncoding.IDENTITY;
    private boolean chunked = false;
    /**
     * -1 means the length is unknown and the body is read until end of stream; 0 means there is no
     * body.
     */
    private int contentLength = -1;

    /**
     * Connects with one retry per stage: the connect, the request write and the header read each
     * get one more attempt on a fresh socket before the error propagates. Checked exceptions
     * escape through rethrow without a throws clause.
     */
    protected final HttpResponse connect3(String host, int i) {
        try {
            // response here is the previous exchange's response, which decides whether an open
            // socket may be reused.
            if (socket != null && (i != this.port || !host.equals(this.host) || !response.isKeepAlive())) {
                this.close();
            }
            this.host = host;
            this.port = i;
            try {
                if (socket == null) {
                    this.connect2();
                }
            } catch (Exception e) {
                // Authentication failures are never retried.
                if (e instanceof AuthException) {
                    throw e;
                } else if (e instanceof ServerResponseException) {
                    // A server error that carries a code returns whatever response currently holds
                    // instead of throwing; one without a code closes the socket and fails.
                    if (!((ServerResponseException) e).hasNoCode()) {
                        return response;
                    }
                    this.close();
                    throw e;
                } else {
                    // Any other failure gets a single further connect attempt; only an IOException
                    // from it closes the socket.
                    try {
                        this.connect2();
                    } catch (Exception e1) {
                        if (e1 instanceof IOException) {
                            this.close();
                        }
                        throw e1;
                    }
                }
            }
            try {
                this.writeRequest();
            } catch (Exception e) {
                // A failed write is retried once on a new connection; the socket is closed first
                // so connect2 starts clean.
                this.close();
                try {
                    this.connect2();
                    this.writeRequest();
                } catch (Exception e1) {
                    if (e1 instanceof IOException) {
                        this.close();
                    }
                    throw e1;
                }
            }
            try {
                this.readResponseHeaders();
            } catch (Exception e) {
                // A failed header read redoes connect, write and read once; a second failure of
                // any type closes the socket.
                this.close();
                try {
                    this.connect2();
                    this.writeRequest();
                    this.readResponseHeaders();
                } catch (Exception e1) {
                    this.close();
                    throw e1;
                }
            }
            return response;
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Single attempt with proxy authentication handling and no retries. On a 407 it inspects
     * Proxy-Authenticate: with NTLM credentials it needs both a server challenge starting with
     * "NTLM " and a request Proxy-Authorization starting with "NTLM ", answers with a type-3 value
     * on the same socket and returns, or throws AuthException. The Basic check runs only when no
     * NTLM credentials exist, because the NTLM branch ends in a return or a throw.
     */
    final HttpResponse connectWithAuth(CacheEntry entry) throws IOException {
        if (socket != null && (entry.port != port || !entry.host.equals(host) || !response.isKeepAlive())) {
            this.close();
        }
        this.host = entry.host;
        this.port = entry.port;
        boolean b2;
        if (socket == null) {
            this.connect2();
        }
        this.writeRequest();
        this.readResponseHeaders();
        if (this.response.hasStatusCode(407)) {
            final Collection<Header> collection = this.response.findAll("Proxy-Authenticate");
            b2 = false;
            // b2 becomes true when Basic credentials exist and any challenge starts with "Basic".
            if (entry.basicAuth != null) {
                for (final Header h : collection) {
                    if (!(h.value instanceof String) || !((String) h.value).startsWith("Basic")) {
                        continue;
                    }
                    b2 = true;
                }
            }
            if (entry.ntlmAuth != null) {
                for (final Header h2 : collection) {
                    if (!(h2.value instanceof String) || !((String) h2.value).startsWith("NTLM ")) {
                        continue;
                    }
                    final String s = (String) h2.value;
                    for (final Header h3 : this.request.findAll("Proxy-Authorization")) {
                        if (!(h3.value instanceof String) || !((String) h3.value).startsWith("NTLM ")) {
                            continue;
                        }
                        this.readDecodedBody(); // the 407 body is read before the request is sent again
                        // The request header is replaced in place, so the resent request carries
                        // the answer built from this challenge s.
                        h3.value = this.proxy.buildNtlmType3(s);
                        this.writeRequest();
                        this.readResponseHeaders();
                        // A second 407 that still offers NTLM means the answer was refused; any
                        // other status, including a 407 without an NTLM challenge, is returned.
                        if (this.response.hasStatusCode(407)) {
                            for (final Header h4 : this.response.findAll("Proxy-Authenticate")) {
                                if (!(h4.value instanceof String) || !((String) h4.value).startsWith("NTLM")) {
                                    continue;
                                }
                                throw new AuthException("NTML");
                            }
                        }
                        return this.response;
                    }
                }
                // Reached when NTLM credentials exist but no challenge and request header pair
                // matched.
                throw new AuthException("NTML");
            }
            if (b2) {
                throw new AuthException("Basic");
            }
        }
        return this.response;
    }

    /**
     * Single attempt with no retries, used by PlainHttpConnection for both direct and proxied
     * requests. IOExceptions close the socket before propagating; other exceptions propagate
     * without closing.
     */
    final HttpResponse connectDirect(final String host, final int port) throws IOException {
        if (socket != null && (port != this.port || !host.equals(this.host) || !response.isKeepAlive())) {
            this.close();
        }
        this.host = host;
        this.port = port;
        try {
            if (socket == null) {
                this.connect2();
            }
        } catch (Exception ex) {
            if (!(ex instanceof IOException)) {
                throw ex;
            }
            this.close();
            // A ServerResponseException for which hasNoCode() is false returns the current
            // response instead of throwing.
            if (ex instanceof ServerResponseException) {
                if (((ServerResponseException) ex).hasNoCode()) {
                    throw ex;
                }
                return response;
            } else {
                throw ex;
            }
        }
        try {
            this.writeRequest();
        } catch (Exception ex3) {
            if (ex3 instanceof IOException) {
                this.close();
            }
            throw ex3;
        }
        try {
            this.readResponseHeaders();
        } catch (Exception ex5) {
            if (ex5 instanceof IOException) {
                this.close();
            }
            throw ex5;
        }
        return response;
    }

    private void writeRequest() {
        try {
            // The whole request is encoded and written in one call, then flushed so the server
            // sees it before the header read blocks.
            outputStream2.write(this.request.toEncodedBytes());
            outputStream2.flush();
        } catch (Exception inDestroy$802105f6) {
            throw rethrow(inDestroy$802105f6);
        }
    }

    /**
     * Reads the status line and header lines with a fresh LineReader over inputStream, stopping
     * when readLine returns null.
     */
    private void readResponseHeaders() {
        try {
            final LineReader lineReader;
            String line2;
            if ((line2 = (lineReader = new LineReader(inputStream)).readLine()) == null) {
                // No status line at all means the connection ended before any response.
                throw new ProtocolException();
            }
            response = new HttpResponse(line2);
            String line;
            while (true) {
                line = lineReader.readLine();
                if (line == null) {
                    break;
                }
                response.addHeaderLine(line);
            }
            // An interim 100 response is followed by the real one.
            if (response.hasStatusCode(100)) {
                this.readResponseHeaders();
                return;
            }
            // Reached only for the final, non-100 response, so stream and encoding state is set up
            // exactly once per exchange.
            this.prepareHeaders();
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    private void prepareHeaders() {
        // A response without Last-Modified takes its Date value.
        if (this.response.getValue("Last-Modified") == null && this.response.getValue("Date") != null) {
            this.response.add("Last-Modified", this.response.getValue("Date"));
        }
        // Starts from the raw stream so wrappers from a previous response on a reused socket are
        // dropped.
        this.is = this.inputStream;
        // Cookies are recorded in CookieStore only when settings.useRetries is set; otherwise
        // Set-Cookie headers are stripped from the response.
        if (!settings.useRetries) {
            this.response.removeAll("Set-Cookie");
        } else if (CookieStore.instance != null) {
            CookieStore.instance.addCookiesFrom(this.request.url, this.response.findAll("Set-Cookie"));
        }
        if (this.response.hasValue("Transfer-Encoding", "chunked")) {
            this.cis = new ChunkedInputStream(this.is);
            this.is = this.cis;
            this.chunked = true;
        } else {
            this.cis = null;
            this.chunked = false;
        }
        final int statusCode = this.response.statusCode;
        // 301, 303 and 307 are all reported as 302; other statuses, 308 among them, pass through.
        if (301 == statusCode || 303 == statusCode || 307 == statusCode) {
            this.response.statusCode = 302;
        }
        this.contentLength = this.response.getContentLength();
        final String value = this.response.getValue("Content-Encoding");
        // Only the exact values "gzip" and "br" select a decoder; any other value, including a
        // list such as "gzip, br", is treated as identity and passed through undecoded.
        if ("gzip".equals(value)) {
            this.contentEncoding = ContentEncoding.GZIP;
        } else if ("br".equals(value)) {
            this.contentEncoding = ContentEncoding.BROTLI;
        } else {
            this.contentEncoding = ContentEncoding.IDENTITY;
        }
        // Compressed bodies are passed on decoded, so they are sent chunked.
        if (this.contentEncoding != ContentEncoding.IDENTITY) {
            // These headers described the encoded bytes; the decoded body has a different length
            // and form.
            this.response.removeAll("Content-Length");
            this.response.removeAll("Content-Encoding");
            this.response.removeAll("ETag");
            if (!this.chunked) {
                this.response.set("Transfer-Encoding", "chunked");
                this.chunked = true;
            }
        }
        // These headers are removed before the response is passed on.
        this.response.removeAll("Alternate-Protocol");
        this.response.removeAll("Alt-Svc");
        this.response.removeAll("Public-Key-Pins");
        this.response.parseContentType();
    }

    @Override
    protected final void writeBody(final OutputStream outputStream) {
        try {
            if (this.contentEncoding != ContentEncoding.IDENTITY || this.chunked) {
                int n = 0;
                try {
                    // A positive length in this branch is accepted only with compression; an
                    // identity body with a length here throws.
                    if (this.contentLength > 0) {
                        if (this.contentEncoding == ContentEncoding.IDENTITY) {
                            throw new RuntimeException("no compress");
                        }
                        // The compressed body is read fully into memory, then decoded from that
                        // array.
                        final byte[] array2 = this.readUpTo(this.contentLength);
                        InputStream input;
                        if (this.contentEncoding == ContentEncoding.GZIP) {
                            input = new GZIPInputStream(new ByteArrayInputStream(array2));
                        } else {
                            input = new BrotliInputStream(new ByteArrayInputStream(array2));
                        }
                        final byte[] array3 = new byte[16368];
                        n = 0;
                        int read2;
                        while ((read2 = input.read(array3, 0, array3.length)) != -1) {
                            n += read2;
                            // Each decoded read becomes one chunk: hex size, CRLF, data, CRLF; a
                            // full 16368-byte buffer gives the size line "3ff0", and a 300-byte
                            // read gives "12c".
                            outputStream.write((Integer.toHexString(read2) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                            outputStream.write(array3, 0, read2);
                            outputStream.write(AbstractHttpConnection.crlf, 0, 2);
                        }
                        input.close();
                        outputStream.write(AbstractHttpConnection.endChunk);
                    } else {
                        // With an unknown length the decoder reads straight from is (itself
                        // chunk-decoded when chunked) until end of stream; a zero length writes
                        // only the terminator.
                        if (this.contentLength != 0) {
                            if (this.contentEncoding == ContentEncoding.GZIP) {
                                this.is = new GZIPInputStream(this.is);
                            } else if (this.contentEncoding == ContentEncoding.BROTLI) {
                                this.is = new BrotliInputStream(this.is);
                            }
                            final byte[] array4 = new byte[16368];
                            int read3;
                            while ((read3 = this.is.read(array4, 0, array4.length)) != -1) {
                                n += read3;
                                outputStream.write((Integer.toHexString(read3) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                                outputStream.write(array4, 0, read3);
                                outputStream.write(AbstractHttpConnection.crlf, 0, 2);
                            }
                        }
                        outputStream.write(AbstractHttpConnection.endChunk);
                    }
                    outputStream.flush();
                    // The content length becomes the decoded byte count, known only after the
                    // whole body is sent.
                    this.response.setContentLength(n);
                    if (this.cis != null) {
                        // Trailers follow the last chunk, so they can be read only after the body
                        // is drained.
                        this.cis.readTrailers(this.response);
                    }
                } catch (IOException ex2) {
                    this.close();
                    throw ex2;
                }
            } else {
                try {
                    final byte[] array5 = new byte[16368];
                    int max = 0;
                    if (this.contentLength > 0) {
                        int read4;
                        // With a known length, reading stops once the count reaches contentLength
                        // or the stream ends.
                        while (max < this.contentLength && (read4 = this.is.read(array5, 0, array5.length)) != -1) {
                            max += read4;
                            outputStream.write(array5, 0, read4);
                        }
                    } else if (this.contentLength != 0) {
                        int read5;
                        while ((read5 = this.is.read(array5, 0, array5.length)) != -1) {
                            max += read5;
                            outputStream.write(array5, 0, read5);
                        }
                        // An unknown length is filled in from the bytes actually copied; a zero
                        // length copies nothing.
                        this.response.setContentLength(max);
                    }
                    outputStream.flush();
                } catch (Exception ex) {
                    this.close();
                    throw ex;
                }
            }
        } catch (Exception inDestroy$802105f6) {
            throw rethrow(inDestroy$802105f6);
        }
    }

    @Override
    public final void transfer(final OutputStream outputStream, final File file, final boolean discardOnFailure) throws IOException {
        if (this.contentEncoding != ContentEncoding.IDENTITY || this.chunked) {
            final OutputStream fileStream;
            try {
                fileStream = this.openFileStream(file);
            } catch (Exception ex9) {
                if (!(ex9 instanceof IOException)) {
                    throw ex9;
                }
                this.writeBody(outputStream);
                return;
            }
            try {
                int i = 0;
                if (this.contentLength > 0) {
                    if (this.contentEncoding == ContentEncoding.IDENTITY) {
                        throw new RuntimeException("no compress");
                    }
                    final byte[] array2 = this.readUpTo(this.contentLength);
                    InputStream input;
                    if (this.contentEncoding == ContentEncoding.GZIP) {
                        input = new GZIPInputStream(new ByteArrayInputStream(array2));
                    } else {
                        input = new BrotliInputStream(new ByteArrayInputStream(array2));
                    }
                    final byte[] array3 = new byte[16368];
                    i = 0;
                    int read2;
                    while ((read2 = input.read(array3, 0, array3.length)) != -1) {
                        i += read2;
                        try {
                            outputStream.write((Integer.toHexString(read2) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                            outputStream.write(array3, 0, read2);
                            outputStream.write(AbstractHttpConnection.crlf, 0, 2);
                        } catch (Exception ex) {
                            // A failed client write stops the transfer and discards the file when
                            // discardOnFailure is set; otherwise it is ignored and reading
                            // continues so the file still receives the whole body.
                            if (discardOnFailure) {
                                input.close();
                                this.discardFile(file);
                                return;
                            }
                        }
                        try {
                            // File write errors are ignored so the client transfer is never
                            // interrupted by the cache.
                            fileStream.write(array3, 0, read2);
                        } catch (Exception ex2) {}
                    }
                    input.close();
                    try {
                        outputStream.write(AbstractHttpConnection.endChunk);
                    } catch (Exception ex3) {}
                } else {
                    i = 0;
                    if (this.contentLength != 0) {
                        if (this.contentEncoding == ContentEncoding.GZIP) {
                            this.is = new GZIPInputStream(this.is);
                        } else if (this.contentEncoding == ContentEncoding.BROTLI) {
                            this.is = new BrotliInputStream(this.is);
                        }
                        final byte[] array4 = new byte[16368];
                        int read3;
                        while ((read3 = this.is.read(array4, 0, array4.length)) != -1) {
                            i += read3;
                            try {
                                outputStream.write((Integer.toHexString(read3) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                                outputStream.write(array4, 0, read3);
                                outputStream.write(AbstractHttpConnection.crlf, 0, 2);
                            } catch (Exception ex4) {
                                if (discardOnFailure) {
                                    this.discardFile(file);
                                    return;
                                }
                            }
                            try {
                                fileStream.write(array4, 0, read3);
                            } catch (Exception ex5) {}
                        }
                    }
                    try {
                        outputStream.write(AbstractHttpConnection.endChunk);
                    } catch (Exception ex6) {}
                }
                // Headers go to the file after the body, once trailers and chunk state have been
                // handled on the socket side.
                this.writeHeaders(fileStream);
                outputStream.flush();
                if (this.cis != null) {
                    this.cis.readTrailers(this.response);
                }
                this.response.setContentLength(i);
            } catch (Exception ex7) {
                this.close();
                throw ex7;
            }
        } else {
            try {
                final OutputStream fileStream;
                try {
                    fileStream = this.openFileStream(file);
                } catch (Exception ex8) {
                    if (!(ex8 instanceof IOException)) {
                        throw ex8;
                    }
                    this.writeBody(outputStream);
                    return;
                }
                final byte[] array5 = new byte[16368];
                int j = 0;
                if (this.contentLength > 0) {
                    int read4;
                    // Same length rule as writeBody: stop at contentLength or end of stream.
                    while (j < this.contentLength && (read4 = this.is.read(array5, 0, array5.length)) != -1) {
                        j += read4;
                        try {
                            outputStream.write(array5, 0, read4);
                        } catch (Exception ex10) {
                            if (discardOnFailure) {
                                this.discardFile(file);
                                return;
                            }
                        }
                        try {
                            fileStream.write(array5, 0, read4);
                        } catch (Exception ex11) {}
                    }
                } else if (this.contentLength != 0) {
                    int read5;
                    while ((read5 = this.is.read(array5, 0, array5.length)) != -1) {
                        j += read5;
                        try {
                            outputStream.write(array5, 0, read5);
                        } catch (Exception ex12) {
                            if (discardOnFailure) {
                                this.discardFile(file);
                                return;
                            }
                        }
                        try {
                            fileStream.write(array5, 0, read5);
                        } catch (Exception ex13) {}
                    }
                    this.response.setContentLength(j);
                }
                this.writeHeaders(fileStream);
                outputStream.flush();
            } catch (IOException ex14) {
                this.close();
                throw ex14;
            }
        }
    }

    // Reads at most length bytes, growing the buffer only as data arrives.
    private byte[] readUpTo(final int length) throws IOException {
        final byte[] chunk = new byte[16368];
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        int read;
        // Each read is capped by what remains, so no bytes past length are consumed; a length of
        // 20000 reads 16368 and then at most 3632. A stream that ends early yields a shorter
        // array, and a length of 0 or less yields an empty one.
        while (remaining > 0 && (read = this.is.read(chunk, 0, Math.min(remaining, chunk.length))) != -1) {
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        return buffer.toByteArray();
    }

    @Override
    public final EncodedText readBody() {
        // The decoded body is paired with the charset that parseContentType found on the response.
        return new EncodedText(this.readDecodedBody(), this.response.charset);
    }

    @Override
    public final EncodedText readToBuffer(final File file) {
        final byte[] array = this.readDecodedBody();
        try {
            final OutputStream fileStream;
            if ((fileStream = this.openFileStream(file)) != null) {
                Throwable t2 = null;
                // The stream is closed in both outcomes; a close failure after a write failure is
                // attached as suppressed.
                try {
                    fileStream.write(array);
                    this.writeHeaders(fileStream);
                } catch (Throwable t) {
                    t2 = t;
                    throw t;
                } finally {
                    if (fileStream != null) {
                        if (t2 != null) {
                            try {
                                fileStream.close();
                            } catch (Throwable t3) {
                                t2.addSuppressed(t3);
                            }
                        } else {
                            fileStream.close();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return new EncodedText(array, this.response.charset);
    }

    /**
     * Reads the whole body into memory and decodes it by contentEncoding through buffer. The
     * response's content length is updated to the decoded size, except for an empty body. An
     * IOException closes the socket before propagating.
     */
    private byte[] readDecodedBody() {
        try {
            byte[] array2;
            if (this.contentLength > 0) {
                final byte[] readFully = this.buffer.readFully(this.is, this.contentLength);
                array2 = this.buffer.decompress(this.contentEncoding, readFully);
                this.response.setContentLength(array2.length);
            } else if (this.contentLength == 0) {
                // A zero length yields an empty array and leaves the length header as it was.
                array2 = new byte[0];
            } else {
                final byte[] readToEnd = this.buffer.readToEnd(this.is);
                array2 = this.buffer.decompress(this.contentEncoding, readToEnd);
                this.response.setContentLength(array2.length);
            }
            if (this.cis != null) {
                this.cis.readTrailers(this.response);
            }
            return array2;
        } catch (Exception ex2) {
            if (ex2 instanceof IOException) {
                this.close();
            }
            throw rethrow(ex2);
        }
    }

    @Override
    public final void disconnect() {
        if (this.response != null) {
            this.response.setConnection("close");
            this.response.removeAll("Keep-Alive");
            this.response.removeAll("Content-Length");
            // A chunked body is passed on chunked (writeBody), so its header stays.
            if (!this.chunked) {
                this.response.removeAll("Transfer-Encoding");
            }
        }
    }

    @Override
    public final void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
            inputStream = null;
        }
        if (outputStream2 != null) {
            try {
                outputStream2.close();
            } catch (Exception ex2) {
            }
            outputStream2 = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex3) {
            }
            socket = null;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
