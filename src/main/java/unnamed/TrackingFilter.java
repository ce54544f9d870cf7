/*
 * Singleton RuleIndex with no behaviour of its own.
 */
package unnamed;

public final class TrackingFilter extends RuleIndex {
	public static final TrackingFilter instance = new TrackingFilter();

	private TrackingFilter() {}
}
