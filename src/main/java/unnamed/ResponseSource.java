/*
 * Base class for response sources: it holds the request and response, and subclasses supply body
 * reading, writing and closing.
 */
package unnamed;

import java.io.OutputStream;

public abstract class ResponseSource {
	protected HttpRequest request;
	protected HttpResponse response;
	final HttpStreams buffer = new HttpStreams();

	public abstract EncodedText readBody();

	protected abstract void writeBody(OutputStream target);

	public abstract void close();
}
