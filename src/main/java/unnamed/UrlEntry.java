/*
 * Builds an entry from a TimestampedRequest, copying method into statusCode, url into site,
 * timestamp into contentLength, and its Referer value.
 */
package unnamed;

public class UrlEntry extends AbstractFileItem {
	public final int statusCode;
	public final long contentLength;
	final String referer;

	public UrlEntry(final TimestampedRequest timestampedRequest) {
		this.statusCode = timestampedRequest.method;
		this.site = timestampedRequest.url;
		this.contentLength = timestampedRequest.timestamp;
		this.referer = timestampedRequest.getValue("Referer");
	}
}
