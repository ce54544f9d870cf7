/*
 * Adds a third final int to the two values passed on to OptionItem's constructor.
 */
package unnamed;

public final class IntTriple extends OptionItem {
	public final int third;

	public IntTriple(final int first, final int second, final int third) {
		super(first, second);
		this.third = third;
	}
}
