/*
 * Concrete AbstractFileItem adding no members beyond the inherited fields and toString.
 */
package unnamed;

public final class PlainFileEntry extends AbstractFileItem {
}
