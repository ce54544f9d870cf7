/*
 * Removes every '/' and '\' and lowercases A to Z, copying all other characters, so "Dir\Sub/X"
 * becomes "dirsubx".
 */
package unnamed;

public final class SlashStripper extends FilterDocument
{
	@Override
	public final StringBuilder filter(final String input)
	{
		final int length = input.length();
		final StringBuilder builder = new StringBuilder(length);

		char c;

		for (int i = 0; i < length; i++)
		{
			if ((c = input.charAt(i)) != '/' && c != '\\')
			{
				if (c <= 'Z' && c >= 'A')
				{
					builder.append((char) (c + ' '));
				}
				else
				{
					builder.append(c);
				}
			}
		}

		return builder;
	}
}
