/*
 * Pairs a file offset with an integer weight; the natural order puts higher weights first.
 */
package unnamed;

final class ScoredEntry implements Comparable {
	
	final long offset;
	private final int weight;
	
	ScoredEntry(final long offset, final int weight) {
		this.offset = offset;
		this.weight = weight;
	}

	public final String toString() {
		return null;
	}
    

    public final int compareTo(final Object arg0) {
        // Example: the entry of weight 5 compared with weight 3 gives 3 - 5 = -2, so 5 sorts
        // first.
        return ((ScoredEntry)arg0).weight - weight;
    }
}
