/*
 * Orders UrlRule2 ascending by pattern (null-aware), then by name, then by path name.
 * SessionFilterTableModel uses it for column 4 when checked is true.
 */
package unnamed;

final class SessionGroupReverseComparator extends EntryComparator2
{
  @Override
  public final int compare(ClassNamePattern left, ClassNamePattern right)
  {
    UrlRule2 leftRule = (UrlRule2) left;
    UrlRule2 rightRule = (UrlRule2) right;
    int i = this.compareNullable(leftRule.pattern, rightRule.pattern);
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
