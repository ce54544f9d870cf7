/*
 * Parent node that groups four settings pages under one owning SurfSetPanel and supplies their
 * shared text, tooltip, label and help references.
 */
package unnamed;

final class SettingsTabsPage extends ProxyBasePage implements Archivable
{

	SettingsTabsPage(SurfSetPanel parent)
	{
		super(parent);
		childNodes = new LeafNode[] 
				{ new ProxySettingsPanel2(this), new OptionsPanel4(this), new SimpleCheckPanel(this), new AssistantPanel(this) };
	}

	@Override
	public final int getTextId()
	{
		return 805;
	}

	@Override
	public final int getTooltipId()
	{
		return 804;
	}

	@Override
	public final int getLabelId()
	{
		return 803;
	}

	@Override
	public final String[] getCopyParts()
	{
		return HelpTopics.protocolHelp;
	}
}
