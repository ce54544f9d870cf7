/*
 * Base for protocol clients that fetch a response and can save it to a file. openFileStream opens
 * the file and may wrap it in gzip, the body is written through that stream, and writeHeaders then
 * appends a trailer with selected headers, the status code and the raw request before closing the
 * file. The unwrapped file stream is held in outputStream between these calls. discardFile closes
 * it, closes the connection and deletes the file. download runs the open, write and trailer
 * sequence using writeBody.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public abstract class TransferClient extends ResponseSource {
    Socket socket;
    protected String host;
    protected int port;
    /**
     * Unwrapped file stream from openFileStream; the trailer is written here rather than through
     * gzip, and the field is nulled once the stream is closed.
     */
    private OutputStream outputStream;
    protected WebAssistantSettings settings;

    public abstract HttpResponse handle(CacheEntry cached, HttpRequest httpRequest, WebAssistantSettings servingSettings) throws IOException;

    protected abstract void connect2();

    public abstract boolean accepts(int protocol);

    public abstract void disconnect();

    protected final OutputStream openFileStream(File file) {
        try {
            this.outputStream = Files.newOutputStream(file.toPath());
            OutputStream targetStream = this.outputStream;
            // Text bodies are gzipped only when trackHistory is set; the chunked flag tells
            // writeHeaders that gzip was used.
            if (this.settings.trackHistory && this.response.contentTypeStartsWith("text/")) {
                this.response.chunked = true;
                targetStream = new GZIPOutputStream(targetStream);
            }

            return targetStream;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Appends the response headers and the raw request after the body in the file.
    final void writeHeaders(OutputStream bodyStream) {
        int method;
        try {
            // The gzip stream is finished first so the compressed body is complete before the
            // uncompressed trailer follows it.
            if (this.response.chunked) {
                ((GZIPOutputStream) bodyStream).finish();
                bodyStream.flush();
            }

            OutputStream headerStream = this.outputStream;
            HttpResponse current = this.response;
            method = super.request.method;
            // The trailer opens with HTML and block comment markers, lists each present header as
            // a Name:value line, and ends with the status code followed directly by the raw
            // request bytes.
            StringBuilder headerBuilder = new StringBuilder(150).append("<!--\n/*\n\n");
            String value;
            if ((value = current.getValue("Allow")) != null) {
                headerBuilder.append("Allow:").append(value).append('\n');
            }

            if ((value = current.getValue("Access-Control-Allow-Origin")) != null) {
                headerBuilder.append("Access-Control-Allow-Origin:").append(value).append('\n');
            }

            if ((value = current.getValue("Access-Control-Allow-Methods")) != null) {
                headerBuilder.append("Access-Control-Allow-Methods:").append(value).append('\n');
            }

            if ((value = current.getValue("Access-Control-Allow-Headers")) != null) {
                headerBuilder.append("Access-Control-Allow-Headers:").append(value).append('\n');
            }

            if ((value = current.getValue("Access-Control-Allow-Credentials")) != null) {
                headerBuilder.append("Access-Control-Allow-Credentials:").append(value).append('\n');
            }

            if ((value = current.getValue("Content-Disposition")) != null) {
                headerBuilder.append("Content-Disposition:").append(value).append('\n');
            }

            if ((value = current.getValue("Last-Modified")) != null) {
                headerBuilder.append("Last-Modified:").append(value).append('\n');
            }

            if (current.contentType != null) {
                headerBuilder.append("Content-Type:").append(current.contentType);
                if (current.charset != null) {
                    headerBuilder.append("; charset=").append(current.charset);
                }

                headerBuilder.append('\n');
            }

            if (current.chunked) {
                headerBuilder.append("Content-Encoding:gzip\n");
                int length;
                // Content-Length is written only for gzipped bodies and only when positive.
                if ((length = current.getContentLength()) > 0) {
                    headerBuilder.append("Content-Length:").append(length).append('\n');
                }
            }

            headerBuilder.append(current.statusCode);
            headerStream.write(headerBuilder.toString().getBytes(StandardCharsets.ISO_8859_1));
            this.outputStream.write(super.request.toRawBytes());
            this.outputStream.flush();
            this.outputStream.close();
            this.outputStream = null;
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    final void discardFile(File file) {
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (Exception e) {
                ;
            }

            try {
                this.outputStream.close();
            } catch (Exception e) {
                ;
            }

            this.outputStream = null;
        }

        // close is the subclass's connection shutdown; the file is deleted after its stream has
        // been closed.
        this.close();
        file.delete();
    }

    public abstract EncodedText readToBuffer(File file);

    public final void download(File targetFile) {
        try {
            OutputStream out = openFileStream(targetFile);
            Throwable primary = null;

            try {
                // writeHeaders closes the file stream itself. The finally block closes out again,
                // and a close failure after an earlier error is attached as suppressed.
                this.writeBody(out);
                this.writeHeaders(out);
            } catch (Throwable e) {
                primary = e;
                throw e;
            } finally {
                if (out != null) {
                    if (primary != null) {
                        try {
                            out.close();
                        } catch (Throwable suppressed) {
                            primary.addSuppressed(suppressed);
                        }
                    } else {
                        out.close();
                    }
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    public abstract void transfer(OutputStream out, File targetFile, boolean hold) throws IOException;

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
