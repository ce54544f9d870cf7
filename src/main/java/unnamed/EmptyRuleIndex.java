/*
 * Shared RuleIndex singleton adding no behaviour; the private constructor keeps INSTANCE the only
 * instance.
 */
package unnamed;

public final class EmptyRuleIndex extends RuleIndex
{
	public static final EmptyRuleIndex INSTANCE = new EmptyRuleIndex();
	
	private EmptyRuleIndex()
	{
	}
}
