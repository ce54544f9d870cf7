/*
 * An HttpRequest that also keeps a fixed timestamp set at construction.
 */
package unnamed;

public final class TimestampedRequest extends HttpRequest {
    public final long timestamp;

    public TimestampedRequest(long timestamp) {
        this.timestamp = timestamp;
    }
}
