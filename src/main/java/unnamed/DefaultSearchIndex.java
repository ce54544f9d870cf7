/*
 * A final subclass with no members of its own, which makes SearchIndex instantiable.
 */
package unnamed;

public final class DefaultSearchIndex extends SearchIndex {
}
