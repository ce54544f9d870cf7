/*
 * Turns a simple glob with an optional leading and trailing '*' into a trimmed literal plus flags
 * (1 any, 2 leading star, 4 trailing star). matches tests text through the inherited
 * matchByOperator, and appendTo writes the glob back.
 */
package unnamed;

final class GlobPattern extends PatternRule
{
	public String pattern;
	int flags;
	
	GlobPattern(final String glob)
	{
		if ("*".equals(glob)) {
			this.setPattern(1, null);
		} else {
			int flags = 0;
			final StringBuilder builder = new StringBuilder(glob);
			final int len = glob.length();
			// The trailing star is stripped before the leading one, so "**" ends as an empty
			// string with flags 6, which setPattern turns into the match-any form.
			if ((len > 0) && (builder.charAt(len - 1) == '*')) {
				builder.deleteCharAt(len - 1);
				flags = 4;
			}
			if ((builder.length() > 0) && (builder.charAt(0) == '*')) {
				builder.deleteCharAt(0);
				flags |= 2;
			}
			this.setPattern(flags, builder.toString());
		}
	}
	
	private void setPattern(final int flags, final String glob)
	{
		String trimmed;
		// Trimming happens after the stars are stripped, so " foo* " keeps its star as a literal
		// "foo*" with flags 0, while "* " leaves a blank and becomes match-any.
		if ((glob == null) || (trimmed = glob.trim()).isEmpty()) {
			this.flags = 1;
			this.pattern = null;
		} else {
			this.flags = flags;
			this.pattern = trimmed;
		}
	}
	
	public final boolean matches(final String text)
	{
		if (text == null) {
			// Null text matches only the match-any form.
			if (this.flags == 1) {
				return true;
			}
			return false;
		}
		return matchByOperator(this.flags, this.pattern, text);
	}
	
	@Override
	public final void appendTo(final StringBuilder builder)
	{
		if (this.pattern == null) {
			builder.append('*');
		} 
		else {
			if ((this.flags & 0x2) > 0) {
				builder.append('*');
			}
			builder.append(this.pattern);
			if ((this.flags & 0x4) > 0) {
				builder.append('*');
			}
		}
	}
}
