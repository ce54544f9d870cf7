/*
 * Singleton RuleIndex with no behaviour of its own.
 */
package unnamed;

public final class PlainFilter extends RuleIndex {
	public static final PlainFilter instance = new PlainFilter();

	private PlainFilter() {}
}
