/*
 * Parses a wildcard rule text into a type, a match mode and a match value, then uses them to test
 * or filter separator-delimited strings. setPath trims and percent-decodes the text, peels off the
 * leading separator and trailing name/value delimiter for separator types, and turns leading and
 * trailing '*' into mode bits before assign stores the fields. matchesAny, stripMatches and
 * normalizePath split input on delimiters, take each token's name before delimiter, and compare it
 * with matchValue under matchMode. toPatternString2 and toString rebuild the rule text, and
 * includes lets RuleIndex drop rules covered by others.
 */
package unnamed;

import java.util.StringTokenizer;

public final class UrlRule2 extends ClassNamePattern
{
	/**
	 * Types 0, 1, 2, 3 and 6 use separators, 4 and 5 wrap matchValue in slashes, 7 keeps a plain
	 * lower-cased value.
	 */
	public int type;
	public String pattern;
	public String matchValue;
	/**
	 * Bit 2 marks a leading '*' and bit 4 a trailing '*', so 6 means contains and 0 exact; 1
	 * matches everything.
	 */
	public int matchMode;
	/**
	 * Separates a token's name from its value, e.g. '=' in "a=1"; zero when unused.
	 */
	public char delimiter = (char)0;
	/**
	 * Characters that split input into tokens; null for types 4, 5 and 7.
	 */
	public String delimiters = null;
	
	public UrlRule2 (final String parent, final int type, final String text)
	{
		super (parent);
		setPath (type, text);
	}
	
	protected final ClassNamePattern newInstance()
	{
		return new UrlRule2 (null, 2, null);
	}
	
	public final int getType()
	{
		return this.type;
	}
	
	public final void setPath (final int type, final String text)
	{
		final String s1;
		// Blank input or a lone '*' gives a match-all rule with the type's default separators.
		if ((s1=cleanInput(text)) != null && !("*").equals(s1))
		{
			int l=0;
			String s2 = null;
			
			l=(int)s1.length();
			
			char delimiter = (char)0;
			
			StringBuilder sb = new StringBuilder (l).append (s1);
			
			switch (type)
			{
				case (int)0:
				case (int)1:
				case (int)2:
				case (int)3:
				case (int)6:
					
					// For separator types the first character becomes delimiters and the last
					// becomes delimiter, e.g. "&foo*=" gives "&", '=' and "foo*"; with one
					// character only, delimiter defaults to '='.
					s2 = (sb.substring (0,1));
					
					sb.deleteCharAt ((int)0);
					
					if (--l==(int)0)
					{
						delimiter = (char)'=';
					}
					else
					{
						--l;
						delimiter = sb.charAt (l);
						sb.deleteCharAt (l);
					}
					break;
					
				default:
					break;
			}
			
			int matchMode = 0;
			
			// l is the remaining length. The trailing check below decrements l even without a '*',
			// so a one-character pattern is not tested again as a leading '*'; "*foo*" gives mode
			// 6 and "foo".
			if ((int)l==1
				&& sb.charAt((int)0) == '*')
			{
				sb.deleteCharAt ((int)0);
				
				matchMode = (int)1;
			}
			else
			{
				if ((int)l>(int)0)
				{
					if (sb.charAt(--l) == '*')
					{
						sb.deleteCharAt (l);
						
						matchMode = (int)4;
					}
				}
				
				if ((int)l>(int)0)
				{
					if (sb.charAt((int)0) == '*')
					{
						sb.deleteCharAt ((int)0);
						
						matchMode |= (int)2;
					}
				}
			}
			
			assign (type, matchMode, sb.toString(), delimiter, s2);
		}
		else
		{
			assign (type, 1, null, (char)0, null);
		}
	}
	
	private void assign (final int type, int matchMode, final String text, char delimiter, String delimiters)
	{
		String pattern = null;
		
		// Without text the rule matches everything, with '=' and "&" for types 0 to 3, '=' and ";"
		// for 6, and no separators for 4, 5 and 7.
		if (text == null)
		{
			matchMode = (int)1;
			pattern = null;
			
			this.matchValue = null;
			
			switch (type)
			{
				case (int)0:
					
				case (int)1:
					
				case (int)2:
					
				case (int)3:
					
					delimiter = (char)'=';
					delimiters = "&";
					
					break;
					
				case (int)4:
					
				case (int)5:
					
				case (int)7:
					
					delimiter = (char)0;
					delimiters = null;
					
					break;
					
				case (int)6:
					
					delimiter = (char)'=';
					delimiters = ";";
					
					break;
					
				default:
					
					break;
			}
		}
		else
		{
			pattern = text.trim();
			
			// Text that trims to empty, such as what "**" leaves, also becomes match-all.
			if (pattern.isEmpty())
			{
				matchMode = (int)1;
				pattern = null;
				this.matchValue = null;
			}
			else
			{
				String s2;
				
				switch (type)
				{
					case (int)0:
					case (int)1:
					case (int)2:
					case (int)3:
					case (int)6:
						
						// matchValue keeps slashes for token comparison while pattern drops them,
						// e.g. "Foo/Bar" gives "foo/bar" and "foobar".
						s2 = pattern.toLowerCase();
						
						this.matchValue = s2;
						
						pattern = stripSlashes (s2);
						break;
						
					case (int)4:
						
						s2 = containsDigit (pattern);
						
						this.matchValue = normalizeName (pattern, false);
						
						// Without a leading wildcard the value is anchored with "/"; type 5 also
						// appends "/" unless there is a trailing wildcard.
						if ((matchMode & (int)2) <= (int)0)
						{
							this.matchValue = "/" + this.matchValue;
						}
						
						pattern = s2;
						
						delimiter = (char)0;
						delimiters = null;
						break;
						
					case (int)5:
						
						s2 = containsDigit (pattern);
						
						this.matchValue = normalizeName (pattern, false);
						
						if ((matchMode & (int)2) <= (int)0)
						{
							this.matchValue = "/" + this.matchValue;
						}
						
						if ((matchMode & (int)4) <= (int)0)
						{
							this.matchValue = this.matchValue + "/";
						}
						
						pattern = s2;
						
						delimiter = (char)0;
						delimiters = null;
						break;
						
					case (int)7:
						
						this.matchValue = (pattern = pattern.toLowerCase());
						
						delimiter = (char)0;
						delimiters = null;
						break;
						
					default:
						
						this.matchValue = null;
						
						break;
				}
			}
		}
		{
			this.type = type;
			this.matchMode = matchMode;
			this.pattern = pattern;
			this.delimiter = delimiter;
			this.delimiters = delimiters;
		}
	}
	
	// lower-cases ASCII letters, turns backslashes into slashes and writes other control/Latin-1 characters as hex
	private static String containsDigit (final String text)
	{
		int position = 0;
		char c = (char)0;
		
		final int l = text.length();
		
		final StringBuilder sb = new StringBuilder (l);
		
		for (position=(int)0; (int)position<(int)l; ++position)
		{
			// Characters at or above U+0100 are dropped; hex output is not padded, so a tab
			// becomes just "9".
			if ((c=text.charAt((int)position)) < (int)'Ā')
			{
				if ((int)c>=(int)32
					&& (int)c<=(int)126)
				{
					if (c != '/'
						&& c != '\\')
					{
						if ((int)c>=(int)'A'
							&& (int)c<=(int)'Z')
						{
							sb.append ((char)(((int)c + (int)' ')));
						}
						else
						{
							sb.append (c);
						}
					}
					else
					{
						sb.append ('/');
					}
				}
				else
				{
					sb.append (Integer.toHexString((int)c));
				}
			}
		}
		
		return sb.toString();
	}
	
	private static String stripSlashes (final String text)
	{
		int position;
		char c;
		
		final int l=text.length();
		
		final StringBuilder sb = new StringBuilder (l);
		
		for (position=(int)0; (int)position<(int)l; ++position)
		{
			// Characters at or above U+0100 are dropped; other non-printable ones become two-digit
			// escapes, e.g. a tab becomes "%09".
			if ((c=text.charAt((int)position)) < (int)'Ā')
			{
				if ((int)c>=(int)32
					&& (int)c<=(int)126)
				{
					if (c != '/'
						&& c != '\\')
					{
						sb.append (c);
					}
				}
				else
				{
					sb.append ('%')
						.append (HEX_DIGITS[(((int)c>>(int)4) & (int)15)])
						.append (HEX_DIGITS[((int)c & (int)15)]);
				}
			}
		}
		
		return sb.toString();
	}
	
	// hexadecimal digits for URL encoding
	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	private static String cleanInput (final String s1)
	{
		String s2;
		
		// Null or blank input gives null, which setPath treats like "*".
		if (s1!=null
			&& !(s2=s1.trim()).isEmpty())
		{
			s2 = TextUtils.percentDecode (s2);
			
			return s2;
		}
		else
		{
			return null;
		}
	}
	
	public final boolean includes (final ClassNamePattern rule)
	{
		// The argument must be a UrlRule2. Type 2 also covers types 0 and 1, and both the
		// inherited check and matchesPart on mode and pattern must hold.
		final UrlRule2 r = (UrlRule2)rule;
		
		if ((this.type==r.type
			|| (this.type==2
				&& (r.type==0 || r.type==1)))
			&& super.includes(r)
			&& matchesPart (this.matchMode, this.pattern, r.matchMode, r.pattern))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final String stripMatches (final String s1)
	{
		String s2;
		
		if (s1.indexOf(delimiters) == -1)
		{
			return s1;
		}
		
		StringBuilder sb = new StringBuilder (s1.length());
		
		final StringTokenizer tokens = new StringTokenizer (s1, delimiters);
		int index = 0;
		String s3=null;
		
		for (; tokens.hasMoreTokens();)
		{
			s2 = tokens.nextToken();
			
			// Only the token's name, the part before delimiter, is lower-cased and compared; the
			// whole token is kept or dropped.
			s3 = ((index=s2.indexOf(delimiter)) != -1 ? s2.substring((int)0, (int)index) : s2).toLowerCase();
			
			switch (this.matchMode)
			{
				case (int)0:
					
					if (!s3.equals(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)4:
					
					if (!s3.startsWith(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)2:
					
					if (!s3.endsWith(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)6:
					
					if (!s3.contains(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				// Match-all mode drops every token, so the result is null.
				case (int)1:
					
				default:
					
					break;
			}
		}
		
		if ((int)(index=sb.length()) == (int)0)
		{
			return null;
		}
		
		// Removes the separator appended after the last kept token; e.g. mode 4 with matchValue
		// "utm_" turns "a=1&utm_x=2&b=3" into "a=1&b=3".
		sb.deleteCharAt ((int)--index);
		
		if (sb.length() == 0)
		{
			return null;
		}
		else
		{
			return sb.toString();
		}
	}
	
	public final String normalizePath (final String text)
	{
		// Filters tokens as stripMatches does, but match-all returns null at once and input
		// without a separator is still filtered as one token.
		if (this.matchMode == (int)1)
		{
			return null;
		}
		
		StringBuilder sb = new StringBuilder (text.length());
		
		final StringTokenizer tokens = new StringTokenizer (text, delimiters);
		int index = 0;
		String s2;
		String s3=null;
		
		for (; tokens.hasMoreTokens();)
		{
			s2 = tokens.nextToken();
			
			s3 = ((index=s2.indexOf(delimiter)) != -1 ? s2.substring((int)0, (int)index) : s2).toLowerCase();
			
			switch (this.matchMode)
			{
				case (int)0:
					
					if (!s3.equals(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)4:
					
					if (!s3.startsWith(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)2:
					
					if (!s3.endsWith(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)6:
					
					if (!s3.contains(this.matchValue))
					{
						sb.append (s2) .append (delimiters);
					}
					break;
					
				case (int)1:
					
				default:
					
					break;
			}
		}
		
		if ((int)(index=sb.length()) == (int)0)
		{
			return null;
		}
		
		sb.deleteCharAt ((int)--index);
		
		if (sb.length() == 0)
		{
			return null;
		}
		else
		{
			return sb.toString();
		}
	}
	
	public final boolean matchesAny (final String text)
	{
		// Match-all accepts any text; otherwise one token whose name fits matchValue under
		// matchMode is enough.
		if (matchMode == 1)
		{
			return true;
		}
		
		final StringTokenizer tokens = new StringTokenizer (text, delimiters);
		int index = 0;
		String s2;
		String s3;
		for (; tokens.hasMoreTokens();)
		{
			s2 = tokens.nextToken();
			
			s2 = (index=s2.indexOf(delimiter)) != -1 ? s2.substring((int)0, (int)index) : s2;
			
			s3 = s2.toLowerCase();
			
			switch (matchMode)
			{
				case (int)0:
					
					if (s3.equals(matchValue))
					{
						return true;
					}
					break;
					
				case (int)4:
					
					if (s3.startsWith(matchValue))
					{
						return true;
					}
					break;
					
				case (int)2:
					
					if (s3.endsWith(matchValue))
					{
						return true;
					}
					break;
					
				case (int)6:
					
					if (s3.contains(matchValue))
					{
						return true;
					}
					break;
					
				case (int)1:
					
				default:
					
					break;
			}
		}
		
		return false;
	}
	
	public final String toPatternString2()
	{
		StringBuilder sb = new StringBuilder();
		
		// Rebuilds the text setPath parses, e.g. type 0 with delimiters "&", mode 4, pattern "foo"
		// and delimiter '=' gives "&foo*=".
		switch (type)
		{
			case (int)0:
			case (int)1:
			case (int)2:
			case (int)3:
			case (int)6:
				
				sb.append (delimiters);
				
				break;
				
			default:
				break;
		}
		
		if (matchMode == 1)
		{
			sb.append ('*');
		}
		else
		{
			if ((matchMode & 2) > 0)
			{
				sb.append ('*');
			}
			
			sb.append (pattern);
			
			if ((matchMode & 4) > 0)
			{
				sb.append ('*');
			}
		}
		
		switch (type)
		{
			case (int)0:
			case (int)1:
			case (int)2:
			case (int)3:
			case (int)6:
				
				sb.append (delimiter);
				
				break;
				
			default:
				break;
		}
		
		return sb.toString();
	}
	
	public final boolean isComplete()
	{
		// Always true, so every UrlRule2 passes RuleIndex's completeness filter.
		return true;
	}
	
	public final String toString()
	{
		// Prefixes describe() when specified, then the type number and pattern text, e.g.
		// "0&foo*="; RuleIndex.removeRedundant uses this string to find duplicates.
		return (isSpecified() ? describe() : "") + (type+toPatternString2());
	}
}
