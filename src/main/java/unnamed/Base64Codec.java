/*
 * Converts bytes to and from Base64 text in the standard alphabet with no '=' padding. encode puts
 * a one-letter prefix before the groups, giving how many bytes the last group holds, and
 * decodeLengthPrefixed reads that prefix to restore the exact byte count. decode takes unprefixed
 * text made of whole four-character groups, and filterAlphabet can strip other characters first.
 * Both decoders share DECODE_TABLE, filled once when the class loads.
 */
package unnamed;

public final class Base64Codec {
	
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final byte[] DECODE_TABLE = new byte[256];
	
	static {
		// Only the 64 alphabet characters get entries, so any other character code stays 0 and
		// decodes like 'A'. Input characters must have codes below 256 to index the table.
		for (int i = 64;i-- > 0;)
			DECODE_TABLE[ALPHABET[i]] = (byte)i;
	}
	
	// The first character tells how many bytes the last block holds ('A' = 1, 'B' = 2, 'C' = 3)
	public static byte[] decodeLengthPrefixed(final String data)
	{
		int length = data.length();
		if (length == 0)
			return new byte[0];
		// The prefix character and the last group are left out of the loop count. Example: prefix
		// 'B' plus 8 characters gives length 9, so (9-1)/4-1 = 1 full group, and rem = 'B'-64 = 2,
		// for a 5-byte buffer.
		length = (length-1)/4-1;
		int rem = -64+data.charAt(0);
		final byte[] buffer = new byte[length*3+rem];
		long type;
		int index = 1;
		int pos = 0;
		for (int i = 0;i < length;i++)
		{
			type = ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 18)
					| ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 12)
					| ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 6)
					| (DECODE_TABLE[data.charAt(index++)]&0x3f);
			buffer[pos++] = (byte)((type >> 16)&0xff);
			buffer[pos++] = (byte)((type >> 8)&0xff);
			buffer[pos++] = (byte)(type&0xff);
		}
		// The last group always spans four characters, and rem decides how many of its three bytes
		// are kept.
		if (rem > 0)
		{
			type = ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 18)
					| ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 12)
					| ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 6)
					| (DECODE_TABLE[data.charAt(index)]&0x3f);
			buffer[pos++] = (byte)((type >> 16)&0xff);
			if (rem > 1)
				buffer[pos++] = (byte)((type >> 8)&0xff);
			if (rem > 2)
				buffer[pos] = (byte)(type&0xff);
		}
		return buffer;
	}
	
	public static String encode(final byte[] data)
	{
		int length = data.length;
		if (length == 0)
			return "";
		// One group is always held back for the tail, so a length divisible by 3 still sends its
		// last 3 bytes there with prefix 'C'. For example, 5 bytes give one full group, prefix 'B'
		// and 9 characters, which exactly fills the capacity 1+4+4.
		int fullBlocks = (length-1)/3;
		final StringBuilder str = new StringBuilder(1+(fullBlocks << 2)+4);
		int remainder;
		switch (length%3)
		{
		case 0:
			str.append('C');
			remainder = 3;
			break;
		case 1:
			str.append('A');
			remainder = 1;
			break;
		case 2:
			str.append('B');
			remainder = 2;
			break;
		default:
			remainder = 0;
		}
		int pos = 0;
		long type;
		for (int i = 0;i < fullBlocks;i++)
		{
			type = ((((long)data[pos++])&0xff) << 16)
					| ((((long)data[pos++])&0xff) << 8)
					| (((long)data[pos++])&0xff);
			str.append(ALPHABET[(int)((type >> 18)&0x3f)]);
			str.append(ALPHABET[(int)((type >> 12)&0x3f)]);
			str.append(ALPHABET[(int)((type >> 6)&0x3f)]);
			str.append(ALPHABET[(int)(type&0x3f)]);
		}
		if (remainder > 0)
		{
			// Bytes missing from the last group stay zero, so they encode as 'A', and the prefix
			// drops them again on decode.
			type = ((((long)data[pos++])&0xff) << 16);
			if (remainder > 1)
				type |= (((long)data[pos++])&0xff) << 8;
			if (remainder > 2)
				type |= ((long)data[pos])&0xff;
			str.append(ALPHABET[(int)((type >> 18)&0x3f)]);
			str.append(ALPHABET[(int)((type >> 12)&0x3f)]);
			str.append(ALPHABET[(int)((type >> 6)&0x3f)]);
			str.append(ALPHABET[(int)(type&0x3f)]);
		}
		return str.toString();
	}
	
	public static byte[] decode(final String data)
	{
		// Characters after the last full group of four are ignored. A padding '=' decodes as zero
		// bits, so padded input yields trailing zero bytes.
		int length = data.length()/4;
		if (length == 0)
			return new byte[0];
		final byte[] buffer = new byte[length*3];
		long type;
		int index = 0;
		int pos = 0;
		while (length-- > 0)
		{
			type = ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 18)
					| ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 12)
					| ((DECODE_TABLE[data.charAt(index++)]&0x3f) << 6)
					| (DECODE_TABLE[data.charAt(index++)]&0x3f);
			buffer[pos++] = (byte)((type >> 16)&0xff);
			buffer[pos++] = (byte)((type >> 8)&0xff);
			buffer[pos++] = (byte)(type&0xff);
		}
		return buffer;
	}
	
	public static String filterAlphabet(final String base64)
	{
		final int length = base64.length();
		final StringBuilder str = new StringBuilder(length);
		for (int i = 0;i < length;i++)
		{
			char c = base64.charAt(i);
			// Keeps alphabet characters in their order and drops all others, such as whitespace,
			// line breaks and '='.
			for (int j = ALPHABET.length;j-- > 0;)
				if (ALPHABET[j] == c)
				{
					str.append(c);
					break;
				}
		}
		return str.toString();
	}

}
