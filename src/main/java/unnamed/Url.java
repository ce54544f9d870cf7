/*
 * Parses a URL string into scheme, user info, host labels, port, directory, file, query and
 * anchor, and rebuilds text forms from those parts. The constructor and appendPath run parse,
 * which hands file URLs to parseFileUrl and all others to parseHost, then derives the extension.
 * spec, the text without its anchor, drives equality, hashing and toString; setFile leaves spec
 * and extension unchanged until updateSpec and updateExtension are called.
 */
package unnamed;

public final class Url implements Comparable
{
	public String spec;
	public Protocol scheme;
	public String host;
	protected String subdomain;
	protected String topLevel;
	public String domain;
	public String user,password,authority;
	public int port;
	/**
	 * Request body bytes; parse never sets or clears them.
	 */
	public byte[] postData;
	String postText;
	
	public String query;
	/** the text after '#', or null */
	public String anchor;
	protected String directory;
	protected String file;
	public String extension;
	
	public Url(final String spec)
	{
		parse(spec);
	}
	
	public final boolean isScheme(final Protocol scheme)
	{
		return this.scheme == scheme;
	}
	
	public final String getSubdomain()
	{
		return this.subdomain;
	}
	
	public final boolean isDomainEmpty()
	{
		return domain == null || domain.isEmpty();
	}
	
	public final String getTopLevel()
	{
		return this.topLevel;
	}
	
	public final boolean isHost(final String host)
	{
		return host.equals(this.host);
	}
	
	public final boolean matchesDomainTld(final String domain, final String topLevel)
	{
		// Top levels match when equal or both null, as for dotless hosts; the domain must be equal
		// too.
		return domain.equals(this.domain) && (this.topLevel != null && this.topLevel.equals(topLevel) ||
				this.topLevel == null && topLevel == null);
	}
	
	public final void appendAuthority(final StringBuilder s)
	{
		s.append(this.scheme).append("://").append(this.authority);
	}
	
	public final String getUrlWithQuery()
	{
		final StringBuilder b = new StringBuilder(200);
		appendBase(b);

		if (file != null)
			b.append(file);
		
		if (query != null)
			b.append('?').append(query);
		
		return b.toString();
	}
	
	public final String getDirectory()
	{
		return this.directory;
	}
	
	public final boolean isDirectory(final String directory)
	{
		return directory.equals(this.directory);
	}
	
	public final void appendBase(final StringBuilder b)
	{
		appendAuthority(b);
		b.append(this.directory);
	}
	
	/**
	 * Text after the first '?' replaces query, while a file without '?' keeps the old query; an
	 * empty file becomes null.
	 */
	public final void setFile(final String file)
	{
		int idx;
		if ((idx = file.indexOf('?')) == -1)
			this.file = file;
		else
		{
			this.query = file.substring(idx + 1);
			this.file = file.substring(0, idx);
		}
		
		if (this.file.isEmpty())
			this.file = null;
	}
	
	/**
	 * Rebuilds scheme, authority and directory, then re-parses with path appended, so the old
	 * file, query and anchor drop out unless path supplies new ones.
	 */
	public final void appendPath(final String path)
	{
		final StringBuilder b = new StringBuilder(200);
		appendBase(b);

		if (path != null)
			b.append(path);

		parse(b.toString());
	}
	
	public final String getFile()
	{
		return this.file;
	}
	
	public final boolean isFile(final String file)
	{
		return file.equals(this.file);
	}
	
	public final String getUrlWithoutQuery()
	{
		final StringBuilder b = new StringBuilder(200);
		appendBase(b);

		if (file != null)
			b.append(file);
		
		return b.toString();
	}
	
	/**
	 * Without a query the file alone is returned, which may be null; a null file with a query
	 * gives "?query".
	 */
	public final String getFileAndQuery()
	{
		if (query == null)
			return file;
		
		final StringBuilder b = new StringBuilder(100);
		if (file != null)
			b.append(file);
		
		return b.append('?').append(query).toString();
	}
	
	public final String getPathAndQuery()
	{
		final StringBuilder b = new StringBuilder(200);
		b.append(this.directory);
		if (this.file != null)
			b.append(this.file);
		
		if (this.query != null)
			b.append('?').append(this.query);
		
		return b.toString();
	}
	
	public final String getQuery()
	{
		return this.query;
	}
	
	public final String getPostText()
	{
		if (this.postData != null)
		{
			if (this.postText != null)
				return this.postText;
			
			try
			{
				return new String(this.postData);
			}
			catch (final Exception e)
			{
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Joins the query and the decoded post body with '&', returns whichever one exists, or null
	 * when neither does.
	 */
	public final String getQueryAndPost()
	{
		try
		{
			if (this.query == null)
			{
				if (this.postData == null)
					return null;
				
				return new String(this.postData);
			}
			else if (this.postData == null)
				return this.query;
			
			return new StringBuilder(200).append(query).append('&').append(new String(this.postData)).toString();
		}
		catch (final Exception e)
		{
			return null;
		}
	}
	
	private void parse(final String spec)
	{
		// Only text after the last '#' goes to anchor, and spec keeps neither that text nor the '#'.
		int startIdx = spec.lastIndexOf('#');
		String target;
		anchor = startIdx != -1 ? spec.substring(startIdx + 1) : null;
		if (startIdx != -1)
			target = spec.substring(0, startIdx);
		else
			target = spec;
		this.spec = target;

		// split off the query
		int endIdx = target.indexOf('?');
		if (endIdx == -1)
			query = null;
		else
		{
			query = target.substring(endIdx + 1);
			target = target.substring(0, endIdx);
		}

		// default
		startIdx = 0;
		
		// http://a.com
		if ((endIdx = target.indexOf("://", 3)) != -1)
		{
			scheme = Protocol.forName(target.substring(0, endIdx).toLowerCase());
			if (scheme == null)
				scheme = Protocol.HTTP;
			startIdx = endIdx+3;
		}
		// \\server\main
		else if (target.startsWith("\\\\"))
		{
			this.scheme = Protocol.FILE;
			startIdx = 2;
		}
		// a:
		else if ((endIdx = target.indexOf(':')) == -1)
			// a/b
			this.scheme = Protocol.HTTP;
		else if ((this.scheme = Protocol.forName(target.substring(0, endIdx).toLowerCase())) == null)
		{
			// unknown scheme: the whole text is an HTTP address
			this.scheme = Protocol.HTTP;
		}
		else
			startIdx = endIdx+1;

		boolean offline = this.scheme==Protocol.FILE;
		if (offline)
			parseFileUrl(target.substring(startIdx));
		else
		{
			String hostPart;
			// The first '/' after the scheme ends the host part; without one the directory is "/".
			if ((endIdx = target.indexOf('/', startIdx)) != -1)
			{
				hostPart = target.substring(startIdx, endIdx);

				final String remainder = target.substring(endIdx);

				// split directory and file at the last slash
				int i = remainder.lastIndexOf('/');
				// remainder starts with '/', so the directory ends in '/'; e.g. "/a/b.html" gives
				// "/a/" and "b.html", and "/a/" gives a null file.
				if (++i > 0)
				{
					this.directory = remainder.substring(0, i);
					this.file = remainder.substring(i).trim();
					
					if (this.file.isEmpty())
						this.file = null;
				}
				else
				{
					this.file = null;
					this.directory = remainder;
				}
			}
			else
			{
				hostPart = target.substring(startIdx);
				
				this.directory = "/";
				this.file = null;
			}
			
			//--> "http://a:b@c.com"
			int idx;
			if ((this.scheme == Protocol.HTTPS || this.scheme == Protocol.HTTP || this.scheme == Protocol.FTP) &&
					(idx = hostPart.indexOf('@')) != -1)
			{
				// The last ':' before '@' splits user from password, e.g. "u:p@h" gives user "u"
				// and password "p", while "a:b:c@h" gives user "a:b".
				if ((endIdx = hostPart.lastIndexOf(':', idx)) == -1)
					this.user = hostPart.substring(0, idx);
				else
				{
					this.user = hostPart.substring(0, endIdx);
					this.password = hostPart.substring(endIdx + 1, idx);
				}

				hostPart = hostPart.substring(idx + 1);
			}
			
			parseHost(hostPart);
		}
		
		updateExtension();
	}
	
	private void parseHost(String host)
	{
		this.port = this.scheme.defaultPort;
		
		// a port separator is only searched for near the end
		int slashIdx, idx;
		// The ':' search starts six characters from the end, the length of ":65535"; e.g.
		// "host:8080" starts at 3 and finds the colon at 4.
		if ((idx = (slashIdx = host.length()) - ":65535".length()) < 0)
			idx = 0;
		
		if ((idx = host.indexOf(':', idx)) != -1)
		{
			try
			{
				this.port = Integer.parseInt(host.substring(idx + 1));
			}
			catch (final Exception e)
			{
				// keep the default port
			}

			host = host.substring(0, idx);
		}
		
		host = host.toLowerCase();
		if ((idx = host.lastIndexOf('.')) == -1)
		{
			this.subdomain = null;
			this.domain = host;
			this.topLevel = null;
		}
		else
		{
			this.topLevel = host.substring(idx + 1);
			
			if (!this.topLevel.isEmpty() && (this.topLevel.charAt(0) <= '9' && this.topLevel.charAt(0) >= '0'))
			{
				this.subdomain = null;
				this.domain = host;
				this.topLevel = null;
			}
			else
			{
				this.domain = host.substring(0, idx);
				if ((slashIdx = this.domain.lastIndexOf('.')) == -1)
					this.subdomain = null;
				else
				{
					this.subdomain = this.domain.substring(0, slashIdx);
					this.domain = this.domain.substring(slashIdx + 1);
				}
			}
		}
		
		this.host = host;
		// The port joins the authority only when the scheme does not treat it as its default.
		this.authority = this.scheme.isDefaultPort(this.port) ? host :
			new StringBuilder(30).append(host).append(':').append(this.port).toString();
	}
	
	/**
	 * Parses host, directory and file of a file URL.
	 */
	private void parseFileUrl(final String host)
	{
		String path;
		int sep = -1;
		
		// file:////main/
		if (host.indexOf('/') == 0)
		{
			this.host = "localhost";
			path = host;
		}
		else
		{
			// host ends at the first slash or backslash
			final int beg1 = host.indexOf('/');
			sep = host.indexOf('\\');
			// The host ends at whichever of '/' or '\' comes first.
			if (beg1 != -1 && (sep == -1 || sep > beg1))
				sep = beg1;
			
			if (sep == -1)
			{
				this.host = host.toLowerCase();
				path = "/";
			}
			else
			{
				this.host = host.substring(0, sep).toLowerCase();
				// drive letter, e.g. "C:"
				if (this.host.length() == 2 && this.host.charAt(1) == ':')
				{
					this.host = "localhost";
					path = '/' + host;
				}
				else 
					path = host.substring(sep);
			}
		}

		this.authority = this.host;
		this.domain = this.host;
		this.topLevel = this.subdomain = null;
		
		// Only '/' splits directory from file, so a backslash-only path such as "\main" becomes
		// the directory with no file.
		if ((sep = path.lastIndexOf('/')) >= 0)
		{
			this.directory = path.substring(0, sep + 1);
			this.file = path.substring(sep + 1).trim();

			// don't allow file == ""
			if (this.file.isEmpty())
				this.file = null;
		}
		else
		{
			this.directory = path;
			this.file = null;
		}
	}

	public final void updateExtension()
	{
		final int idx;
		// E.g. "a.tar.GZ" gives "gz"; no file or no dot gives null.
		this.extension = this.file == null || (idx = this.file.lastIndexOf('.')) == -1 ? null : this.file.substring(idx + 1).toLowerCase();
	}
	
	public final void updateSpec()
	{
		this.spec = getUrlWithQuery();
	}
	
	/**
	 * Each field is compared only when both sides have it, so a null on either side skips to the
	 * next field; directory and file ignore case, and spec breaks remaining ties. Domain comes
	 * first, so "b.com" sorts after "a.org".
	 */
	public final int compareUrls(final Url url)
	{
  	int c;
    
  	if (this.domain != null && url.domain != null)
  	{
			if ((c = this.domain.compareTo(url.domain)) != 0)
				return c;
		}

		if (this.topLevel != null && url.topLevel != null)
		{
			if ((c = this.topLevel.compareTo(url.topLevel)) != 0)
				return c;
		}
		
		if (this.subdomain != null && url.subdomain != null)
		{
			if ((c = this.subdomain.compareTo(url.subdomain)) != 0)
				return c;
		}
		
    if (this.directory != null && url.directory != null)
		{
  		if ((c = this.directory.compareToIgnoreCase(url.directory)) != 0)
				return c;
		}
		
		if (this.file != null && url.file != null)
    {
      if ((c = this.file.compareToIgnoreCase(url.file)) != 0)
        return c;
    }

    if (this.query != null && url.query != null)
    {
  		if ((c = this.query.compareTo(url.query)) != 0)
  			return c;
  	}
    
		if (this.postData != null && url.postData != null)
		{
			try
			{
				if ((c = (new String(this.postData)).compareTo(new String(url.postData))) != 0)
					return c;
			}
			catch (final Exception e)
			{
			}
		}
		
    return this.spec.compareTo(url.spec);
	}
	
	@Override
	public final String toString()
	{
		return this.spec;
	}
	
	@Override
	public final boolean equals(final Object url)
	{
		// Only spec is compared, so the anchor and post data do not affect equality.
		return url instanceof Url && this.spec.equals(((Url) url).spec);
	}
	
	@Override
	public final int hashCode()
	{
		return this.spec.hashCode();
	}
	
	@Override
	public final int compareTo(final Object url)
	{
		return this.compareUrls((Url) url);
	}
}
