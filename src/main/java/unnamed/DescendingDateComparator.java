package unnamed;

/**
 * Sorts descending by pathName only, with nulls last.
 */
final class DescendingDateComparator extends EntryComparator2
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
		return compareNullable(b.pathName, a.pathName);
	}
}
