/*
 * ClassNamePattern that is complete exactly when specified, prints as describe(), and copies as a
 * new PlainRule with a null parent.
 */
package unnamed;

public class PlainRule extends ClassNamePattern
{
	public PlainRule (final String parent)
	{
		super (parent);
	}
	
	public boolean isComplete()
	{
		return isSpecified();
	}
	
	public String toString()
	{
		return describe();
	}
	
	protected final ClassNamePattern newInstance()
	{
		return new PlainRule (null);
	}
}
