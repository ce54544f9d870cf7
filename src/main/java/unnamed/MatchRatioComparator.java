package unnamed;

import java.util.Comparator;

// descending order
final class MatchRatioComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		PageResult r1 = (PageResult) o1;
		PageResult r2 = (PageResult) o2;
		// descending sort order
		int i = r2.matchedLength - r1.matchedLength;
		if(i != 0) return i;
		// the ratio is used because the document length may differ
		i = (int) (100. * r2.matchedLength / r2.totalLength) - (int) (100. * r1.matchedLength / r1.totalLength);
		return i;
	}
}
