/*
 * An Iterator with no elements: hasNext is false, next throws NoSuchElementException, and remove
 * does nothing.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class EmptyIterator
implements Iterator {
    EmptyIterator() {
    }

    public final boolean hasNext() {
        return false;
    }

    public final void remove() {
    }

    public final Object next() {
        throw new NoSuchElementException("Empty");
    }
}
