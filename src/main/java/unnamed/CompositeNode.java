/*
 * Group node that casts its children to AbstractPanelNode and visits them from last to first. Only
 * children whose panel has been built take part in the selection and notification fan-out.
 */
package unnamed;

public abstract class CompositeNode extends GroupNode {
	public CompositeNode(OptionsDialog provider) {
		super(provider);
	}

	@Override
	public final boolean hasEditor() {
		if (this.panel != null) {
			return true;
		}
		return false;
	}

	/**
	 * For each built child, every built child is first told of the selection, then that child is
	 * asked canHandle. The first true answer returns true; no children, or no child that handles
	 * it, gives false.
	 */
	public final boolean dispatchToChildren(AbstractConfig config) {
		int length = this.childNodes.length;

		while (length-- > 0) {
			AbstractPanelNode node;
			if ((node = (AbstractPanelNode)this.childNodes[length]).hasEditor()) {
				notifyChildrenRefresh(config);
				if (node.canHandle(config)) {
					return true;
				}
			}
		}
		return false;
	}

	protected final void notifyChildrenRefresh(AbstractConfig config) {
		int length = this.childNodes.length;
		while (length-- > 0) {
			AbstractPanelNode node;
			if ((node = (AbstractPanelNode)this.childNodes[length]).hasEditor()) {
				node.onSelectionChanged(config);
			}
		}
	}

	protected final void forwardNotification(AppConfig appConfig) {
		int length = this.childNodes.length;
		while (length-- > 0) {
			AbstractPanelNode node;
			if ((node = (AbstractPanelNode)this.childNodes[length]).hasEditor()) {
				node.onNotification(appConfig);
			}
		}
	}
}
