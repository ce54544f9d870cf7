/*
 * Holds a named list of items with an enabled flag; its string form is the name alone.
 */
package unnamed;

import java.util.List;

public final class NamedGroup
{
	final String name;
	final List items;
	boolean enabled;

	NamedGroup(final boolean enabled, final String name, final List items)
	{
		this.enabled = enabled;
		this.name = name;
		this.items = items;
	}

	@Override
	public final String toString()
	{
		return this.name;
	}
}
