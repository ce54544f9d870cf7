/*
 * Groups three filter settings pages under one parent node in a fixed order, CheckedListPanel
 * first, and supplies its own texts by message id.
 */
package unnamed;

public final class SettingsTabs extends ProxyBasePage implements Archivable {

	SettingsTabs(SurfSetPanel owner) {
		super(owner);
		BaseNode nodes[] = new BaseNode[3];
		nodes[0] = new CheckedListPanel(this);
		nodes[1] = new SimpleListPanel(this);
		nodes[2] = new StyleTablePanel(this);
		this.childNodes = nodes;
	}

	@Override
	public final int getLabelId() {
		return -1;
	}

	@Override
	public final int getTooltipId() {
		return 870;
	}

	@Override
	public final int getTextId() {
		return 870;
	}

	@Override
	public final String getLabel() {
		// The label message is formatted with a documentation URL built from the convert help
		// topic.
		return Messages.format(869, new Object[] { formatter.documentationUrl(ColumnNames.convertHelp, null) });
	}

	@Override
	public final String[] getCopyParts() {
		return ColumnNames.filterHelp;
	}
}
