/*
 * Inner tree node that holds an array of child nodes and shows one editor pane as its content. Its
 * expanded flag, italic state and refresh fan out to the children, and its panel is built on the
 * first request. Subclasses must fill childNodes before tree or panel calls, since those methods
 * read its length.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

public abstract class GroupNode extends BaseNode {
    public final TreeDialog owner;
    public BaseNode[] childNodes;

    public GroupNode(final TreeDialog owner) {
        this.owner = owner;
    }

    public JComponent createPanel() {
        // Built only once; later calls return the same panel. A group whose children are all not
        // expanded by default gets a panel that shows the watermark.
        if(panel == null) {
            panel = new WatermarkPanel(true, isExpandedByDefault());
            editor = SwingHelper.createEditorPane(false, 5, 0);
            layoutPanel();
            refreshContent();
        }
        return panel;
    }

    public final void layoutPanel() {
        final FormLayout layout = new FormLayout("p:g", "p"); //$NON-NLS-1$ //$NON-NLS-2$
        panel.setLayout(layout);
        final CellConstraints constraints = new CellConstraints();

        panel.add(editor, constraints.xy(1, 1));
    }

    public final void refreshContent() {
        if(hasEditor()) {
            // The group's own label is written only when hasEditor is true, and each child is
            // refreshed only if it has an editor.
            labels.setEditorPaneText(editor, getLabel(), null);
        }

        int i = childNodes.length;
        while(i-- > 0) {
            BaseNode node;
            if((node = childNodes[i]).hasEditor()) {
                node.refreshContent();
            }
        }
    }

    public final boolean isExpandedByDefault() {
        // True as soon as any child is; an empty childNodes gives false.
        int i = childNodes.length;
        while(i-- > 0) {
            if(childNodes[i].isExpandedByDefault()) {
                return true;
            }
        }
        return false;
    }

    public final void setItalic(final boolean italic) {
        int i = childNodes.length;
        while(i-- > 0) {
            childNodes[i].setItalic(italic);
        }
    }

    protected abstract int getLabelId();

    protected String getLabel() {
        return Messages.getString(getLabelId());
    }

    public TreeNode getParent() {
        return null;
    }

    public boolean isLeaf() {
        return false;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public Enumeration children() {
        return new ChildEnumeration(this);
    }

    public int getChildCount() {
        return childNodes.length;
    }

    public TreeNode getChildAt(final int index) {
        return childNodes[index];
    }

    public int getIndex(final TreeNode node) {
        int i = childNodes.length;
        // Compares by identity and scans from the end, so a node present twice reports its higher
        // index; an absent node gives -1.
        while(i-- > 0) {
            if(childNodes[i] == node) {
                return i;
            }
        }
        return -1;
    }
}
