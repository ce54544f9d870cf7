/*
 * Prepends a string, taken as ISO-8859-1 bytes, to a byte array.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class ByteUtils
{
	public static byte[] concatBytes(String preceding, byte[] following)
	{
		// A null string yields following itself, or a new empty array when both are null.
		if (preceding == null)
			if (following != null)
				return following;
			else
				return new byte[0];
		byte[] bytes;
		try
		{
			// The platform charset is used only if the Latin-1 conversion throws.
			bytes = preceding.getBytes(StandardCharsets.ISO_8859_1);
		} catch (Exception failOnLatin1)
		{
			bytes = preceding.getBytes();
		}
		if (following == null)
			return bytes;
		else
		{
			// "ab" followed by {1} gives {97, 98, 1}.
			int offset = bytes.length;
			int count = following.length;
			byte[] returnable = new byte[offset + count];
			System.arraycopy(bytes, 0, returnable, 0, offset);
			System.arraycopy(following, 0, returnable, offset, count);
			return returnable;
		}
	}
}
