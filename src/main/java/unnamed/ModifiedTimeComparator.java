package unnamed;

import java.util.Comparator;

// Compares file items by modification date, using day granularity and name as tiebreaker.
final class ModifiedTimeComparator implements Comparator {

    // Reference to the outer FileListingPage for fallback name comparison.
    private FileListingPage owner;

    ModifiedTimeComparator(FileListingPage owner) {
        this.owner = owner;
    }

    /**
     * Items with a file come first. Newer files sort first, compared in whole days, so files
     * modified on the same day fall to name order.
     */
    @Override
    public final int compare(Object obj1, Object obj2) {
        AbstractFileItem a = (AbstractFileItem) obj1;
        AbstractFileItem b = (AbstractFileItem) obj2;
        FileListingPage page = owner;

        if (a.file != null) {
            if (b.file == null) {
                return -1;
            }

            long diff, day = 86400000L;

            // Each time is counted in whole days (86400000 ms) since 1970.
            if (0L != (diff = b.file.lastModified() / day - a.file.lastModified() / day)) {
                if (diff > Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }

                if (diff < Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }

                return (int)diff;
            }
        } else if (b.file != null) {
            return 1;
        }
        return page.nameComparator.compare(a, b);
    }
}
