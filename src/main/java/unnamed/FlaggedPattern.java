/*
 * Holds a pattern's match-flag bits; hasFlag reports whether any bit of the given mask is set.
 */
package unnamed;

public abstract class FlaggedPattern {
	/*
	 * 1 ==
	 * 2 _*
	 * 4 *_
	 * 8 *
	 */
	public final int flags;

	FlaggedPattern(final int flags) {
		this.flags = flags;
	}

	public final boolean hasFlag(final int flag) {
		return (this.flags & flag) != 0;
	}
}
