package unnamed;

/**
 * Sorts ascending by name, breaking ties by pathName, with nulls first.
 */
final class ForwardComparator extends EntryComparator2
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
		if ((comp = compareByName(a, b)) != 0)
		{
			return comp;
		}

		return compareNullable(a.pathName, b.pathName);
	}
}
