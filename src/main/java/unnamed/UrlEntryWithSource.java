/*
 * UrlEntry that also keeps the HttpResponse passed alongside the request.
 */
package unnamed;

final class UrlEntryWithSource extends UrlEntry {
	final HttpResponse source;

	UrlEntryWithSource(final TimestampedRequest timestampedRequest, final HttpResponse source) {
		super(timestampedRequest);
		this.source = source;
	}
}
