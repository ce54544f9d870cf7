/*
 * Abstract dialog that pairs a navigation tree with a content area in a split pane, above a row of
 * buttons. Subclasses build the node tree, supply copy parts and handle refresh, back and action
 * clicks. Selecting a node hands control to TreeSelectionHandler, which swaps the content panel.
 * Copy requests go through copySelection to the clipboard.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class TreeDialog extends JDialog implements ConfigReader, ActionListener {

    /**
     * False while TreeSelectionHandler replaces the content panel, and true once the new panel is
     * in place.
     */
    public boolean contentLoaded = false;

    public final RefreshListener actionListener = new RefreshListener(this);
    public final DocumentChangeListener documentListener = new DocumentChangeListener(this);

    /**
     * createRootNode runs during this class's field initialization, before subclass fields are set
     * or the subclass constructor body runs, so it must not depend on them.
     */
    public final NavigationTree navigationTree = new NavigationTree(this, createRootNode());
    public final HeaderBar titleBar = new HeaderBar();

    final JPanel contentPanel = new JPanel();
    final JScrollPane contentScroll = new JScrollPane();

    private final JScrollPane treeScroll = new JScrollPane(this.navigationTree);
    public final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.treeScroll, this.contentPanel);

    private final IconButton copyButton = new IconButton(ImageResources.getIcon(56));
    /**
     * These three buttons report to this dialog's actionPerformed; the close button has its own
     * CloseListener.
     */
    public final JButton defaultButton = SwingHelper.createButton(this);
    private final JButton backButton = SwingHelper.createButton(this);
    private final JButton actionButton = SwingHelper.createButton(this);
    private final CloseListener closeListener = new CloseListener(this);
    private final JButton closeButton = SwingHelper.createButton(this.closeListener);

    public static final Color backgroundColor = new Color(240, 240, 240);
    private static final Color borderColor = new Color(204, 204, 204);

    private static final HashSet singleKeyStrokes = new HashSet();
    private static final HashSet tabKeyStrokes = new HashSet();

    protected static final SwingHelper swingHelper = SwingHelper.INSTANCE;
    protected static final AppConfig appConfig = AppConfig.INSTANCE;

    public TreeDialog(final JFrame frame) {
        super(frame);
        addWindowListener(new WindowCloseListener2(this));
        setBackground(borderColor);
        // An empty tooltip registers the tree with the tooltip manager, which is what lets
        // NavigationTree's per-row getToolTipText be called.
        navigationTree.setToolTipText(""); //$NON-NLS-1$
        navigationTree.setBorder(null);
        navigationTree.putClientProperty("JTree.lineStyle", "Angled"); //$NON-NLS-1$ //$NON-NLS-2$
        navigationTree.setRootVisible(false);
        navigationTree.setCellRenderer(new NodeCellRenderer((DefaultTreeCellRenderer)navigationTree.getCellRenderer()));

        int maxRows = 0;

        final TreeNode root = (TreeNode)navigationTree.getModel().getRoot();
        maxRows = maxRows + root.getChildCount();

        // Expands from the last top-level row back to the first. Opening row i only inserts rows
        // after it, so the lower indices still point at their groups. maxRows ends as the
        // top-level count plus every child count: three groups with 2, 4 and 1 children give 3 + 7
        // = 10 rows.
        int i = maxRows;
        while(i-- > 0) {
            final BaseNode node = (BaseNode)root.getChildAt(i);
            maxRows = maxRows + node.getChildCount();
            if(node.isExpandedByDefault()) {
                navigationTree.expandRow(i);
            }
        }

        navigationTree.setVisibleRowCount(maxRows);

        TreeSelectionModel selectionModel;
        (selectionModel = navigationTree.getSelectionModel()).setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        selectionModel.addTreeSelectionListener(new TreeSelectionHandler(this));

        contentScroll.setBorder(new BottomSeparatorBorder());
        contentScroll.setOpaque(false);
        contentScroll.getViewport().setOpaque(false);
        contentPanel.setLayout(new BorderLayout());

        contentPanel.add(titleBar, BorderLayout.NORTH);

        treeScroll.setBorder(new BottomSeparatorBorder());
        splitPane.setMinimumSize(new Dimension(100, 100));
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(7);
        // One CopyListener serves the copy button and both keyboard shortcuts below.
        final CopyListener copyListener = new CopyListener(this);
        copyButton.setToolTipText(Messages.getString(981));
        copyButton.setRolloverEnabled(true);
        copyButton.addActionListener(copyListener);

        getRootPane().setDefaultButton(defaultButton);

        closeButton.setDefaultCapable(true);

        JRootPane rootPane;
        (rootPane = getRootPane()).registerKeyboardAction(closeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(copyListener, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(copyListener, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_MASK | InputEvent.META_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Copy sits in column 2, then a growing gap in column 3, then default, back, action and
        // close in columns 4, 6, 8 and 10 with 10dlu gaps. All buttons sit in row 3.
        final FormLayout layout = new FormLayout("5dlu, min, max(p;10dlu):g, min, 10dlu, min, 10dlu, min, 10dlu, min, 10dlu", //$NON-NLS-1$
                "2px, 3dlu, p, 2dlu"); //$NON-NLS-1$
        // The column group gives the four right-hand buttons one shared width, the widest of their
        // preferred widths.
        layout.setColumnGroups(new int[][] { { 4, 6, 8, 10 } });
        JPanel panel = new ResizeGripPanel(layout);

        final CellConstraints constraints = new CellConstraints();
        panel.add(copyButton, constraints.xy(2, 3));
        panel.add(defaultButton, constraints.xy(4, 3));
        panel.add(backButton, constraints.xy(6, 3));
        panel.add(actionButton, constraints.xy(8, 3));
        panel.add(closeButton, constraints.xy(10, 3));

        Container contentPane;
        (contentPane = getContentPane()).setLayout(new BorderLayout());
        contentPane.add(splitPane, BorderLayout.CENTER);
        contentPane.add(panel, BorderLayout.SOUTH);
    }

    /**
     * Copy parts come from the selected node, or from its parent when the node returns null. With
     * nothing selected, null parts go to documentationUrl along with the dialog's own parts.
     */
    final void copySelection() {
        String selectionParts[] = null;

        TreePath selectionPath;
        if((selectionPath = navigationTree.getSelectionPath()) != null) {
            if((selectionParts = ((BaseNode)selectionPath.getLastPathComponent()).getCopyParts()) == null) {
                selectionParts = ((BaseNode)selectionPath.getParentPath().getLastPathComponent()).getCopyParts();
            }
        }

        final String text = appConfig.documentationUrl(getCopyParts(), selectionParts);
        // invokeLater defers the clipboard write to a later turn of the event dispatch thread,
        // after the current event finishes.
        SwingUtilities.invokeLater(new ClipboardCopyTask(text));
    }

    public void close() {
        // Hiding and then disposing releases the window's native resources; the Escape binding,
        // the close button and the window-closing listener all lead here.
        setVisible(false);
        dispose();
    }

    /**
     * Sizes the dialog from its packed height. The height is clamped to 85% of the screen height,
     * the width is derived from the screen's aspect ratio and clamped to 85% of the screen width,
     * and then any stored bounds override.
     */
    protected final void placeWindow(final WindowBounds bounds) {
        pack();

        int width;
        int height;
        try {
            DisplayMode displayMode;
            // Screen size comes from the display mode, then from the toolkit, and falls back to
            // 800 by 600 when both throw.
            width = (displayMode = getGraphicsConfiguration().getDevice().getDisplayMode()).getWidth();
            height = displayMode.getHeight();
        } catch (Throwable e) {
            try {
                Dimension screenSize;
                width = (screenSize = getToolkit().getScreenSize()).width;
                height = screenSize.height;
            } catch (Throwable e2) {
                width = 800;
                height = 600;
            }
        }

        final int maxWidth = (int)(width * 0.85F);
        final int maxHeight = (int)(height * 0.85F);

        int dialogHeight = getHeight();
        if(dialogHeight > maxHeight) {
            dialogHeight = maxHeight;
        }

        // For a 1920 by 1080 screen and a packed height of 600, the ratio is about 1.78, so the
        // width is 600 / 0.56 = 1071, within the 1632 limit. Screens narrower than 1.2 get width =
        // height / 1.4, height / 1.25 or a square dialog.
        final double ratio = (double)width / height;
        int dialogWidth;
        if(ratio < 0.75) {
            dialogWidth = (int)(dialogHeight / 1.4);
        } else if(ratio < 0.9) {
            dialogWidth = (int)(dialogHeight / 1.25);
        } else if(ratio < 1.2) {
            dialogWidth = dialogHeight;
        } else {
            dialogWidth = (int)(dialogHeight / 0.56);
        }

        if(dialogWidth > maxWidth) {
            dialogWidth = maxWidth;
        }

        // Integer.MIN_VALUE marks a bounds field as unset. Set fields replace the computed values
        // after clamping, so stored sizes are not held to 85%.
        if(bounds.width != Integer.MIN_VALUE) {
            dialogWidth = bounds.width;
        }

        if(bounds.height != Integer.MIN_VALUE) {
            dialogHeight = bounds.height;
        }

        setSize(dialogWidth, dialogHeight);

        try {
            int x;
            int y;

            if((y = height / 2 - dialogHeight / 2) < 0) {
                y = 0;
            }

            // The dialog sits 30 pixels from the left, moves flush right if that crosses the right
            // edge, and goes to 0 if wider than the screen. In the example, 30 + 1071 fits, so x
            // is 30 and y is 540 - 300 = 240.
            if((x = 30) + dialogWidth > width && (x = width - dialogWidth) < 0) {
                x = 0;
            }
            
            if(bounds.left != Integer.MIN_VALUE) {
                x = bounds.left;
            }
            
            if(bounds.top != Integer.MIN_VALUE) {
                y = bounds.top;
            }

            setLocation(x, y);

        } catch (Throwable e) {
        }
    }

    protected abstract TreeNode createRootNode();

    public abstract void refresh();

    protected abstract void onBackClicked();

    /**
     * Searches two levels below the root, each top-level node before its children, and returns the
     * first node whose matchesId accepts the id, or null.
     */
    protected final BaseNode findNode(final int id) {
        final TreeNode root = (TreeNode)navigationTree.getModel().getRoot();
        final Enumeration enumeration = root.children();
        while(enumeration.hasMoreElements()) {
            BaseNode node;
            if((node = (BaseNode)enumeration.nextElement()).matchesId(id)) {
                return node;
            }

            final Enumeration children = node.children();
            while(children.hasMoreElements()) {
                BaseNode child;
                if((child = (BaseNode)children.nextElement()).matchesId(id)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Only the action and back buttons change; the tree is repainted so the renderer redraws with
     * current node state.
     */
    public void setButtonsEnabled(final boolean enabled) {
        SwingHelper.setEnabledWithFocus(actionButton, enabled);
        SwingHelper.setEnabledWithFocus(backButton, enabled);
        navigationTree.repaint();
    }

    /**
     * The id must match a node, because a null from findNode fails at getParent. When the
     * selection changes, TreeSelectionHandler loads the node's panel.
     */
    public final BaseNode selectNode(final int id) {
        final BaseNode node = findNode(id);
        final TreeNode parent = node.getParent();

        // A leaf's group returns null from getParent, so the path is [group, leaf]; a group alone
        // gives a one-element path.
        final TreePath path = (parent == null) ? new TreePath(node)
                : (parent.getParent() == null) ? new TreePath(new TreeNode[] { parent, node })
                : new TreePath(new TreeNode[] { parent.getParent(), parent, node });
        navigationTree.setSelectionPath(path);
        navigationTree.scrollPathToVisible(path);

        return (BaseNode)path.getLastPathComponent();
    }

    /**
     * Hands fixed message ids to swingHelper for every button, retitles the header from the
     * selected node and repaints the tree.
     */
    public void updateLabels() {
        swingHelper.setButtonResources((AbstractButton)copyButton, -1, 981);
        swingHelper.setButtonResources(defaultButton, 978, 977, 977);
        swingHelper.setButtonResources(backButton, 976, 975, 975);
        swingHelper.setButtonResources(actionButton, 973, 972, 972);
        swingHelper.setButtonResources(closeButton, 971, 970, 970);

        TreePath selectionPath;
        BaseNode selectedNode;
        if((selectionPath = navigationTree.getSelectionPath()) != null && (selectedNode = (BaseNode)selectionPath.getLastPathComponent()) != null) {
            titleBar.setTitle(selectedNode.toString());
        }

        navigationTree.repaint();
    }

    protected abstract String[] getCopyParts();

    /**
     * Only the action and back buttons are handled; any other source, defaultButton included, does
     * nothing here.
     */
    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        if(actionButton == source) {
            onActionClicked();
        } else if(backButton == source) {
            onBackClicked();
        }
    }

    protected abstract void onActionClicked();

    static {
        // Key code 9 is Tab: plain Tab goes in singleKeyStrokes, Shift+Tab and Ctrl+Tab in
        // tabKeyStrokes.
        singleKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(9, 0));
        tabKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(9, InputEvent.SHIFT_DOWN_MASK));
        tabKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(9, InputEvent.CTRL_DOWN_MASK));
    }
}
