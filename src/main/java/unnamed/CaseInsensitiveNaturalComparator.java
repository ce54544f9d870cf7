/*
 * Lowercases both strings and hands them to the natural comparison in swapped order, so sorting
 * yields descending case-insensitive natural order.
 */
package unnamed;

public final class CaseInsensitiveNaturalComparator extends NaturalComparator {
	@Override
	public final int compareNatural(final String string1, final String string2) {
		return super.compareNatural(string2.toLowerCase(), string1.toLowerCase());
	}

	@Override
	public final int compare(final Object object1, final Object object2) {
		return this.compareNatural((String) object1, (String) object2);
	}
}
