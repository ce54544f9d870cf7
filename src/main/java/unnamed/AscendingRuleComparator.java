/*
 * Orders FilterRules by option ascending, then by name, then by nullable path name, then by key.
 * ArchivalFilterTableModel uses it when column 0 is sorted with checked true.
 */
package unnamed;

final class AscendingRuleComparator extends EntryComparator2
{
  @Override
  public final int compare(ClassNamePattern left, ClassNamePattern right)
  {
    FilterRule leftRule = (FilterRule) left;
    FilterRule rightRule = (FilterRule) right;
    int i = leftRule.option - rightRule.option;
    if (i != 0)
    {
      return i;
    }
    i = this.compareByName(leftRule, rightRule);
    if (i != 0)
    {
      return i;
    }
    i = this.compareNullable(leftRule.pathName, rightRule.pathName);
    if (i != 0)
    {
      return i;
    }
    return this.compareByKey(leftRule, rightRule);
  }
}
