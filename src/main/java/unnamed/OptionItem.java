/*
 * IntKey whose display text is the localized message for stringId, so combo boxes show that text
 * while the index passed to IntKey identifies the choice.
 */
package unnamed;

public class OptionItem extends IntKey
{
  private final int stringId;

  public OptionItem(int index, int stringId)
  {
    super(index);
    this.stringId = stringId;
  }

  @Override
  public String toString()
  {
    return Messages.getString(this.stringId);
  }
}
