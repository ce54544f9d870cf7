package unnamed;

import java.io.IOException;

/**
 * An upstream server or proxy answered with an error status, or the connection failed before any
 * status arrived (a TLS handshake failure, for example). detail holds the body the server sent.
 */
public final class ServerResponseException extends IOException {

    /** status code, or -1 when the failure came without one */
    public final int statusCode;

    /** body text of the server's answer, or null */
    public String detail;

    public ServerResponseException(String message) {
        super(message);
        this.statusCode = -1;
    }

    public ServerResponseException(int statusCode, String reason, String body) {
        super(new StringBuilder(40).append(statusCode).append(reason != null ? reason : "").toString());
        this.statusCode = statusCode;
        this.detail = body;
    }

    /**
     * True when no status code came with the failure.
     */
    public final boolean hasNoCode() {
        return statusCode == -1;
    }
}
