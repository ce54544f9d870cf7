/*
 * Childless tree node that keeps its group as parent and carries an italic flag, which
 * NodeCellRenderer reads to pick the italic font.
 */
package unnamed;

import javax.swing.tree.TreeNode;

public abstract class LeafNode extends BaseNode {
    public boolean italic;
    private GroupNode parentGroup;

    public LeafNode(final GroupNode parentGroup) {
        super();
        italic = false;
        this.parentGroup = parentGroup;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(final boolean italic) {
        this.italic = italic;
    }

    public TreeNode getParent() {
        return parentGroup;
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public boolean isLeaf() {
        return true;
    }
}
