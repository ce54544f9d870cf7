package unnamed;

/**
 * Sorts ascending by fieldName then descriptorName, with nulls first.
 */
final class SecondaryComparator extends EntryComparator2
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
		return compareByKey(a, b);
	}
}
