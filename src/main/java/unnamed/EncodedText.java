/*
 * Holds raw bytes with an optional charset name and converts between the bytes and text, falling
 * back to ISO-8859-1 when the named charset cannot be used.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class EncodedText {
	
	public static final EncodedText EMPTY = new EncodedText(new byte[0]);
	
	public byte[] bytes;
	
	public String charsetName;
	
	public EncodedText(final byte[] bytes)
	{
		this.bytes = bytes;
	}
	
	public EncodedText(final byte[] bytes, final String charsetName)
	{
		this.bytes = bytes;
		this.charsetName = charsetName;
	}
	
	public final void setCharsetName(final String charsetName)
	{
		String s;
		// A null or blank name becomes null, so hasCharset then returns false.
		this.charsetName = (charsetName == null || (s=charsetName.trim()).isEmpty()) ? null : s;
	}
	
	public final String getCharsetName()
	{
		return charsetName;
	}
	
	public final boolean hasCharset()
	{
		return (charsetName != null);
	}
	
	public final void setText(final String text)
	{
		if (charsetName != null) {
			try {
				// An unsupported name falls through to ISO-8859-1 here but leaves charsetName set.
				bytes = text.getBytes(charsetName);
				return;
			} catch (Exception e) { }
		}
		try {
			bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			bytes = text.getBytes();
		}
	}
	
	public final boolean isEmpty()
	{
		return (bytes.length == 0);
	}
	
	@Override
	public final String toString()
	{
		if (charsetName != null) {
			try {
				return new String(bytes, charsetName);
			} catch (Exception e) {
				// Clearing the name makes later calls go straight to ISO-8859-1 instead of failing
				// again.
				charsetName = null;
			}
		}
		try {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		} catch (Exception e) { }
		return new String(bytes);
	}

}
