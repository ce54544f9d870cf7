package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Insert items in ascending sort order. */
public final class SortedNameList extends ListModelBase {
    
    /**
     * Kept in case-insensitive order; every insertion goes through insertSorted.
     */
    private final ArrayList<String> items;
    
    /** Insert items in ascending sort order. */
    SortedNameList (final Set filters) {
        // Names given here skip uniqueName, so names differing only in case both stay.
        this.items = new ArrayList<String>(filters.size());
        final Iterator iterator = filters.iterator();
        while (iterator.hasNext()) {
            insertSorted((String) iterator.next());
        }
    }
    
    /** {@inheritDoc} */
    @Override public final Object getElementAt(final int index) {
        return getItem(index);
    }
    
    /** {@inheritDoc} */
    @Override public final int getSize() {
        return this.items.size();
    }
    
    /** @param newName A proposed set name, made unique before insertion.
     * @return The index of the new set. */
    public final int addItem(final String newName) {
        // The name is trimmed and made unique first; the returned index is its sorted position.
        final int index = insertSorted(uniqueName(newName));
        fireIntervalAdded(index, index);
        return index;
    }
    
    /**
     * @param index The index of the set name to remove.
     * @return true if successful. */
    final boolean removeItem(final int index) {
        this.items.remove(index);
        fireIntervalRemoved(index, index);
        return true;
    }
    
    public final String getItem(final int index) {
        return (String) this.items.get(index);
    }
    
    /** Insert item in ascending sort order. */
    private int insertSorted(final String name) {
        final String lowerString = name.toLowerCase();
        int lower = 0;
        int upper = getSize() -1;
        while (lower <= upper) {
            final int middle = (upper + lower) >> 1;
            // Compared in lower case; an equal name is inserted at the match, ahead of it.
            final int comparison = getItem(middle).toLowerCase().compareTo(lowerString);
            if (comparison < 0) {
                lower = middle +1;
            } else {
                if (comparison <= 0) {
                    lower = middle;
                    break;
                } else {
                    upper = middle -1;
                }
            }
        }
        this.items.add(lower, name);
        return lower;
    }
    
    /**
     * @param name A proposed set name.
     * @return The proposed name if it does not exist.
     * Otherwise, it increments the suffix and tries again.
     */
    private String uniqueName(String name) {
        if (name != null) {
            name = name.trim();
        }
        // null, empty or blank becomes "default".
        if (name == null || name.isEmpty()) name = "default";
        if (containsName(name)) {
            int number = 0;
            // Attempt to strip numerical suffix
            int index;
            // Strip an existing "(n)" so numbering continues: with "a (2)" taken, the result is "a
            // (3)", not "a (2) (1)". A suffix that is not a number is kept, so "x (y)" becomes "x
            // (y) (1)".
            if (name.endsWith(")") && (index = name.lastIndexOf('(')) > 0) {
                final String suffix = name.substring(index +1, name.length() -1);
                try {
                    number = Integer.parseInt(suffix);
                    name = name.substring(0, index).trim();
                } catch (final Exception e) {}
            }
            // Increment suffix until name is unique
            String newName;
            do {
                // Pre-increment, so the first try is 1, or n + 1 after a stripped suffix.
                newName = new StringBuilder(30).append(name).append(" (").append(++number).append(')').toString();
            } while (containsName(newName));
            name = newName;
        }
        return name;
    }
    
    /**
     * Case-insensitive; null is never contained.
     */
    private boolean containsName(final String filtername) {
        if (filtername != null) {
            final String name = filtername.toLowerCase();
            int i = this.items.size();
            while (i-- > 0) {
                if (name.equals(((String) this.items.get(i)).toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }
}
