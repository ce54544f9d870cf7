/*
 * Nodes of a name tree shown through Swing's TreeNode interface, each holding a name, its parent
 * and a path built from the names along the way down. getOrAddChild is the only way children are
 * created here, and it keeps each child list sorted by NaturalComparator with no duplicate names.
 * Iteration and the TreeNode accessors read that same live list. Shared empty enumeration and
 * iterator objects stand in for nodes that have no children yet.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

final public class TreeEntry implements Iterable<TreeEntry>, TreeNode {
    final String name;
    final Url path;
    private final TreeEntry parent;
    /**
     * Created on the first getOrAddChild call, so a node that was never given a child keeps it
     * null.
     */
    ArrayList children;
    ArrayList pending;
    int weight = 0;
    int tally = 0;
    int slot = 0;
    static final NaturalComparator comparator = new NaturalComparator();
    private static final EmptyEnumeration2 emptyEnumeration = new EmptyEnumeration2();
    private static final EmptyIterator emptyIterator = new EmptyIterator();

    /**
     * The root, with a null parent, has a null path. Any other node's path is its parent's path as
     * text followed by its name and '/'. A direct child of the root named "docs" gets "docs/".
     */
    TreeEntry(TreeEntry parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent == null) {
            this.path = null;
        } else {
            StringBuilder sb = new StringBuilder();
            if (parent.path != null) {
                sb.append(parent.path);
            }
            this.path = new Url(sb.append(name).append('/').toString());
        }
    }

    /**
     * Scans in order and returns an existing entry whose name compares equal. Otherwise it inserts
     * before the first greater name. With children "a" and "c", adding "b" passes "a", meets "c"
     * as greater, and goes in at index 1.
     */
    final TreeEntry getOrAddChild(String childName) {
        TreeEntry newEntry;
        if (this.children == null) {
            this.children = new ArrayList();
        }
        for (int i = 0; i < this.children.size(); ++i) {
            TreeEntry entry = (TreeEntry)this.children.get(i);
            int order;
            if ((order = TreeEntry.comparator.compare(entry.name, childName)) == 0) {
                return entry;
            }
            if (order <= 0) continue;
            newEntry = new TreeEntry(this, childName);
            this.children.add(i, newEntry);
            return newEntry;
        }
        newEntry = new TreeEntry(this, childName);
        this.children.add(newEntry);
        return newEntry;
    }

    public final TreeNode getParent() {
        return this.parent;
    }

    public final boolean getAllowsChildren() {
        return false;
    }

    public final boolean isLeaf() {
        return this.children == null || this.children.isEmpty();
    }

    public final int getChildCount() {
        if (this.children != null) {
            return this.children.size();
        }
        return 0;
    }

    public final TreeNode getChildAt(int index) {
        if (this.children != null) {
            return (TreeNode)this.children.get(index);
        }
        return null;
    }

    public final int getIndex(TreeNode child) {
        if (this.children != null) {
            return this.children.indexOf(child);
        }
        return -1;
    }

    /**
     * Childless nodes share one empty enumeration instead of allocating a new one per call.
     */
    public final Enumeration children() {
        if (this.children != null) {
            return Collections.enumeration(this.children);
        }
        return emptyEnumeration;
    }

    /**
     * Returns the live ArrayList iterator, so its remove() detaches a child from this node.
     */
    public final Iterator<TreeEntry> iterator() {
        if (this.children != null) {
            return this.children.iterator();
        }
        return emptyIterator;
    }

    public final String toString() {
        return this.name;
    }
}
