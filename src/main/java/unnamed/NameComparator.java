package unnamed;

import java.util.Comparator;

// Compares file items by the string form of their site using natural ordering.
final class NameComparator implements Comparator {

    private final NaturalComparator natural = new NaturalComparator();

    @Override
    public final int compare(Object obj1, Object obj2) {
        AbstractFileItem a = (AbstractFileItem) obj1;
        AbstractFileItem b = (AbstractFileItem) obj2;

        // Uses natural ordering of the site's string form. It never checks file, and both items
        // need a non-null site.
        return this.natural.compareNatural(a.site.toString(), b.site.toString());
    }
}
