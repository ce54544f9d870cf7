/*
 * Holds a mode, starting at 2, and a level, starting at 0.
 */
package unnamed;

public final class SortOptions {
    public int mode = 2;
    public int level = 0;
}
