package unnamed;

import java.util.Comparator;

// Sorts keyword entries by most recent file modification date first.
final class RecencyComparator implements Comparator {

    // Reference to the outer HtmlIndexPage for accessing fallback path comparator.
    private HtmlIndexPage owner;

    RecencyComparator(HtmlIndexPage owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        KeywordEntry entry1 = (KeywordEntry) obj1;
        KeywordEntry entry2 = (KeywordEntry) obj2;
        HtmlIndexPage page = owner;

        long numVal1, numVal2;
        // Newer files come first, compared in whole days. Both entries need a non-null file, or
        // this throws.
        if (0L != (numVal1 = (numVal2 = entry2.file.lastModified() - entry1.file.lastModified()) / 86400000L)) {
            if (numVal1 > Integer.MAX_VALUE) return Integer.MAX_VALUE;
            if (numVal1 < Integer.MIN_VALUE) return Integer.MIN_VALUE;
            return (int)numVal1;
        }

        // On the same day, a lower categoryCode comes first, and the path comparator decides after
        // that.
        if (0 != (numVal1 = entry1.categoryCode - entry2.categoryCode)) {
            return (int)numVal1;
        }

        return page.pathComparator.compare(entry1, entry2);
    }
}
