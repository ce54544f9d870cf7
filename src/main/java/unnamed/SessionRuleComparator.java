/*
 * Orders UrlRule2 by type descending, then by name and path name descending. For types 2 and 7, 7
 * - 2 = 5, so type 7 comes first. It is used when column 3 is unchecked.
 */
package unnamed;

final class SessionRuleComparator extends EntryComparator2
{
  @Override
  public final int compare(ClassNamePattern left, ClassNamePattern right)
  {
    UrlRule2 leftRule = (UrlRule2) left;
    UrlRule2 rightRule = (UrlRule2) right;
    int i = rightRule.type - leftRule.type;
    if (i != 0)
    {
      return i;
    }
    i = this.compareByName(rightRule, leftRule);
    if (i != 0)
    {
      return i;
    }
    return this.compareNullable(rightRule.pathName, leftRule.pathName);
  }
}
