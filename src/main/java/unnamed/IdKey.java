/*
 * Pairs a long value with a message id. Two keys match when their values are equal, whatever their
 * labels, and toString shows the message for the label id.
 */
package unnamed;

public final class IdKey implements Matchable
{
	public final long value;
	private final int labelId;
	
	public IdKey(final long value, final int labelId)
	{
		this.value = value;
		this.labelId = labelId;
	}
	
	@Override
	public final boolean matches(final Matchable other)
	{
		final IdKey otherKey;
		// A null or non-IdKey argument never matches.
		if ((other instanceof IdKey)) {
			if (this.value == (otherKey = (IdKey) other).value) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	@Override
	public final String toString()
	{
		return Messages.getString(this.labelId);
	}
}
