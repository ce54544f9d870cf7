/*
 * Swaps the dialog's content when the tree selection changes. Every component of contentPanel
 * except the title bar is removed. The header and accessible name take the node's display text,
 * and the node's panel goes into the central scroll pane. contentLoaded stays false for the whole
 * swap.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class TreeSelectionHandler implements TreeSelectionListener {
    private TreeDialog owner;

    TreeSelectionHandler(final TreeDialog owner) {
        this.owner = owner;
    }

    public final void valueChanged(final TreeSelectionEvent e) {
        final TreeDialog dialog = owner;
        final BaseNode node = (BaseNode)e.getPath().getLastPathComponent();

        dialog.contentLoaded = false;

        Component[] components;
        int i = (components = dialog.contentPanel.getComponents()).length;
        while(i-- > 0) {
            if(components[i] != dialog.titleBar) {
                dialog.contentPanel.remove(components[i]);
            }
        }

        final String nodeText = node.getDisplayText();
        dialog.titleBar.setTitle(nodeText);
        dialog.contentPanel.getAccessibleContext().setAccessibleName(nodeText);

        final JComponent panel = node.createPanel();

        dialog.contentScroll.setViewportView(panel);
        dialog.contentPanel.add(dialog.contentScroll, BorderLayout.CENTER);
        // Revalidating and repainting make the removal and the added scroll pane show in the
        // layout.
        dialog.contentPanel.revalidate();
        dialog.contentPanel.repaint();

        // Scrolls to the top-left so a new panel never opens at the previous panel's scroll
        // offset.
        dialog.contentScroll.getViewport().setViewPosition(new Point(0, 0));

        dialog.contentLoaded = true;
    }
}
