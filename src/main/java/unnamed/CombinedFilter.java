/*
 * Reduces FilterRule lists. selectByType keeps the rules that match an option and drops each one
 * that another kept rule includes. removeRedundant then drops option-1 rules that an option-2 rule
 * includes and appends the remaining option-1 rules after the option-2 rules. Null or empty input
 * gives null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class CombinedFilter extends RuleIndex {
	public static final CombinedFilter instance = new CombinedFilter();

	private CombinedFilter() {}

	@Override
	public final List removeRedundant(final List filterRules) {
		if ((filterRules == null) || filterRules.isEmpty()) return null;

		final List blockingRules = selectByType(filterRules, 2);
		final List allowlistRules;

		if (!(allowlistRules = selectByType(filterRules, 1)).isEmpty()) {
			if (blockingRules.isEmpty()) {
				return allowlistRules;
			}

			blockingRules.forEach((Consumer<FilterRule>) e -> {
				allowlistRules.removeIf((Predicate<FilterRule>) e::includes);
			});

			if (!allowlistRules.isEmpty()) {
				blockingRules.addAll(allowlistRules);
			}
		}

		return blockingRules;
	}

	private static List selectByType(final List filterRules, final int ruleType) {
		final List selectedRules = new ArrayList(filterRules.size());

		filterRules.forEach((Consumer<FilterRule>) e -> {
			// For option 2 the completeness test always passes, so every matching rule is kept;
			// for other options only rules whose isComplete is true are kept.
			if (e.matchesOption(ruleType) && (((2 == ruleType) && !e.isComplete()) || e.isComplete()))
				selectedRules.add(e);
		});

		// drop rules covered by another rule until a pass removes nothing
		boolean removed;
		do {
			ClassNamePattern filterRule;
			removed = false;
			for (final Iterator iterator1 = selectedRules.iterator(); iterator1.hasNext(); ) {
				filterRule = (FilterRule) iterator1.next();

				removed = false;
				for (final Iterator iterator2 = selectedRules.iterator(); iterator2.hasNext(); ) {
					final ClassNamePattern otherRule = (ClassNamePattern) iterator2.next();

					if ((filterRule != otherRule) && filterRule.includes(otherRule)) {
						iterator2.remove();
						removed = true;
					}
				}

				// The inner loop removed an element from the list that iterator1 walks, so
				// advancing iterator1 would throw ConcurrentModificationException; the pass
				// restarts from the first rule instead.
				if (removed) break;
			}
		} while (removed);

		return selectedRules;
	}
}
