package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A header field: an optional name before a colon, the value up to the first ';',
 * then parameters of the form name[=value].
 */
public final class HeaderField
{
	final String name;
	public String value;
	private final HashMap parameters = new HashMap();

	/**
	 * str must be non-empty because charAt(0) is read first. "Content-Type: text/html;
	 * charset=UTF-8" gives name "Content-Type", value "text/html" and parameter charset "UTF-8".
	 */
	public HeaderField(final boolean skipNameColon, final String str)
	{
		final int len = str.length();
		int i = 0;
		char ch;
		
		if (skipNameColon)
		{
			final StringBuilder s = new StringBuilder();
			// name up to white space or colon
			while ((ch = str.charAt(i)) > ' ' && ch != ':')
			{
				s.append(ch);
				// A name filling the whole string leaves value null.
				if (++i == len)
				{
					name = s.toString();
					return;
				}
			}
			name = s.toString();
			
			// skip white space
			if (ch <= ' ')
			{
				do
				{
					// Text that ends after the name or colon leaves value null.
					if (++i == len)
						return;
				} while ((ch = str.charAt(i)) <= ' ');
			}
			
			// skip colon and the white space after it
			if (ch == ':')
			{
				do
				{
					if (++i == len)
						return;
				} while ((ch = str.charAt(i)) <= ' ');
			}
		}
		else
		{
			// Without a name, leading white space before the value is skipped.
			name = null;
			
			// skip white space
			while ((ch = str.charAt(i)) <= ' ')
			{
				if (++i == len)
					return;
			}
		}

		// value up to white space or ';'
		final StringBuilder s = new StringBuilder();
		do
		{
			s.append(ch);
			if (++i == len)
			{
				this.value = s.toString();
				return;
			}
		} while ((ch = str.charAt(i)) > ' ' && ch != ';');
		
		this.value = s.toString();

		// skip white space
		if (ch <= ' ')
		{
			do
			{
				if (++i == len)
					return;
			}
			while ((ch = str.charAt(i)) <= ' ');
		}
		
		// skip ';' and the white space after it
		if (ch == ';')
		{
			do
			{
				if (++i == len)
					return;
			}
			while (str.charAt(i) <= ' ');
		}
		
		// parameters: TOKEN ["=" TOKEN]
		while (i < len)
		{
			char endChar;
			while ((endChar = str.charAt(i)) <= ' ' && ++i != len);
			
			final StringBuilder param = new StringBuilder();
			do
			{
				param.append(endChar);
				if (++i == len)
				{
					final String key = param.toString().toLowerCase();
					this.parameters.put(key, null);
					return;
				}
			}
			while ((endChar = str.charAt(i)) > ' ' && endChar != '=');

			// skip white space
			while ((endChar = str.charAt(i)) <= ' ')
			{
				if (++i == len)
				{
					this.parameters.put(param.toString().toLowerCase(), null);
					return;
				}
			}
			
			if (endChar == '=')
			{
				++i;

				// skip white space
				for (; i < len && (endChar = str.charAt(i)) <= ' '; i++);

				if (i == len)
				{
					final String key = param.toString().toLowerCase();
					this.parameters.put(key, null);
					continue;
				}

				final StringBuilder value = new StringBuilder();
				// An unquoted value runs to CR, LF or ';', so it may contain spaces.
				if (endChar != '\'' && endChar != '"')
				{
					// unquoted value up to line end or ';'
					char c;
					for (; i < len && (c = str.charAt(i)) != '\r' && c != '\n' && c != ';'; i++)
						value.append(c);
				}
				else
				{
					// quoted value up to the matching quote
					final char begChar = endChar;
					char c;
					// There is no escape handling, and an unclosed quote takes the rest of the
					// string.
					for (i++; i < len && (c = str.charAt(i)) != begChar; i++)
						value.append(c);
					
					// Steps past the closing quote.
					i++;
				}

				// skip white space and ';'
				char c;
				for (; i < len && ((c = str.charAt(i)) <= ' ' || c == ';'); i++);

				final String key = param.toString().toLowerCase();
				// An empty value is stored as null, like a parameter without '='.
				this.parameters.put(key, value.length() > 0? value.toString() : null);
			}
			else
			{
				final String key = param.toString().toLowerCase();
				this.parameters.put(key, null);
			}
		}
	}
	
	/**
	 * The key is looked up as given, and parsing lower-cases names, so pass lower-case keys.
	 */
	public final String getParameter(final String key)
	{
		return (String) parameters.get(key);
	}
	
	@Override
	public final String toString()
	{
		final StringBuilder builder = new StringBuilder(30); 
		// A null name or value prints as "null".
		builder.append(name).append(':').append(value);
		
		if (!parameters.isEmpty())
		{
			Map.Entry entry;
			String param;
			for (final Iterator i = parameters.entrySet().iterator(); i.hasNext();)
			{
				entry = (Map.Entry) i.next();
				builder.append("; ").append((String)entry.getKey());

				if ((param = (String)entry.getValue()) != null)
				{
					builder.append('=');
					
					// A value containing '"' is wrapped in single quotes instead. HashMap order
					// means parameters come out in no fixed order.
					if (param.indexOf('"') == -1)
						builder.append('"').append(param).append('"');
					else
						builder.append('\'').append(param).append('\'');
				}
			}
		}
						
		return builder.toString();
	}
}
