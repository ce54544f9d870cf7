/*
 * Root node of the surfSet dialog's tree, with five fixed child pages built in its constructor; it
 * has no editor, returns -1 for its text, tooltip and label ids, and has no help parts.
 */
package unnamed;

final class SurfSetTreeRoot extends GroupNode
{
	private SurfSetPanel dialog;

	SurfSetTreeRoot(final SurfSetPanel dialog, final SurfSetPanel owner)
	{
		super(owner);
		this.dialog = dialog;

		this.childNodes = new GroupNode[]{new SurfSetTreeNode(this, owner, dialog) //
		, new StyleOptionsPage(owner) //
		, new HelpPage(owner) //
		, new SettingsTabs(owner) //
		, new SettingsTabsPage(owner)};
	}

	/**
	 * no editor
	 */
	@Override
	public final boolean hasEditor()
	{
		return false;
	}

	/**
	 * no localized text
	 */
	@Override
	public final int getTextId()
	{
		return -1;

	}

	/**
	 * no localized tooltip
	 */
	@Override
	public final int getTooltipId()
	{
		return -1;
	}

	/**
	 * no label
	 */
	@Override
	public final int getLabelId()
	{
		return -1;

	}

	/**
	 * Disable these.
	 */
	@Override
	public final String[] getCopyParts()
	{
		return null;
	}
}
