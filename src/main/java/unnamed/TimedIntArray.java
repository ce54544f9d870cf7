/*
 * Holds an int array, a separate size count and its creation time in milliseconds.
 */
package unnamed;

final class TimedIntArray {
	final int[] values;
	final int size;
	private final long createdAt = System.currentTimeMillis();

	TimedIntArray(final int[] values, final int size) {
		this.values = values;
		this.size = size;
	}
}
