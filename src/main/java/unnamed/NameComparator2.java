/*
 * Orders PageResult objects in descending order by site domain, then by matched length, then by
 * match ratio as a truncated integer percent.
 */
package unnamed;

import java.util.Comparator;

// compares domain, matched length and match ratio in descending order
final class NameComparator2 implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		PageResult r1 = (PageResult) o1;
		PageResult r2 = (PageResult) o2;
		
		int i = r2.site.domain.compareTo(r1.site.domain);
		if(i != 0) return i;
		i = r2.matchedLength - r1.matchedLength;
		if(i != 0) return i;
		return (int) (100. * r2.matchedLength / r2.totalLength) - (int) (100. * r1.matchedLength / r1.totalLength);
	}
}
