/*
 * PlainRule with an integer option that starts at 1 and serves as the index into
 * ArchivalFilterPanel.archivalOptions.
 */
package unnamed;

public class FilterRule extends PlainRule
{
  public int option;

  public FilterRule(String pathName)
  {
    super(pathName);
    this.option = 1;
  }

  public final int getOption()
  {
    return this.option;
  }

  public final boolean matchesOption(int value)
  {
    if (this.option == value)
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    String string;
    if ((string = this.describe()) != null)
    {
      // The option digit comes before the description, so option 2 with "abc" gives "2abc". With
      // no description, only "2" is returned.
      return this.option + string;
    }
    return Integer.toString(this.option);
  }
}
