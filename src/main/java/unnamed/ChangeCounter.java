/*
 * Holds an int value and counts how many times setValue has actually changed it, starting from 1;
 * toString returns that count.
 */
package unnamed;

final class ChangeCounter
{
	int changeCount = 1;
	private int value;
	
	ChangeCounter(final int value)
	{
		this.value = value;
	}
	
	final void setValue(final int value)
	{
		if (this.value != value) {
			this.value = value;
			++this.changeCount;
		}
	}
	
	@Override
	public final String toString()
	{
		return Integer.toString(this.changeCount);
	}
}
