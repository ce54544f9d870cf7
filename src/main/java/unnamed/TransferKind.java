/*
 * Constants for a transfer's kind; values() returns a copy so the shared array stays unchanged.
 */
package unnamed;

final class TransferKind {

	public static final int BROWSER = 1, PREFETCH = 2, MIRROR = 3;

	private static final int[] VALUES = new int[] { BROWSER, PREFETCH, MIRROR };

	public static int[] values() {
		return VALUES.clone();
	}
}
