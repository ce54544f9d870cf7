/*
 * Lowercases A to Z and turns both slash kinds into '/', copying all else, so "A\b/C" becomes
 * "a/b/c" at the same length.
 */
package unnamed;

public final class SlashNormalizer extends FilterDocument
{
	@Override
	public final StringBuilder filter(final String input)
	{
		final int length = input.length();
		final StringBuilder builder = new StringBuilder(length);

		char c;

		for (int i = 0; i < length; i++)
		{
			if ((c = input.charAt(i)) == '/' || c == '\\')
			{
				builder.append('/');
			}
			else if (c <= 'Z' && c >= 'A')
			{
				builder.append((char) (c + ' '));
			}
			else
			{
				builder.append(c);
			}
		}

		return builder;
	}
}
