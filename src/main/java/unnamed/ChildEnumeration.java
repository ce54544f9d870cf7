/*
 * Walks a group's childNodes array in index order, reading the field on every call rather than
 * keeping its own copy of the array.
 */
package unnamed;

import java.util.Enumeration;

final class ChildEnumeration implements Enumeration {
    private int index;
    private GroupNode group;

    ChildEnumeration(final GroupNode group) {
        this.group = group;
        index = 0;
    }

    public final boolean hasMoreElements() {
        if(index < group.childNodes.length) {
            return true;
        }
        return false;
    }

    public final Object nextElement() {
        // Returns the current element, then advances; past the end the array access throws.
        return group.childNodes[index++];
    }
}
