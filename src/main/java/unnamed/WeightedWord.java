/*
 * A named word with a base weight and a bonus; WordListLoader compares their sum with its
 * threshold.
 */
package unnamed;

public final class WeightedWord extends NamedEntry2
{
	final int baseWeight;
	final int bonus;
	
	WeightedWord(final String name, final int baseWeight, final int bonus)
	{
		super(name);
		this.baseWeight = baseWeight;
		this.bonus = bonus;
	}
}
