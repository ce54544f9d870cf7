/*
 * Declares a single reset operation with no arguments or result.
 */
package unnamed;

public interface Resettable
{
	void reset();
}
