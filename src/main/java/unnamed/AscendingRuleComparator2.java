/*
 * Orders filter rules in reverse: by option from high to low, then by name, then by path, each
 * step comparing the second rule against the first.
 */
package unnamed;

final class AscendingRuleComparator2 extends EntryComparator2
{
	@Override
	public final int compare(final ClassNamePattern first, final ClassNamePattern path)
	{
		final FilterRule rule;
		final FilterRule pathRule;
		final int diff;
		if ((diff = (pathRule = (FilterRule) path).option 
				- (rule = (FilterRule) first).option) != 0) 
		{
			return diff;
		}
		final int cmp;
		if ((cmp = compareByName(pathRule, rule)) != 0) {
			return cmp;
		}
		return compareNullable(pathRule.pathName, rule.pathName);
	}
}
