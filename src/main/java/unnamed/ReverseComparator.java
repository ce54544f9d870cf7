package unnamed;

/**
 * Both arguments are swapped, so name order and the pathName tie-break both descend.
 */
final class ReverseComparator extends EntryComparator2
{
	/**
	 * Runs the comparison against the passed objects.
	 * @param a first entry
	 * @param b second entry
	 * @return the comparison result
	 */
	@Override
	public final int compare(final ClassNamePattern a, final ClassNamePattern b)
	{
		final int comp;
		if ((comp = compareByName(b, a)) != 0)
		{
			return comp;
		}

		return compareNullable(b.pathName, a.pathName);
	}
}
