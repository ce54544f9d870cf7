/*
 * Encodes bytes to standard padded Base64 and decodes it back, both working on byte arrays of
 * ASCII characters. encode turns each group of three input bytes into four alphabet characters and
 * pads a short final group with '='. decode reverses this through DECODE_TABLE, which the static
 * initializer fills from ALPHABET.
 */
package unnamed;

public final class Base642
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	/**
	 * Indexed by unsigned byte value; any byte outside the alphabet, including '=', maps to 0.
	 */
	private static final byte[] DECODE_TABLE = new byte[256];
	static
	{
		for (int i = 0; i < 64; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
	}

	public static byte[] encode(byte[] input)
	{
		int inputLength = input.length;
		// Empty input returns the same array, not a new one.
		if (inputLength == 0)
			return input;
		// Four output characters per started group of three: 5 bytes give ((5 + 2) / 3) << 2 = 8.
		byte[] output = new byte[((inputLength + 2) / 3) << 2];
		int i, j, b1, b2, b3;
		for (i = 0, j = 0; inputLength > 0; inputLength -= 3)
			if (inputLength == 1)
			{
				// One byte left, e.g. 'M' (0x4D): the top six bits, 19, give 'T', and the low two
				// bits shifted up give 16, 'Q', so the group is "TQ==".
				b1 = input[i++];
				output[j++] = (byte) ALPHABET[(b1 >>> 2) & 0x3F];
				output[j++] = (byte) ALPHABET[(b1 << 4) & 0x30];
				output[j++] = '=';
				output[j++] = '=';
			} else if (inputLength == 2)
			{
				b1 = input[i++];
				b2 = input[i++];
				output[j++] = (byte) ALPHABET[(b1 >>> 2) & 0x3F];
				output[j++] = (byte) ALPHABET[((b1 << 4) & 0x30) + ((b2 >>> 4) & 0x0F)];
				output[j++] = (byte) ALPHABET[(b2 << 2) & 0x3C];
				output[j++] = '=';
			} else
			{
				b1 = input[i++];
				b2 = input[i++];
				b3 = input[i++];
				// The masks drop the sign extension of negative bytes, so only the byte's own bits
				// reach the index.
				output[j++] = (byte) ALPHABET[(b1 >>> 2) & 0x3F];
				output[j++] = (byte) ALPHABET[((b1 << 4) & 0x30) + ((b2 >>> 4) & 0x0F)];
				output[j++] = (byte) ALPHABET[((b2 << 2) & 0x3C) + ((b3 >>> 6) & 0x03)];
				output[j++] = (byte) ALPHABET[b3 & 0x3F];
			}
		return output;
	}

	public static byte[] decode(byte[] input)
	{
		// Counts only whole four-character groups, then drops one byte per trailing '=': "TQ=="
		// gives 3 - 2 = 1.
		int inputLength = (input.length / 4) * 3;
		if (inputLength == 0)
			return input;
		if (input[input.length - 1] == '=')
		{
			inputLength--;
			if (input[input.length - 2] == '=')
				inputLength--;
		}
		byte[] output = new byte[inputLength];
		int d1, d2, d3, d4;
		for (int i = 0, j = 0, length = input.length; length > 0; length -= 4)
		{
			// The & 0xFF turns a signed byte into a table index from 0 to 255.
			d1 = DECODE_TABLE[input[i++] & 0xFF];
			d2 = DECODE_TABLE[input[i++] & 0xFF];
			// For "TQ==": d1 = 19 and d2 = 16 give (19 << 2) | (16 >>> 4) = 76 | 1 = 77, 'M'.
			output[j++] = (byte) (((d1 << 2) & 0xFC) | ((d2 >>> 4) & 0x03));
			// A '=' ends the whole loop, so nothing after a padded group is read.
			if (input[i] == '=')
				break;
			d3 = DECODE_TABLE[input[i++] & 0xFF];
			output[j++] = (byte) (((d2 << 4) & 0xF0) | ((d3 >>> 2) & 0x0F));
			if (input[i] == '=')
				break;
			d4 = DECODE_TABLE[input[i++] & 0xFF];
			output[j++] = (byte) (((d3 << 6) & 0xC0) | (d4 & 0x3F));
		}
		return output;
	}
}
