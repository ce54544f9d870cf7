package unnamed;

import javax.swing.tree.TreeNode;

/**
 * Top-level options tree node reporting the given RootTreeNode as its parent; the superclass
 * receives the first dialog argument, while the owner field keeps the second.
 */
final class GeneralOptionsNode extends OptionsNode {
	private OptionsDialog owner;
	private RootTreeNode parentNode;

	GeneralOptionsNode(final RootTreeNode parentNode, OptionsDialog owner, final OptionsDialog owner2) {
		super(owner);
		this.owner = owner2;
		this.parentNode = parentNode;
	}

	public final TreeNode getParent() {
		return parentNode;
	}
}
