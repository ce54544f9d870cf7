/*
 * Wraps the tree's default cell renderer. Groups are drawn bold, and leaves are italic or plain
 * according to their flag. Text is black or gray depending on isExpandedByDefault. The one
 * delegate is reset on every call, so font and color never carry over from the previous cell.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public final class NodeCellRenderer implements TreeCellRenderer {
    private final DefaultTreeCellRenderer delegate;

    private final Font plainFont;
    private final Font boldFont;
    private final Font italicFont;

    NodeCellRenderer(final DefaultTreeCellRenderer delegate) {
        this.delegate = delegate;

        plainFont = delegate.getFont();
        boldFont = plainFont.deriveFont(Font.BOLD);

        Font derivedFont;
        // A derived italic with no slant means the font lacks an italic face, so an italic Verdana
        // of the same size is used instead.
        if((derivedFont = plainFont.deriveFont(Font.ITALIC)).getItalicAngle() == 0.0F) {
            italicFont = new Font("Verdana", Font.ITALIC, plainFont.getSize()); //$NON-NLS-1$
        } else {
            italicFont = derivedFont;
        }

        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        delegate.setOpenIcon(new ImageIcon(toolkit.createImage(ImageResources.images[48])));
        delegate.setClosedIcon(new ImageIcon(toolkit.createImage(ImageResources.images[47])));
        // A null leaf icon leaves leaf rows without an icon, while groups get the open and closed
        // images.
        delegate.setLeafIcon(null);
    }

    public final Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        // Any value that is not a GroupNode is cast to LeafNode, so every other node shown must
        // extend LeafNode.
        delegate.setFont((value instanceof GroupNode) ? boldFont : (((LeafNode)value).isItalic()) ? italicFont : plainFont);
        final Color color = ((BaseNode)value).isExpandedByDefault() ? Color.BLACK : Color.GRAY;
        delegate.setTextSelectionColor(color);
        delegate.setTextNonSelectionColor(color);
        return delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }
}
