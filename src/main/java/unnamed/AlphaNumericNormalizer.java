/*
 * Filters the input in one pass into a builder sized to the input length, so the result can only
 * be shorter.
 */
package unnamed;

/**
 * Keeps lowercase letters, digits and '.', '-', '*', lowercases capitals and drops everything else.
 */
public final class AlphaNumericNormalizer extends FilterDocument
{
	@Override
	public final StringBuilder filter(final String input)
	{
		final int length = input.length();
		final StringBuilder builder = new StringBuilder(length);

		char c;

		for (int i = 0; i < length; i++)
		{
			// Anything above 'z', including every non-ASCII character, is dropped, so the later c
			// >= 'a' test admits only a to z.
			if ((c = input.charAt(i)) > 'z')
			{
				continue;
			}

			if (c >= 'a' || (c <= '9' && c >= '0') || ".-*".indexOf(c) != -1)
			{
				builder.append(c);
			}
			else if (c <= 'Z' && c >= 'A')
			{
				builder.append((char) (c + ' '));
			}
		}

		return builder;
	}
}
