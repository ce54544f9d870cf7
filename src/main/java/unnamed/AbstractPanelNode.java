/*
 * Base for leaf tree nodes that own a settings panel: the node never has children, and createPanel
 * builds its panel lazily on the first call. Each subclass lays out its components, then the
 * inherited formatter goes through onNotification and refreshContent fills in the texts. hasEditor
 * becomes true only after that build.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

abstract class AbstractPanelNode extends LeafNode {
	private CompositeNode parent;

	AbstractPanelNode(CompositeNode provider) {
		super(provider);
		this.parent = provider;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		// Every index is invalid because this node never has children.
		throw new NoSuchElementException((String) null);
	}

	@Override
	public int getIndex(TreeNode node) {
		return -1;
	}

	@Override
	public Enumeration children() {
		return new EmptyEnumeration2();
	}

	@Override
	public boolean hasEditor() {
		if (this.panel != null) {
			return true;
		}
		return false;
	}

	protected abstract void onNotification(AppConfig appConfig);
	protected abstract void onSelectionChanged(AbstractConfig config);
	protected abstract boolean canHandle(AbstractConfig config);

	@Override
	public JComponent createPanel() {
		if (this.panel == null) {
			this.panel = new WatermarkPanel(true, isExpandedByDefault());
			// Created before layoutPanel because subclasses place this editor pane in their own
			// layout.
			this.editor = SwingHelper.createEditorPane(false, 5, 20);
			layoutPanel();
			this.panel.setOpaque(false);
			onNotification(this.formatter);
			refreshContent();
		}
		return this.panel;
	}
}
