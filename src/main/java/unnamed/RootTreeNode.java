package unnamed;

import javax.swing.JComponent;

/**
 * Root of the options tree, holding four group nodes; it has no page, label or help of its own.
 */
final class RootTreeNode extends GroupNode {
	private OptionsDialog owner2;

	RootTreeNode(OptionsDialog owner, OptionsDialog owner2) {
		super(owner2);
		this.owner2 = owner;
		// Only the general and extra nodes take this root as parent; the other two get only the
		// dialog.
		this.childNodes = new GroupNode[]{new GeneralOptionsNode(this, owner2, owner), new MainNode(owner2),
				new ReportNode(owner2), new ExtraOptionsNode(this, owner2, owner)};
	}

	public final JComponent createPanel() {
		// The root is never shown as a page, so asking for its panel throws.
		throw new RuntimeException("root panel");
	}

	public final boolean hasEditor() {
		return false;
	}

	public final int getTextId() {
		return -1;
	}

	public final int getTooltipId() {
		return -1;
	}

	public final int getLabelId() {
		return -1;
	}

	public final String[] getCopyParts() {
		return null;
	}
}
