/*
 * Renders each `TreeEntry` by reusing this one label and its single `BarIcon` for every cell. Each
 * call overwrites all icon fields. The mode bits come from which of `tally`, `slot` and `weight`
 * are nonzero, and the bar heights are scaled so the largest of the three reaches 9. Entries whose
 * parent is the root also get a leaf, expanded or collapsed marker.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * The renderer for tree entries with a bar icon.
 */
public final class TypeCellRenderer extends JLabel implements TreeCellRenderer {
    /**
     * Read once from the current look and feel when the class loads.
     */
    private static final Color selectionColor = UIManager.getColor("Table.selectionBackground");

    /**
     * The graphic visual representation at the beginning of a label.
     */
    private final BarIcon icon = new BarIcon();

    TypeCellRenderer() {
        // Without opacity, the background set for each cell would not be painted.
        setOpaque(true);
        setIcon(icon);
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree root, Object view, boolean isSelected, boolean ascend, boolean isLeaf, int level, boolean isCatch) {
        TreeEntry entry = (TreeEntry) view;
        setBackground(isSelected ? selectionColor : root.getBackground());
        setForeground(entry.pending != null ? Color.BLACK : Color.DARK_GRAY);
        // For example, tally 3, slot 0 and weight 5 give 4 | 0 | 1 = 5, which draws the `barB` and
        // `barC` bars.
        icon.mode = (entry.tally == 0 ? 0 : 4) | (entry.slot == 0 ? 0 : 2) | (entry.weight == 0 ? 0 : 1);
        int limit;
        // If all three counts are 0, each division below is 0/0, which is NaN and casts to 0, and
        // mode 0 then draws nothing.
        if ((limit = entry.tally) < entry.slot) {
            limit = entry.slot;
        }
        if (limit < entry.weight) {
            limit = entry.weight;
        }
        // Scale the bars relative to the largest value
        icon.barB = (int) (((double) entry.tally / (double) limit) * 9d);
        icon.barA = (int) (((double) entry.slot / (double) limit) * 9d);
        icon.barC = (int) (((double) entry.weight / (double) limit) * 9d);
        // A count too small to scale above 1 pixel still shows as a 2-pixel bar.
        if (icon.barB <= 1) {
            icon.barB = 2;
        }
        if (icon.barA <= 1) {
            icon.barA = 2;
        }
        if (icon.barC <= 1) {
            icon.barC = 2;
        }
        // Entries directly under the root get an expansion marker
        TreeNode find;
        // An entry whose parent has no parent sits directly under the root.
        if ((find = entry.getParent()) != null && find.getParent() == null) {
            if (isLeaf) {
                icon.marker = 'o';
            } else if (ascend) {
                icon.marker = '-';
            } else {
                icon.marker = '+';
            }
        } else {
            // Clearing the marker is required because the icon is shared and still holds the
            // previous cell's marker.
            icon.marker = '\0';
        }
        setText(entry.toString());
        return this;
    }
}
