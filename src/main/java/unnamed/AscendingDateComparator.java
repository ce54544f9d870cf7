package unnamed;

/**
 * Sorts ascending by pathName only, with nulls first.
 */
final class AscendingDateComparator extends EntryComparator2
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
		return compareNullable(a.pathName, b.pathName);
	}
}
