/*
 * Groups the color, background and grid style pages as child nodes in that order, and supplies
 * this node's help parts and its text, tooltip and label ids.
 */
package unnamed;

final class StyleOptionsPage extends ProxyBasePage implements Archivable
{
  StyleOptionsPage(final SurfSetPanel s)
  {
    super(s);
    childNodes =
        new LeafNode[]{new StyleColorPage(this), new StyleBackgroundPage(this), new StyleGridPage(this)};

  }

  @Override
  public final String[] getCopyParts()
  {
    return HelpTopics.markerHelp;
  }

  @Override
  public final int getTextId()
  {
    return 932;
  }

  @Override
  public final int getTooltipId()
  {
    return 931;
  }

  @Override
  public final int getLabelId()
  {
    return 930;
  }
}
