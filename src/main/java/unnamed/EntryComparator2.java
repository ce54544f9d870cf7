package unnamed;

import java.util.List;

/**
 * Base comparator for ClassNamePattern lists. It has an index-based factory and an in-place sort.
 */
public abstract class EntryComparator2
{
	/**
	 * @param index sort column: 0, 1 or 2
	 * @param ascending sort direction
	 * @return the matching comparator
	 */
	public static EntryComparator2 create(final int index, final boolean ascending)
	{
		// Index 0 sorts by name then pathName, 1 by pathName only and 2 by fieldName then
		// descriptorName. Any other index throws.
		if (index == 0)
		{
			return ascending
			? (EntryComparator2) new ForwardComparator()
			: new ReverseComparator();
		}

		if (index == 1)
		{
			return ascending
			? (EntryComparator2) new AscendingDateComparator()
			: new DescendingDateComparator();
		}

		if (index == 2)
		{
			return (ascending
			? (EntryComparator2) new SecondaryComparator()
			: new ReverseSecondaryComparator());
		}

		throw new RuntimeException((String) null);
	}

	/**
	 * Performs a simple insertion sort.
	 * @param list the entries to sort in place
	 */
	public final void sort(final List list)
	{
		// Insertion sort, stable because elements swap only while previous compares greater.
		// Example: [b, a, c] becomes [a, b, c] after one swap. The list must support set.
		final int size = list.size();

		for (int step = 0; step < size; step++)
		{
			for (int i = step; i > 0; i--)
			{
				final ClassNamePattern current = (ClassNamePattern) list.get(i);
				final ClassNamePattern previous = (ClassNamePattern) list.get(i - 1);
				if (this.compare(previous, current) <= 0)
				{
					break;
				}

				list.set(i, previous);
				list.set(i - 1, current);
			}
		}
	}

	/**
	 * Runs the comparison against the passed objects.
	 * @param a first entry
	 * @param b second entry
	 * @return the comparison result
	 */
	protected abstract int compare(final ClassNamePattern a, final ClassNamePattern b);

	/**
	 * Compares by outer name, simple name, then package name.
	 * @param a first entry
	 * @param b second entry
	 * @return the comparison result
	 */
	protected static int compareByName(final ClassNamePattern a, final ClassNamePattern b //
	)
	{
		// Names are compared outer first, then simple, then package.
		int comp = compareNullable(a.outerName, b.outerName);

		if (comp != 0)
		{
			return comp;
		}

		if ((comp = compareNullable(a.simpleName, b.simpleName)) != 0)
		{
			return comp;
		}

		return compareNullable(a.packageName, b.packageName);
	}

	/**
	 * Compares by field name, then descriptor name.
	 * @param a first entry
	 * @param b second entry
	 * @return the comparison result
	 */
	protected static int compareByKey(final ClassNamePattern a, final ClassNamePattern b)
	{
		final int comp;
		if ((comp = compareNullable(a.fieldName, b.fieldName)) != 0)
		{
			return comp;
		}

		return compareNullable(a.descriptorName, b.descriptorName);
	}

	/**
	 * Compares two strings, sorting null first.
	 * @param a first string
	 * @param b second string
	 * @return the comparison result
	 */
	protected static int compareNullable(final String a, final String b)
	{
		// Null sorts before any string and two nulls are equal. Example: (null, "a") gives -1.
		if (a != null)
		{
			if (b == null)
			{
				return 1;
			}

			return a.compareTo(b);
		}
		return b == null
		? 0
		: -1;
	}
}
