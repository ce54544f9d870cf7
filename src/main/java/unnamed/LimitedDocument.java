package unnamed;

/**
 * Document of the set-password fields of ConfigPanel: printable ASCII only, no blanks.
 */
final class LimitedDocument extends FilterDocument {
	@Override
	protected final StringBuilder filter(final String text) {
		final StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// The password becomes part of a US-ASCII key.
			if (c > ' ' && c < 127) {
				result.append(c);
			}
		}
		return result;
	}
}
