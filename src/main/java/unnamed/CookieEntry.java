/*
 * One stored cookie group: the origin it came from, the domain and path it applies to, and an
 * attribute map that CookieStore merges into and appends to headers.
 */
package unnamed;

import java.util.HashMap;

public final class CookieEntry implements Comparable {
	final String origin;
	public final String domain;
	public final String path;
	public final HashMap attributes;

	CookieEntry(final String origin, final String domain, final String path, final HashMap attributes) {
		this.origin = origin;
		this.domain = domain;
		this.path = path;
		this.attributes = attributes;
	}

	protected final void mergeAttributes(final HashMap newValues) {
		attributes.putAll(newValues);
	}

	final boolean matches(final String domain, final String path) {
		if (this.domain.equals(domain) && this.path.equals(path)) return true;

		return false;
	}

	final void appendTo(final StringBuilder strBuf) {
		// Each map entry prints as name=value followed by "; ", so non-empty output ends with that
		// separator.
		attributes.entrySet().forEach(e -> { strBuf.append(e).append("; "); });
	}

	public final String toString() {
		return null;
	}

	@Override
	public final int compareTo(final Object o) {
		final CookieEntry cE = (CookieEntry) o;
		final CookieEntry s_CookieEntry = this;
		int result = cE.origin.compareTo(s_CookieEntry.origin);
		if (result != 0) return result;

		result = cE.domain.compareTo(s_CookieEntry.domain);
		if (result != 0) return result;

		return cE.path.compareTo(s_CookieEntry.path);
	}
}
