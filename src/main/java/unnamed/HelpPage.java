/*
 * Help settings node that holds a single ConfigurationPanel child and supplies its text, tooltip
 * and HTML label from message resources.
 */
package unnamed;

final class HelpPage extends ProxyBasePage implements Archivable
{
  HelpPage(final SurfSetPanel s)
  {
    super(s);
    childNodes = new LeafNode[]{new ConfigurationPanel(this)};
  }

  @Override
  public final int getTextId()
  {
    return 888;
  }

  @Override
  public final int getTooltipId()
  {
    return 887;
  }

  @Override
  public final int getLabelId()
  {
    return -1;
  }

  @Override
  public final String getLabel()
  {
    // Joins two messages with HTML breaks, the second in bold, then a message formatted with the
    // documentation URL for the mirror help topic.
    return Messages.getString(886) + "<br><br><b>" +
        Messages.getString(723) + "</b><br>" +
        Messages.format(871, new Object[]{AppConfig.INSTANCE.documentationUrl(
        HelpTopics.mirrorHelp, null)});
  }

  @Override
  public final String[] getCopyParts()
  {
    return HelpTopics.prefetchHelp;
  }
}
