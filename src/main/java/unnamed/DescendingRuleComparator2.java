/*
 * Orders filter rules in natural order: by option from low to high, then by name, then by path,
 * comparing the first rule against the second. RuleTableModel2 uses it for an ascending sort on
 * column 0.
 */
package unnamed;

final class DescendingRuleComparator2 extends EntryComparator2
{
	@Override
	public final int compare(final ClassNamePattern first, final ClassNamePattern second)
	{
		final FilterRule firstRule;
		final FilterRule secondRule;
		final int diff;
		if ((diff = (firstRule = (FilterRule) first).option - (
				secondRule = (FilterRule) second).option) != 0) 
		{
			return diff;
		}
		final int cmp;
		if ((cmp = compareByName(firstRule, secondRule)) != 0) {
			return cmp;
		}
		return compareNullable(firstRule.pathName, secondRule.pathName);
	}
}
