package unnamed;

/**
 * One lower-cased query parameter "name=value", split for matching against a PairPart. A
 * parameter without '=' has a null value.
 */
final class ParamToken
{
	final String name;
	final String value;
	
	ParamToken(final String pair)
	{
		final int index;
		if ((index = pair.indexOf('=')) == -1) {
			this.name = pair;
			this.value = null;
		} else {
			this.name = pair.substring(0, index);
			this.value = pair.substring(index + 1);
		}
	}
}
