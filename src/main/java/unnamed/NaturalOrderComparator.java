/*
 * Orders any objects by passing their toString results to NaturalComparator.compareNatural,
 * ascending and case-sensitive.
 */
package unnamed;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
	private final NaturalComparator naturalComparator = new NaturalComparator();

	@Override
	public final int compare(final Object object1, final Object object2) {
		return this.naturalComparator.compareNatural(object1.toString(), object2.toString());
	}
}
