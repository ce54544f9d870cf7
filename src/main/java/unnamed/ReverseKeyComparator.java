/*
 * Orders map entries by their String keys with NaturalComparator.compareNatural, arguments swapped
 * so the larger key sorts first.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

final class ReverseKeyComparator implements Comparator {
	private final NaturalComparator scorer;
	private IndexerFrame window;
	ReverseKeyComparator(IndexerFrame w) {
		window=w;
		scorer=new NaturalComparator();
	}
	@Override
	public final int compare(Object a,Object b) {
		Map.Entry x=(Map.Entry)a,y=(Map.Entry)b;
		return scorer.compareNatural((String)y.getKey(),(String)x.getKey());
	}
}
