/*
 * Pattern text whose flag bits are rendered as wildcards by toString, using the same scheme as
 * HostPattern.buildPattern.
 */
package unnamed;

public final class WildcardPattern extends FlaggedPattern {
	public final String text;

	public WildcardPattern(final int flags, final String text) {
		super(flags);
		this.text = text;
	}

	@Override
	public final String toString() {
		// Flags exactly 8 give "*"; otherwise flags 6 with "ab" give "*ab*".
		if (super.flags == 8) {
			return "*";
		}
		final StringBuilder builder = new StringBuilder();
		if ((super.flags & 4) != 0) {
			builder.append('*');
		}
		builder.append(this.text);
		if ((super.flags & 2) != 0) {
			builder.append('*');
		}
		return builder.toString();
	}
}
