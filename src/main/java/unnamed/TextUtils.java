/*
 * String helpers for replacement, tokenizing, charset detection, Java-style escaping and
 * percent-decoding. The escaping helpers use isLatin1 to decide whether escapeJava is needed, and
 * escapeJava writes only escapes that unescapeJava reads back.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public final class TextUtils
{
	/**
	 * Copies each run up to a match and then newString: replaceChar("a.b.c", '.', "::") gives
	 * "a::b::c"; with no match the input is returned as is.
	 */
	public static String replaceChar(String target, char oldChar, String newString)
	{
		int chars = target.indexOf(oldChar);
		if (chars == -1)
			return target;
		StringBuilder builder = new StringBuilder(target.length() + 10);
		int previousChar = 0;
		do
			builder.append(target, previousChar, chars).append(newString);
		while ((chars = target.indexOf(oldChar, previousChar = chars + 1)) != -1);
		return builder.append(target.substring(previousChar)).toString();
	}

	/**
	 * Null or blank input gives an empty array; any delimiter character splits, tokens are
	 * trimmed, and empty ones are dropped, so "a, ,b" with "," gives [a, b].
	 */
	public static String[] tokenize(String source, String delims)
	{
		if (source == null || (source = source.trim()).isEmpty())
			return new String[0];
		List tokens = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(source, delims);
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken().trim();
			if (!token.isEmpty())
				tokens.add(token);
		}
		String[] outputTokens = new String[tokens.size()];
		tokens.toArray(outputTokens);
		return outputTokens;
	}

	/**
	 * Characters outside Latin-1 are replaced during encoding, so the round trip no longer
	 * matches.
	 */
	private static boolean isLatin1(String s)
	{
		try
		{
			return s.equals(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1));
		} catch (Throwable unsupported)
		{
		}
		return false;
	}
	
	/**
	 * Returns the text and the charset name. Pure ASCII decodes the same in Latin-1 and UTF-8 and
	 * is reported as ISO-8859-1; {0xC3, 0xA9} survives a UTF-8 round trip as one character and is
	 * reported as UTF-8. Otherwise ISO-8859-15, then UTF-8, must round-trip, or the platform
	 * charset is used with a null name.
	 */
	public static String[] detectEncoding(byte[] raw)
	{
		try 
		{
			String x = new String(raw, StandardCharsets.ISO_8859_1);
			if(Arrays.equals(raw, x.getBytes(StandardCharsets.ISO_8859_1)))
			{
				String y = new String(raw, StandardCharsets.UTF_8);
				if(Arrays.equals(raw, y.getBytes(StandardCharsets.UTF_8)))
				{
					if(x.equals(y))
						return new String[] { x, "ISO-8859-1" };
					else
						return new String[] { y, "UTF-8" };
				}
			}
		} catch(Exception failure) { }
		try 
		{
			String x = new String(raw, "ISO-8859-15");
			if(Arrays.equals(raw, x.getBytes("ISO-8859-15")))
				return new String[] { x, "ISO-8859-15" };
		} catch(Exception failure) { }
		try 
		{
			String x = new String(raw, StandardCharsets.UTF_8);
			if(Arrays.equals(raw, x.getBytes(StandardCharsets.UTF_8)))
				return new String[] { x, "UTF-8" };
		} catch(Exception failure) { }
		return new String[] { new String(raw), null };
	}
	
	public static byte[] toLatin1Bytes(String value)
	{
		try 
		{
            return value.getBytes(StandardCharsets.ISO_8859_1);
        }
        catch(Exception error)
        {
        }
		return value.getBytes();
	}
	
	/**
	 * Null when the charset name is unknown or when re-encoding the text does not reproduce the
	 * input bytes.
	 */
	public static String decodeStrict(byte[] input, String encoding)
	{
		try 
		{
			String decodedValue = new String(input, encoding);
			byte[] encodedValue = decodedValue.intern().getBytes(encoding);
			if(!Arrays.equals(input,encodedValue))
                return null;
			return decodedValue;
		}
		catch(Exception error)
		{
			return null;
		}
	}

	/**
	 * Reads backslash-u with exactly four hex digits, plus t, r, n, f and backslash; any other
	 * escaped character is kept without its backslash. A trailing backslash, or fewer than four
	 * characters after the u, throws StringIndexOutOfBoundsException.
	 */
	public static String unescapeJava(String str)
	{
		int sz = str.length();
		StringBuilder out = new StringBuilder(sz);
		for (int i = 0; i < sz;)
		{
			char ch = str.charAt(i++);
			if (ch == '\\')
			{
				ch = str.charAt(i++);
				if (ch == 'u')
				{
					int value = 0;
					for (int j = 0; j < 4; j++)
					{
						ch = str.charAt(i++);
						switch (ch)
						{
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
							{
								// Each digit shifts in four bits: digits 0, 0, 4, 1 give 0x41,
								// 'A'.
								value = (value << 4) + ch - '0';
								break;
							}
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
							{
								value = (value << 4) + ch - 'a' + 10;
								break;
							}
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
							{
								value = (value << 4) + ch - 'A' + 10;
								break;
							}
							default:
							{
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
							}
						}
					}
					ch = (char) value;
				} else if (ch == 't')
					ch = '\t';
				else if (ch == 'r')
					ch = '\r';
				else if (ch == 'n')
					ch = '\n';
				else if (ch == 'f')
					ch = '\f';
				else if (ch == '\\')
					ch = '\\';
			}
			out.append(ch);
		}
		return out.toString();
	}

	/**
	 * Backslash, newline, tab and carriage return get two-character escapes; any other character
	 * below 32 or above 0x7E becomes a backslash, a u and four uppercase hex digits, so U+00E9 is
	 * written with 00E9.
	 */
	public static String escapeJava(String str)
	{
		int sz = str.length();
		StringBuilder out = new StringBuilder(sz << 1);
		for (int i = 0; i < sz; i++)
		{
			char ch = str.charAt(i);
			switch (ch)
			{
				case '\\':
				{
					out.append("\\\\");
					break;
				}
				case '\n':
				{
					out.append("\\n");
					break;
				}
				case '\t':
				{
					out.append("\\t");
					break;
				}
				case '\r':
				{
					out.append("\\r");
					break;
				}
				default:
				{
					if (ch > 0x7e || ch < 32)
						out.append("\\u").append(HEX_DIGITS[(ch >> 12) & 0x000F]).append(HEX_DIGITS[(ch >> 8) & 0x000F])
								.append(HEX_DIGITS[(ch >> 4) & 0x000F]).append(HEX_DIGITS[ch & 0x000F]);
					else
						out.append(ch);
					break;
				}
			}
		}
		return out.toString();
	}

	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F'};

	public static String escapeNonLatin1(String value)
	{
		if (isLatin1(value))
			return value;
		else
			return escapeJava(value);
	}

	public static String escapeProperty(String value)
	{
		// Newlines are escaped too, so the value stays on one line.
		if (isLatin1(value) && value.indexOf('\n') == -1)
			return value;
		else
			return escapeJava(value);
	}

	/**
	 * Decodes %XX escapes, repeating whole passes while a pass produced a '%': "%2541" becomes
	 * "%41" and then "A".
	 */
	public static String percentDecode(String setValue)
	{
		if (setValue.indexOf('%') == -1)
			return setValue;
		boolean percentEncodedPercents = false;
		do
		{
			percentEncodedPercents = false;
			int length = setValue.length();
			StringBuilder output = new StringBuilder(length);
			int startOfNonEncodedRegion = 0;
			int endOfNonEncodedRegion = 0;
			// A '%' needs two characters after it; one followed by a non-hex character stays
			// literal and scanning resumes just after it.
			while ((endOfNonEncodedRegion = setValue.indexOf('%', endOfNonEncodedRegion)) != -1
					&& endOfNonEncodedRegion + 3 <= length)
			{
				char firstNibble = setValue.charAt(++endOfNonEncodedRegion);
				int number;
				if (firstNibble <= '9' && firstNibble >= '0')
					number = firstNibble - '0';
				else if (firstNibble >= 'a' && firstNibble <= 'f')
					number = firstNibble - 'a' + 10;
				else if (firstNibble >= 'A' && firstNibble <= 'F')
					number = firstNibble - 'A' + 10;
				else
					continue;
				number <<= 4;
				firstNibble = setValue.charAt(++endOfNonEncodedRegion);
				if (firstNibble <= '9' && firstNibble >= '0')
					number += firstNibble - '0';
				else if (firstNibble >= 'a' && firstNibble <= 'f')
					number += firstNibble - 'a' + 10;
				else if (firstNibble >= 'A' && firstNibble <= 'F')
					number += firstNibble - 'A' + 10;
				else
					continue;
				if (number == '%')
					percentEncodedPercents = true;
				// The index sits on the second digit, so end - 2 is the '%' that closes the plain
				// text copied before the decoded character.
				output.append(setValue, startOfNonEncodedRegion, endOfNonEncodedRegion - 2).append((char) number);
				startOfNonEncodedRegion = ++endOfNonEncodedRegion;
			}
			// A start of 0 means nothing was decoded in this pass, so the value is kept.
			if(startOfNonEncodedRegion != 0)
				setValue = output.append(setValue.substring(startOfNonEncodedRegion)).toString();
		} while (percentEncodedPercents);
		return setValue;
	}
}
