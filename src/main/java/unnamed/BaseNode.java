/*
 * Base for the dialog's tree nodes: each node looks up its label and tooltip from message ids, and
 * owns a content panel and editor that subclasses create when first asked.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.tree.TreeNode;

public abstract class BaseNode implements TreeNode {
    public WatermarkPanel panel;
    public JEditorPane editor;
    public static final AppConfig formatter = AppConfig.INSTANCE;
    public static final SwingHelper labels = SwingHelper.INSTANCE;

    /**
     * By default a node answers to no id, so TreeDialog.findNode only returns nodes that override
     * this.
     */
    public boolean matchesId(final int id) {
        return false;
    }

    public boolean isExpandedByDefault() {
        return true;
    }

    public abstract boolean hasEditor();

    protected abstract void layoutPanel();

    public abstract JComponent createPanel();

    public abstract void setItalic(final boolean italic);

    public abstract String[] getCopyParts();

    public abstract void refreshContent();

    protected abstract int getTextId();

    public String getDisplayText() {
        return Messages.getString(getTextId());
    }

    protected abstract int getTooltipId();

    final String getTooltip() {
        return Messages.getString(getTooltipId());
    }

    /**
     * JTree's default renderer labels each cell with toString, so this text is what the tree
     * shows.
     */
    public String toString() {
        return getDisplayText();
    }
}
