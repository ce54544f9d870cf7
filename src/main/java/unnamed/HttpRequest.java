/*
 * Models an HTTP request: the method as a numeric code and as a name with a trailing space, the
 * URL with any body stored on it, a version with a leading space, and headers from HttpHeaders. A
 * request is filled by the two-argument constructor or by parsing a request line through
 * findValue. Headers are then added, and one of several serializers renders it. The spacing lets
 * methodName + url + version concatenate straight into a request line. setProxyCredentials
 * switches rendering to the absolute URL.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class HttpRequest extends HttpHeaders {
    public String version;
    /**
     * Codes: 1 GET, 2 POST, 3 HEAD, 4 CONNECT, 5 OPTIONS, 0 any other parsed method.
     */
    public int method = 1;
    public String methodName = "GET ";
    public Url url;
    private boolean absoluteForm = false;

    public HttpRequest() {
    }

    public HttpRequest(int method, Url url) {
        this.method = method;
        this.url = url;
        version = " HTTP/1.0";
        // Codes outside 1-4 leave methodName at its previous value, which is "GET " for a new
        // instance.
        switch (this.method) {
            case 1:
                methodName = "GET ";
                break;
            case 2:
                methodName = "POST ";
                break;
            case 3:
                methodName = "HEAD ";
                break;
            case 4:
                methodName = "CONNECT ";
        }
    }

    public final Url findValue(String str) throws IOException {
        url = new Url(parseRequestLine(str));
        return url;
    }

    /**
     * Example: "GET /a HTTP/1.1" sets methodName "GET " and version " HTTP/1.1" and returns "/a".
     * With only one space, as in "GET /a", the version defaults to " HTTP/1.0". With no space an
     * IOException is thrown.
     */
    public String parseRequestLine(String str) throws IOException {
        int i = str.indexOf(' ');
        if (i != -1) {
            // Keeps the trailing space and upper-cases the name so the switch matches regardless
            // of case.
            methodName = str.substring(0, i + 1).toUpperCase();
            switch (methodName) {
                case "GET ":
                    method = 1;
                    break;
                case "POST ":
                    method = 2;
                    break;
                case "HEAD ":
                    method = 3;
                    break;
                case "CONNECT ":
                    method = 4;
                    break;
                case "OPTIONS ":
                    method = 5;
                    break;
                default:
                    method = 0;
            }
            int j = str.lastIndexOf(' ');
            if (i == j) {
                version = " HTTP/1.0";
                return str.substring(i + 1);
            }
            version = str.substring(j);
            return str.substring(i + 1, j);
        }
        throw new IOException((String) null);
    }

    public final boolean hasMethod(int value) {
        if (method == value) {
            return true;
        }
        return false;
    }

    /**
     * Stores the body on the URL; the flag decides whether Content-Length is set from its length.
     */
    public final void setBody(byte[] data, boolean b) {
        url.postData = data;
        if (b) {
            setContentLength(data.length);
        }
    }

    public final void setProxyCredentials(CacheEntry credentials) {
        // Set even when no credentials are present, so later renderings put the full URL in the
        // request line.
        absoluteForm = true;
        if (!((credentials.basicAuth == null && credentials.ntlmAuth == null))) {
            removeAll("Proxy-Authorization");
            if (credentials.basicAuth != null) {
                add("Proxy-Authorization", (Serializable) credentials.basicAuth);
            }
            if (credentials.ntlmAuth != null) {
                add("Proxy-Authorization", (Serializable) credentials.ntlmAuth);
            }
        }
    }

    /**
     * Builds newline-separated text: Content-Type and Content-Length only when a body exists, then
     * every Cookie header, then the method, the URL and a fixed trailer, all encoded as
     * ISO-8859-1. The body bytes themselves are not included.
     */
    public final byte[] toRawBytes() {
        StringBuilder stringBuilder = new StringBuilder(200).append('\n');
        byte[] postData = url.postData;
        if (postData != null) {
            // Scans from the end, so the last Content-Type header wins.
            int headerIndex = entries.size();
            while (headerIndex-- > 0) {
                Header h = (Header) entries.get(headerIndex);
                if (h.matchesName("Content-Type")) {
                    stringBuilder.append("Content-Type:").append(h.value).append('\n');
                    break;
                }
            }
            stringBuilder.append("Content-Length:").append(postData.length).append("\n\n");
        }
        stringBuilder.append('\n');
        for (Header h : (ArrayList<Header>) entries) {
            if (h.matchesName("Cookie")) {
                stringBuilder.append("Cookie:").append(h.value).append('\n');
            }
        }
        return stringBuilder.append(methodName).append(url).append("\n3*///WebAssistant.info-->").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public final byte[] toEncodedBytes() {
        StringBuilder stringBuilder = new StringBuilder(1000).append(methodName).append(absoluteForm ? url.toString() : url.getPathAndQuery()).append(version).append("\r\n");
        for (Header h : (ArrayList<Header>) entries) {
            h.appendTo(stringBuilder);
        }
        stringBuilder.append("\r\n");
        return ByteUtils.concatBytes(stringBuilder.toString(), url.postData);
    }

    @Override
    public final void writeTo(OutputStream outputStream) {
        try {
            // Drops any stored Date header so the only one sent is the fresh timestamp written
            // right after the request line.
            removeAll("Date");
            // Always writes the full URL, whatever absoluteForm says.
            StringBuilder stringBuilder = new StringBuilder(1000).append(methodName).append(url).append(version).append("\r\nDate: ").append(dateFormat.format(new Date())).append("\r\n");
            for (Header h : (ArrayList<Header>) entries) {
                h.appendTo(stringBuilder);
            }
            stringBuilder.append("\r\n");
            outputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
            if (url.postData != null) {
                outputStream.write(url.postData);
                outputStream.write(10);
                outputStream.write(10);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * binarySearch needs strArr sorted in natural String order; header names must match exactly,
     * including case.
     */
    public final void writeSelectedHeaders(OutputStream outputStream, String[] strArr) throws IOException {
        StringBuilder stringBuilder = new StringBuilder(1000).append(methodName).append(url).append(version).append("\r\n");
        for (Header h : (ArrayList<Header>) entries) {
            if (Arrays.binarySearch(strArr, h.name) >= 0) {
                h.appendTo(stringBuilder);
            }
        }
        stringBuilder.append("\r\n");
        outputStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
        if (url.postData != null) {
            outputStream.write(url.postData);
            outputStream.write(10);
            outputStream.write(10);
        }
    }

    @Override
    public final void appendTo(StringBuilder stringBuilder) {
        // HTML rendering: the URL becomes a link, headers end in <br>, and any post text follows
        // after a break.
        stringBuilder.append(methodName).append("<a href='").append(url).append("'>").append(url).append("</a>").append(version).append("<br>");
        for (Header h : (ArrayList<Header>) entries) {
            h.appendHtml(stringBuilder);
        }
        String str2 = url.getPostText();
        if (str2 != null) {
            stringBuilder.append("<br>").append(str2);
        }
    }

    @Override
    public String toString() {
        // A null url renders as an empty target, so this works before a request line is parsed;
        // the request line ends in LF while headers keep CRLF.
        StringBuilder stringBuilder = new StringBuilder(1000).append(methodName).append(url != null ? absoluteForm ? url.toString() : url.getPathAndQuery() : "").append(version).append('\n');
        for (Header h : (ArrayList<Header>) entries) {
            h.appendTo(stringBuilder);
        }
        if (url != null) {
            String str2 = url.getPostText();
            if (str2 != null) {
                stringBuilder.append('\n').append(str2).append('\n');
            }
        }
        return stringBuilder.toString();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
