/*
 * JTree whose tooltip follows the row under the mouse, or is absent over empty space; TreeDialog's
 * setToolTipText call registers the tree so this method is asked.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

final class NavigationTree extends JTree {
    private TreeDialog owner;

    NavigationTree(final TreeDialog owner, final TreeNode root) {
        super(root);
        this.owner = owner;
    }

    public final String getToolTipText(final MouseEvent e) {
        TreePath tooltipPath;
        if((tooltipPath = getPathForLocation(e.getX(), e.getY())) != null) {
            return ((BaseNode)tooltipPath.getLastPathComponent()).getTooltip();
        }
        return null;
    }
}
