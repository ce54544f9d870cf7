package unnamed;

import javax.swing.tree.TreeNode;

/**
 * Proxy page whose tree parent is the SurfSetTreeRoot given to it, rather than anything the
 * superclass tracks.
 */
final class SurfSetTreeNode extends ProxyNodePage
{
	private SurfSetPanel dialog;
	private SurfSetTreeRoot parentNode;

	/**
	 * @param root the parent node
	 * @param owner the owning panel
	 * @param dialog the surfSet panel
	 */
	SurfSetTreeNode(final SurfSetTreeRoot root, final SurfSetPanel owner, final SurfSetPanel dialog)
	{
		super(owner);

		this.parentNode = root;
		this.dialog = dialog;
	}

	@Override
	public final TreeNode getParent()
	{
		return this.parentNode;
	}
}
