/*
 * An IOException that carries an HTTP status code; its detail field is always null.
 */
package unnamed;

import java.io.IOException;

final class HttpStatusException extends IOException {
	final int statusCode;
	final String detail;

	HttpStatusException(int code, String text) {
		super(text);
		this.statusCode = code;
		this.detail = null;
	}
}
