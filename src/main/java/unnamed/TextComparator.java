package unnamed;

import java.util.Comparator;

// Sorts keyword entries by their key string.
final class TextComparator implements Comparator {

    // Natural-order string comparison.
    private final NaturalComparator collator;
    // Reference to the outer HtmlIndexPage.
    private HtmlIndexPage owner;

    TextComparator(HtmlIndexPage owner) {
        this.owner = owner;
        this.collator = new NaturalComparator();
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        KeywordEntry entry1 = (KeywordEntry) obj1;
        KeywordEntry entry2 = (KeywordEntry) obj2;

        // Compares lowerKey with natural ordering. Equal keys return 0 with no further tiebreak.
        return collator.compareNatural(entry1.lowerKey, entry2.lowerKey);
    }
}
