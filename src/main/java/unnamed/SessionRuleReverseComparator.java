/*
 * Orders UrlRule2 by type ascending, then by name and path name ascending. SessionFilterTableModel
 * uses it for column 3 when checked is true.
 */
package unnamed;

final class SessionRuleReverseComparator extends EntryComparator2
{
  @Override
  public final int compare(ClassNamePattern left, ClassNamePattern right)
  {
    UrlRule2 leftRule = (UrlRule2) left;
    UrlRule2 rightRule = (UrlRule2) right;
    int i = leftRule.type - rightRule.type;
    if (i != 0)
    {
      return i;
    }
    i = this.compareByName(leftRule, rightRule);
    if (i != 0)
    {
      return i;
    }
    return this.compareNullable(leftRule.pathName, rightRule.pathName);
  }
}
