package unnamed;

/**
 * Document of the age fields of UpdateSettingsPanel: a number with a unit (yMdwhm) or a date
 * "yyyy.MM.dd hh:mm".
 */
final class IntervalDocument extends FilterDocument {
	@Override
	protected final StringBuilder filter(final String text) {
		final StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if ((c >= '0' && c <= '9') || ". :yMdwhm".indexOf(c) != -1) {
				result.append(c);
			}
		}
		return result;
	}
}
