package unnamed;

/**
 * Tree node grouping nine option pages in a fixed order; it is the only node here that matches id
 * 0.
 */
public class OptionsNode extends CompositeNode {
	OptionsNode(OptionsDialog owner) {
		super(owner);
		this.childNodes = new LeafNode[]{new CheckBoxPanel(this), new HistoryPanel(this),
				new ServerAddressPanel(this), new ProxyPanel(this), new AddressPanel(this),
				new HomePagePanel(this), new RadioChoicePanel(this), new OptionsPanel(this),
				new LaunchPanel(this)};
	}

	/**
	 * True only for id 0.
	 */
	public final boolean matchesId(int id) {
		if (id == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final int getTextId() {
		return 763;
	}

	public final int getTooltipId() {
		return 762;
	}

	public final int getLabelId() {
		return 761;
	}

	public final String[] getCopyParts() {
		return HelpTopics.generalOptionsHelp;
	}
}
