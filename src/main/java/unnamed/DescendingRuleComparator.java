/*
 * Reverse of AscendingRuleComparator: it swaps the arguments at every step, so option, name, path
 * and key order all descend. It is used when column 0 is sorted unchecked.
 */
package unnamed;

final class DescendingRuleComparator extends EntryComparator2
{
  @Override
  public final int compare(ClassNamePattern left, ClassNamePattern right)
  {
    FilterRule leftRule = (FilterRule) left;
    FilterRule rightRule = (FilterRule) right;
    int i = rightRule.option - leftRule.option;
    if (i != 0)
    {
      return i;
    }
    i = this.compareByName(rightRule, leftRule);
    if (i != 0)
    {
      return i;
    }
    i = this.compareNullable(rightRule.pathName, leftRule.pathName);
    if (i != 0)
    {
      return i;
    }
    return this.compareByKey(rightRule, leftRule);
  }
}
