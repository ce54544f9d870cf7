/*
 * Declares a single test of whether one Matchable matches another.
 */
package unnamed;

public interface Matchable
{
	public boolean matches(final Matchable other);
}
