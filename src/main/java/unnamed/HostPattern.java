/*
 * Pairs a wildcard text pattern with an optional host label. matchesText applies the flags to
 * lowercased text, matchesHost checks a name's last dot-separated label, and toString renders the
 * pattern followed by "." and the host.
 */
package unnamed;

final class HostPattern extends FlaggedPattern {
	final String pattern;
	final String host;

	HostPattern(final int flags, final String pattern, final String host) {
		super(flags);
		this.pattern = pattern;
		this.host = host;
	}

	/**
	 * A null host matches anything; otherwise the text after the last '.' is cut at its last '%'
	 * and must equal host exactly, so "a.b.org%2" matches host "org".
	 */
	final boolean matchesHost(String url) {
		if (this.host == null) {
			return true;
		}
		final int index1 = url.lastIndexOf('.');
		if (index1 != -1) {
			url = url.substring(index1 + 1);
		}
		final int index2 = url.lastIndexOf('%');
		if (index2 != -1) {
			url = url.substring(0, index2);
		}
		return this.host.equals(url);
	}

	final StringBuilder buildPattern() {
		final StringBuilder builder = new StringBuilder();
		if (super.flags == 8) {
			return builder.append('*');
		}
		if ((super.flags & 4) != 0) {
			builder.append('*');
		}
		builder.append(this.pattern);
		if ((super.flags & 2) != 0) {
			builder.append('*');
		}
		return builder;
	}

	/**
	 * Only the exact flag values 1, 2, 4 and 6 test the text, with 6 meaning contains; 8 or any
	 * other combination matches everything. The pattern itself is not lowercased here.
	 */
	final boolean matchesText(final String text) {
		final String translatedText = text.toLowerCase();
		switch (super.flags) {
		case 1:
			return translatedText.equals(this.pattern);
		case 2:
			return translatedText.startsWith(this.pattern);
		case 6:
			return translatedText.contains(this.pattern);
		case 4:
			return translatedText.endsWith(this.pattern);
		default:
			return true;
		}
	}

	static String normalizeHost(String host) {
		int index = host.length() - 1;
		if (host.charAt(index) == '/') {
			host = host.substring(0, index);
		}
		index = host.lastIndexOf('/');
		if (index != -1) {
			host = host.substring(index + 1);
		}
		index = host.lastIndexOf(':');
		if (index != -1) {
			try {
				Integer.parseInt(host.substring(index + 1));
				host = host.substring(0, index);
			} catch (final Exception exception) {
			}
		}
		index = host.lastIndexOf(':');
		if (index != -1) {
			host = host.substring(index + 1);
		}
		final StringBuilder buffer = new StringBuilder(host.length());
		for (int offset = 0; offset < host.length(); offset++) {
			final char ch = host.charAt(offset);
			if (ch <= 'z') {
				if (ch >= 'a' || (ch <= '9' && ch >= '0') || ch == '.' || ch == '-' || ch == '_') {
					buffer.append(ch);
				} else if (ch >= 'A' && ch <= 'Z') {
					buffer.append((char) (ch + 32));
				}
			}
		}
		if (buffer.length() > 0) {
			return buffer.toString();
		}
		return null;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = this.buildPattern();
		if (this.host != null) {
			builder.append('.').append(this.host);
		}
		return builder.toString();
	}
}
