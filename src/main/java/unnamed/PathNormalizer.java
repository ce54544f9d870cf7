/*
 * Normalizes a path in one pass: backslashes become '/', every character at or below space becomes
 * a space, and A to Z are lowercased, so "C:\Dir" gives "c:/dir".
 */
package unnamed;

public final class PathNormalizer extends FilterDocument
{
	@Override
	public final StringBuilder filter(final String input)
	{
		final int length = input.length();
		final StringBuilder builder = new StringBuilder(length);

		char c;

		for (int i = 0; i < length; i++)
		{
			if ((c = input.charAt(i)) == '\\')
			{
				builder.append('/');
			}
			else if (c <= ' ')
			{
				builder.append(' ');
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
