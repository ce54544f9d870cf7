/*
 * Splits a compact locator into protocol, package prefix, simple name and port, and returns a URL
 * text built from them. Each successful parse overwrites the public fields. The name is
 * percent-decoded before the port is cut off, and the port appears in the URL only when it is not
 * the protocol's default.
 */
package unnamed;

public final class LocatorParser
{
	public Protocol protocol;
	public String packagePrefix;
	public String simpleName;
	public String portPart;
	public String hostAndPort;
	
	public final String parse(final String javaSimpleName, String loc)
	{
		int idx;
		// optional "o," marker before the protocol name
		if ( (idx = loc.indexOf(',', 1)) == 1)
		{
			if (loc.charAt(0) != 'o')
				throw new IllegalArgumentException("");
			// After the two-character marker is dropped, the protocol comma is sought from index 3
			// on, so a comma among the first three characters is not the separator.
			idx = (loc = loc.substring(2)).indexOf(',', 3);
		}
		
		// protocol name before the comma, HTTP if there is none
		if (idx == -1)
			protocol = Protocol.HTTP;
		else
		{
			// An unknown protocol name aborts with an exception instead of falling back to HTTP.
			if ((this.protocol = Protocol.forName(loc.substring(0, idx))) == null)
				throw new IllegalArgumentException("");
			
			loc = loc.substring(idx + 1);
		}
		
		String locator;
		int port;
		
		if (javaSimpleName.indexOf('.') == -1)
		{
			// everything up to and including the last dot is the prefix
			if ((idx = loc.lastIndexOf('.')) == -1)
			{
				locator = loc;
				this.packagePrefix = "";
			}
			else
			{
				// E.g. loc "a.b.c" gives prefix "a.b." and name "c"; without a dot the prefix is
				// empty.
				this.packagePrefix = loc.substring(0, idx + 1);
				locator = loc.substring(idx + 1);
			}

			this.simpleName = locator;
			
			// decode "%XX" escapes, dropping spaces and control characters;
			// repeat while a "%25" produced a new '%'
			if (this.simpleName.indexOf('%') != -1)
			{
				boolean replaced;
				final StringBuilder dest = new StringBuilder(this.simpleName.length());
				do
				{
					replaced = false;
					
					final String src = this.simpleName;
					final int len = src.length();
					dest.setLength(0);

					int copyBase = 0;
					int start = idx = 0;

					// The start+3 <= len test needs two characters after the '%'; a '%' followed
					// by a non-hex digit stays in the output, and scanning resumes after it.
					while ((start = src.indexOf('%', start)) != -1 && start + 3 <= len)
					{
						final char digit1;
						if (((digit1 = src.charAt(++start)) <= '9' && digit1 >= '0'))
							idx = digit1 -'0';
						else if(digit1 >= 'a' && digit1 <= 'f')
							idx = digit1 -87;
						else if(digit1 >= 'A' && digit1 <= 'F')
							idx = digit1 -55;
						else
							continue;
						
						idx <<= 4;

						final char digit2 = src.charAt(++start);
						if (digit2 <= '9' && digit2 >= '0')
							idx += digit2 -'0';
						else if(digit2 >= 'a' && digit2 <= 'f')
							idx += digit2 -87;
						else if(digit2 >= 'A' && digit2 <= 'F')
							idx += digit2 -55;
						else
							continue;
						
						// Decoded values up to space are dropped, e.g. "a%20b" becomes "ab".
						if (idx <= ' ')
						{
							// copy everything upto, but excluding, the %
							dest.append(src, copyBase, start-2);

							copyBase = ++start;
						}
						else
						{
							// A decoded '%' can start a new escape, so another pass runs: "%2541"
							// becomes "%41" and then "A".
							if (idx == '%')
								replaced = true;
							
							// copy everything upto, but excluding, the %
							dest.append(src, copyBase, start-2).append((char)idx);

							copyBase = ++start;
						}
					}
					
					if (copyBase != 0)
						this.simpleName = dest.append(this.simpleName.substring(copyBase)).toString();

				} while (replaced);
			}
			
			final int port1;
			if ((port1 = this.simpleName.indexOf(':')) == -1)
				port = this.protocol.defaultPort;
			else
			{
				// A non-numeric port keeps the colon and its text in the name and falls back to
				// the default port.
				try
				{
					port = Integer.parseInt(simpleName.substring(port1 + 1));
					this.simpleName = simpleName.substring(0, port1);
				}
				catch (final Exception e)
				{
					port = this.protocol.defaultPort;
				}
			}
			
			this.simpleName = '.' + this.simpleName;
		}
		else
		{
			this.packagePrefix = "";
			
			try
			{
				port = Integer.parseInt(loc);
			}
			catch (final Exception e)
			{
				port = this.protocol.defaultPort;
			}
			
			this.simpleName = "";
		}
		
		if (this.protocol.isDefaultPort(port))
		{
			this.portPart = "";
			this.hostAndPort = this.simpleName;
		}
		else
		{
			this.portPart = new StringBuilder(8).append(':').append(port).toString();
			this.hostAndPort = new StringBuilder(14).append(this.simpleName).append(this.portPart).toString();
		}
		
		final StringBuilder b = new StringBuilder(60);
		b.append(this.protocol).append("://");
		
		b.append(this.packagePrefix);
		
		b.append(javaSimpleName).append(this.simpleName);
		
		// add port number to URL (empty for the protocol's default port)
		b.append(this.portPart);

		return b.toString();
	}
}
