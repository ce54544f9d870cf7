/*
 * Models an HTTP response status line and its headers, built either from a status code or by
 * parsing a received status line. The version prefix keeps its trailing space and the reason
 * phrase its leading space, so each serializer appends prefix, code and phrase directly.
 * parseContentType splits the Content-Type header into the lower-cased media type and the charset
 * fields, which contentTypeStartsWith consults. prepare fills in a default reason phrase before
 * toBytes or writeTo emits the response.
 */
package unnamed;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

public final class HttpResponse extends HttpHeaders {
    private final String versionPrefix;
    private String reasonPhrase;
    public int statusCode;
    public String contentType;
    public String charset;
    public boolean chunked;

    public HttpResponse(int statusCode) {
        versionPrefix = "HTTP/1.0 ";
        this.statusCode = statusCode;
    }

    public HttpResponse(String statusLine) {
        try {
            // Example: "HTTP/1.1 200 OK" gives versionPrefix "HTTP/1.1 ", status 200 and
            // reasonPhrase " OK"; "HTTP/1.1 200" leaves the phrase null. A line with no space
            // throws ProtocolException, and a non-numeric code throws NumberFormatException.
            int i = statusLine.indexOf(32) + 1;
            if (i != 0) {
                versionPrefix = statusLine.substring(0, i);
                String statusCodeStr;
                int end = statusLine.indexOf(32, i);
                if (end == -1) {
                    statusCodeStr = statusLine.substring(i);
                    reasonPhrase = null;
                } else {
                    statusCodeStr = statusLine.substring(i, end);
                    reasonPhrase = statusLine.substring(end);
                }
                try {
                    statusCode = Integer.parseInt(statusCodeStr);
                } catch (NumberFormatException th) {
                    throw th;
                }
            } else {
                throw new ProtocolException((String) null);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final boolean hasStatusCode(int statusCode) {
        if (this.statusCode == statusCode) {
            return true;
        }
        return false;
    }

    /**
     * Returns the parsed phrase if there is one, otherwise a default for the code with a leading
     * space; unknown codes get one fixed fallback text.
     */
    public final String getReasonPhrase() {
        String reasonPhrase = this.reasonPhrase;
        if (reasonPhrase != null) {
            return reasonPhrase;
        }
        switch (statusCode) {
            case 100:
                return " continue";
            case 200:
                return " ok";
            case 301:
                return " Moved Permanently";
            case 302:
                return " found to location";
            case 303:
                return " see other";
            case 304:
                return " Not Modified";
            case 307:
                return " temporary redirection";
            case 399:
                return " ftp ls";
            case 401:
                return " Unauthorized";
            case 403:
                return " Forbidden";
            case 404:
                return " Not Found";
            case 407:
                return " Proxy Authentication Required";
            case 417:
                return " Expectation Failed";
            case 500:
                return " Internal Server Error";
            case 501:
                return " Not Implemented";
            case 503:
                return " Service Unavailable";
            default:
                return " MM3-WebAssistant not implement";
        }
    }

    public final String getStatusLine() {
        // Holds no reason phrase, only the prefix, the code and a trailing space.
        return versionPrefix + statusCode + ' ';
    }

    public final void parseContentType() {
        Header h = find("Content-Type");
        if (h == null) {
            contentType = null;
            charset = null;
            return;
        }
        // Example: "text/html; charset=UTF-8" gives contentType "text/html" and charset "UTF-8";
        // without a ';' the whole value becomes the type and charset is null.
        String s = h.value.toString(), lp = "charset";
        int cs = s.indexOf(';');
        if (cs == -1) {
            contentType = s.toLowerCase();
            charset = null;
            return;
        }
        int eq = s.toLowerCase().indexOf(lp, cs + 1);
        if (eq != -1) {
            eq = s.indexOf('=', eq + lp.length());
        } else if (s.indexOf('=', cs) == -1) {
            eq = cs;
        }
        int end = eq == -1 ? -1 : s.indexOf(';', eq + 1);
        // The charset keeps its case; only the media type is lower-cased, and a blank charset
        // becomes null.
        charset = eq == -1 ? "" : s.substring(eq + 1, end == -1 ? s.length() : end).trim();
        if (charset.isEmpty()) {
            charset = null;
        }
        contentType = s.substring(0, cs).toLowerCase();
    }

    public final void setContentType(String contentType, String encoding) {
        this.contentType = contentType;
        this.charset = encoding;
        // A given encoding is folded into the header value as "; charset=...", while the two
        // fields keep the parts separate.
        add("Content-Type", encoding == null ? (Serializable) contentType : (Serializable) new StringBuilder(32).append(contentType).append("; charset=").append(encoding).toString());
    }

    public final boolean contentTypeStartsWith(String str) {
        String str2 = contentType;
        // Compares case-sensitively against contentType, which parseContentType lower-cases but
        // setContentType stores as given; returns false when no type is set.
        if (str2 != null && str2.startsWith(str)) {
            return true;
        }
        return false;
    }

    public final String formatDate(long timestamp) {
        return dateFormat.format(new Date(timestamp));
    }

    /** Gives the status line its standard reason phrase before the response is written out. */
    public final void prepare() {
        // Fills the phrase only when unset, so a phrase parsed from a received status line is
        // kept.
        if (reasonPhrase == null) {
            reasonPhrase = getReasonPhrase();
        }
    }

    /**
     * Returns the formatted date so the caller can reuse the same text the header holds.
     */
    public final String setLastModified(long timestamp) {
        String formattedDate = dateFormat.format(new Date(timestamp));
        add("Last-Modified", (Serializable) formattedDate);
        return formattedDate;
    }

    public final byte[] toBytes() {
        // Emits the status line, the CRLF-terminated headers and the closing blank line, encoded
        // one byte per character as ISO-8859-1.
        StringBuilder stringBuilder = new StringBuilder(1000).append(versionPrefix).append(statusCode);
        if (reasonPhrase != null) {
            stringBuilder.append(reasonPhrase);
        }
        stringBuilder.append("\r\n");
        for (Header h : (ArrayList<Header>) entries) {
            h.appendTo(stringBuilder);
        }
        stringBuilder.append("\r\n");
        try {
            return stringBuilder.toString().getBytes(StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return stringBuilder.toString().getBytes();
        }
    }

    @Override
    public final void appendTo(StringBuilder sb) {
        sb.append(versionPrefix).append(statusCode);
        String str = reasonPhrase;
        if (str != null) {
            sb.append(str);
        }
        sb.append("<br>");
        for (Header h : (ArrayList<Header>) entries) {
            h.appendHtml(sb);
        }
    }

    @Override
    public final void writeTo(OutputStream outputStream) {
        try {
            StringBuilder sb = new StringBuilder(1000).append(versionPrefix).append(statusCode);
            if (reasonPhrase != null) {
                sb.append(reasonPhrase);
            }
            sb.append("\r\n");
            for (Header h : (ArrayList<Header>) entries) {
                h.appendTo(sb);
            }
            sb.append("\r\n");
            // Writes the same bytes toBytes produces; I/O failures propagate unchecked.
            outputStream.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final String toString() {
        // Debug text: the status line ends in LF and no blank line follows the headers.
        StringBuilder sb = new StringBuilder(1000).append(versionPrefix).append(statusCode);
        if (reasonPhrase != null) {
            sb.append(reasonPhrase);
        }
        sb.append('\n');
        for (Header h : (ArrayList<Header>) entries) {
            h.appendTo(sb);
        }
        return sb.toString();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
