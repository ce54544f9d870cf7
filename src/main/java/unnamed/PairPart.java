package unnamed;

/**
 * Holds a "name=value" parameter pattern of a filter rule. Each side is "*" or lower-cased text
 * with an optional '*' at either end. Modes: 1 = any, 0 = equal, 2 = leading '*', 4 = trailing
 * '*', 6 = both. A pattern without '=' accepts any value.
 */
final class PairPart extends PatternRule
{
	final String name;
	final int nameMode;
	final String value;
	final int valueMode;
	
	PairPart(final String pair)
	{
		final int index = pair.indexOf('=');
		final String[] part = new String[1];
		this.nameMode = parse(index == -1 ? pair : pair.substring(0, index), part);
		this.name = part[0];
		this.valueMode = parse(index == -1 ? null : pair.substring(index + 1), part);
		this.value = part[0];
	}
	
	/**
	 * Stores the lower-cased text without its '*' ends in part[0] and returns the mode. Null,
	 * blank or "*" text matches anything.
	 */
	private static int parse(final String glob, final String[] part)
	{
		String text;
		part[0] = null;
		if (glob == null || (text = glob.trim().toLowerCase()).isEmpty() || "*".equals(text)) {
			return 1;
		}
		int mode = 0;
		if (text.charAt(text.length() - 1) == '*') {
			text = text.substring(0, text.length() - 1);
			mode = 4;
		}
		if (!text.isEmpty() && text.charAt(0) == '*') {
			text = text.substring(1);
			mode |= 2;
		}
		if (text.isEmpty()) {
			return 1;
		}
		part[0] = text;
		return mode;
	}
	
	/**
	 * Both sides must match; a token without value only matches an any-value pattern.
	 */
	final boolean matches(final ParamToken token)
	{
		return matchByOperator(this.nameMode, this.name, token.name)
				&& matchByOperator(this.valueMode, this.value, token.value);
	}
	
	@Override
	public final void appendTo(final StringBuilder builder)
	{
		appendPart(builder, this.nameMode, this.name);
		builder.append('=');
		appendPart(builder, this.valueMode, this.value);
	}
	
	private static void appendPart(final StringBuilder builder, final int mode, final String text)
	{
		if (text == null) {
			builder.append('*');
			return;
		}
		if ((mode & 2) > 0) {
			builder.append('*');
		}
		builder.append(text);
		if ((mode & 4) > 0) {
			builder.append('*');
		}
	}
}
