package unnamed;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Locates one URL in the cache archive and classifies it. The session rules strip session
 * parameters from the cache key, the URL filter blocks, and the archival filter decides whether a
 * response is stored. Below a root the cache file is
 * {@code <second-level label>/<[scheme,]sub.tld[%3aport]>/<path>/<file[%3fquery][%3f_post]>};
 * numeric hosts use {@code <ip>/<[scheme,]port>}, hosts without a dot
 * {@code <host>/<[scheme,]%3aport>}, and {@code index.MM3.html} stands for a folder.
 * The steps are process (URL parts, filter and key), resolve (cache path) and checkCache (file
 * lookup); each later step runs the earlier ones when needed.
 */
public final class ContentProcessor implements Comparable
{
	/** The cache file name of a folder URL. */
	public static final String INDEX_NAME = "index.MM3.html";

	/** Default document names of web servers, the cache's own first. */
	public static final String[] ignoredNames = { INDEX_NAME, "index.html", "index.htm", "index.shtml",
			"index.php", "index.asp", "index.aspx", "index.jsp", "default.htm", "default.html", "default.asp",
			"default.aspx" };

	/** Second-level label and top level of the program's own site in the cache. */
	public static final String LOCAL_DOMAIN = "mm3tools", LOCAL_TOP_LEVEL = "de";

	/** Redirect suffixes that only name the default document of the same folder. */
	public static final String[] SKIPPED_PATHS = { "/", "/index.html", "/index.htm", "/index.shtml", "/index.php",
			"/index.asp", "/index.aspx", "/index.jsp", "/default.htm", "/default.html", "/default.asp", "/default.aspx" };

	/**
	 * Folds each Latin-1 character for name matching: control characters become '_', everything
	 * else stays.
	 */
	public static final char[] charTable = new char[256];

	static
	{
		for (int c = 256; c-- > 0;)
			charTable[c] = c < 32 || c == 127 ? '_' : (char) c;
	}

	/** Extensions of pages that are never parsed as HTML. */
	private static final String[] STATIC_TYPES = { "js", "gif", "jpg", "jpeg", "png", "ico", "bmp", "webp",
			"svg", "woff", "woff2", "ttf", "eot", "otf", "swf", "pdf", "zip", "gz", "tgz", "bz2", "7z", "rar",
			"exe", "msi", "dmg", "jar", "mp3", "mp4", "ogg", "wav", "avi", "mov", "mpg", "mpeg", "webm", "flv",
			"txt", "xml", "json", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "iso", "bin" };

	public final Url url;
	/** HTTP method of the request, 0 when unknown. */
	public final int requestMethod;

	private final String boundary;
	private final File[] roots;
	private final PlainRule[] urlRules;
	private final UrlRule2[] sessionRules;
	private final int archiveMode;
	private final FilterRule[][] archivalSets;

	/** Normalized URL without session parameters; equal keys share one cache file. */
	public String key;
	/** Text shown for the URL: the key. */
	public String label;
	/** Lower-cased host. */
	public String host;
	/** Directory of the URL, "/a/b/". */
	public String path;
	/** File name of the URL with extension, null for a folder. */
	public String file;
	/** File name without its extension, null for a folder. */
	public String member;
	/** Lower-cased extension, null if none. */
	public String extension;
	/** Query of the URL, null if none. */
	public String params;
	/** 0 page, 1 stylesheet, 2 other resource that is not parsed. */
	public int kind;

	/** The URL rule that blocks this URL, or null. */
	public PlainRule rule;

	/** Folder of the host below a root, "example/www.com". */
	public String basePath;
	/** Folder of the URL below the host folder, "/a/b/". */
	public String relativePath;
	/** Cache file name, with "%3f" for '?'. */
	public String fileName;
	/** Path of the cache file below a root: basePath + relativePath + fileName. */
	public String location;

	/** Whether a cache file exists in one of the roots. */
	public boolean cached;
	/** Whether the cache path is a folder in one of the roots (folder URL without '/'). */
	public boolean isDirectory;
	/** The cache file found, or else the one in the first root. */
	public File cacheFile;

	/** The file in the first (writable) root. */
	private File outputFile;

	private boolean processed;
	private boolean resolved;
	private boolean checked;
	private boolean blocked;
	private String query;
	private String post;

	public ContentProcessor(final Url url, final File[] roots, final PlainRule[] urlRules, final UrlRule2[] sessionRules,
			final int archiveMode, final FilterRule[][] archivalSets)
	{
		this(0, url, null, roots, urlRules, sessionRules, archiveMode, archivalSets);
	}

	public ContentProcessor(final int method, final Url url, final File[] roots, final PlainRule[] urlRules,
			final UrlRule2[] sessionRules, final int archiveMode, final FilterRule[][] archivalSets)
	{
		this(method, url, null, roots, urlRules, sessionRules, archiveMode, archivalSets);
	}

	/**
	 * Only the key: no roots, no URL filter, nothing archived.
	 */
	public ContentProcessor(final Url url, final String boundary, final UrlRule2[] sessionRules)
	{
		this(0, url, boundary, null, null, sessionRules, 0, null);
	}

	/**
	 * @param boundary the boundary of a multipart/form-data body, or null
	 */
	public ContentProcessor(final int method, final Url url, final String boundary, final File[] roots,
			final PlainRule[] urlRules, final UrlRule2[] sessionRules, final int archiveMode,
			final FilterRule[][] archivalSets)
	{
		this.requestMethod = method;
		this.url = url;
		this.boundary = boundary;
		this.roots = roots;
		this.urlRules = urlRules;
		this.sessionRules = sessionRules;
		this.archiveMode = archiveMode;
		this.archivalSets = archivalSets;
	}

	// ---------------------------------------------------------------- steps

	/**
	 * Splits the URL, applies the URL filter and builds the key.
	 */
	public final void process()
	{
		if (processed)
			return;
		processed = true;

		host = url.host;
		path = url.getDirectory();
		if (path == null)
			path = "/";
		file = url.getFile();
		extension = url.extension;
		params = url.query;
		int i;
		member = file == null ? null : (i = file.lastIndexOf('.')) == -1 ? file : file.substring(0, i);

		if ("css".equals(extension))
			kind = 1;
		else
		{
			kind = 0;
			if (extension != null)
				for (i = STATIC_TYPES.length; i-- > 0;)
					if (STATIC_TYPES[i].equals(extension))
					{
						kind = 2;
						break;
					}
		}

		// URL filter: the last matching rule is reported
		rule = null;
		if (urlRules != null)
			for (i = urlRules.length; i-- > 0;)
			{
				final PlainRule r;
				if ((r = urlRules[i]) != null && matches(r))
				{
					rule = r;
					break;
				}
			}
		blocked = rule != null;

		buildKey();
	}

	/**
	 * Maps the key to its path below a root.
	 */
	public final void resolve()
	{
		process();
		if (resolved)
			return;
		resolved = true;

		final StringBuilder b = new StringBuilder(100);
		final String topLevel = url.getTopLevel();
		final String scheme = url.scheme == null || url.scheme == Protocol.HTTP ? null : url.scheme.toString();
		if (topLevel == null || topLevel.isEmpty() && url.getSubdomain() == null)
		{
			// numeric address: <ip>/<[scheme,]port>; host without dot (or only a last one):
			// <host>/<[scheme,]%3aport>, which LocatorParser reads back as "host.:port"
			b.append(sanitizeName(url.domain == null ? "" : url.domain)).append('/');
			if (scheme != null)
				b.append(scheme).append(',');
			if (url.domain == null || url.domain.indexOf('.') == -1)
				b.append("%3a");
			b.append(url.port);
		}
		else
		{
			b.append(sanitizeName(url.domain)).append('/');
			if (scheme != null)
				b.append(scheme).append(',');
			final String subdomain = url.getSubdomain();
			if (subdomain != null)
				b.append(sanitizeName(subdomain)).append('.');
			b.append(sanitizeName(topLevel));
			if (url.scheme != null && !url.scheme.isDefaultPort(url.port))
				b.append("%3a").append(url.port);
		}
		basePath = b.toString();

		b.setLength(0);
		b.append('/');
		final StringTokenizer st = new StringTokenizer(keyDirectory, "/");
		while (st.hasMoreTokens())
		{
			final String part = st.nextToken();
			b.append(sanitizeName(TextUtils.percentDecode(part))).append('/');
		}
		relativePath = b.toString();

		b.setLength(0);
		if (keyFile != null)
			b.append(sanitizeName(TextUtils.percentDecode(keyFile)));
		else if (query == null && post == null)
			b.append(INDEX_NAME);
		if (query != null)
			b.append("%3f").append(sanitize(query, true));
		if (post != null)
			b.append("%3f_").append(sanitize(post, true));
		fileName = b.toString();

		location = basePath + relativePath + fileName;
	}

	/**
	 * Looks the cache path up in the roots and decides the files to read and write. Every call
	 * looks again, since another thread may have stored the file meanwhile.
	 */
	public final void checkCache()
	{
		resolve();
		checked = true;

		cached = false;
		isDirectory = false;
		cacheFile = outputFile = null;
		if (roots == null || roots.length == 0)
			return;

		final String relative = location.replace('/', File.separatorChar);
		for (int i = 0; i < roots.length; i++)
		{
			if (roots[i] == null)
				continue;
			final File f = new File(roots[i], relative);
			if (outputFile == null)
				outputFile = f;
			if (f.isFile())
			{
				cached = true;
				cacheFile = f;
				break;
			}
			if (f.isDirectory())
				isDirectory = true;
		}
		if (cacheFile == null)
			cacheFile = outputFile;
	}

	/**
	 * The file in the first (writable) root that a download is stored to, with its folders
	 * created; null without roots.
	 */
	public final File getOutputFile()
	{
		if (!checked)
			checkCache();
		if (outputFile != null)
		{
			final File parent = outputFile.getParentFile();
			if (parent != null && !parent.isDirectory())
				parent.mkdirs();
		}
		return outputFile;
	}

	// ---------------------------------------------------------------- tests

	/** Whether the URL filter blocks the URL. */
	public final boolean isBlocked()
	{
		process();
		return blocked;
	}

	/** Whether the URL is blocked or is not to be archived. */
	public final boolean isSkipped()
	{
		return isBlocked() || !isArchived();
	}

	/** Whether the URL can be fetched: http, https or ftp with a host. */
	public final boolean isValid()
	{
		return (url.scheme == Protocol.HTTP || url.scheme == Protocol.HTTPS || url.scheme == Protocol.FTP)
				&& url.host != null && !url.host.isEmpty();
	}

	/**
	 * Whether the archival filter stores the response: mode 0 stores nothing, 1 everything, 2
	 * nothing that a black rule (set 0) matches and, when there are white rules (set 1), only what
	 * one of them matches.
	 */
	public final boolean isArchived()
	{
		process();
		switch (archiveMode)
		{
			case 1:
				return true;
			case 2:
				if (archivalSets == null)
					return true;
				if (archivalSets.length > 0 && matchesAny(archivalSets[0]))
					return false;
				if (archivalSets.length < 2 || archivalSets[1] == null)
					return true;
				boolean any = false;
				for (final FilterRule r : archivalSets[1])
					if (r != null && r.option != 0)
					{
						any = true;
						if (matches(r))
							return true;
					}
				return !any;
			default:
				return false;
		}
	}

	/**
	 * Whether the URL is on the program's own pseudo-site, whose pages (search, history, mirror)
	 * lie in the cache below "mm3tools/www.de".
	 */
	public final boolean isLocalRequest()
	{
		return url.domain != null && url.matchesDomainTld(LOCAL_DOMAIN, LOCAL_TOP_LEVEL);
	}

	/** Whether a response is passed on without HTML parsing (stylesheets and static files). */
	public final boolean skipParsing()
	{
		process();
		return kind != 0;
	}

	/** Whether the response is a stylesheet whose url(...) references are prefetched. */
	public final boolean isPrefetchable()
	{
		process();
		return kind == 1;
	}

	/** Whether one of the rules matches host, path and file of the URL. */
	public final boolean matches(final ClassNamePattern[] rules)
	{
		return rules != null && matchesAny(rules);
	}

	public final boolean isHttps()
	{
		return url.scheme == Protocol.HTTPS;
	}

	/**
	 * Replaces the query of the URL and starts over.
	 */
	public final void setQuery(final String query)
	{
		url.query = query;
		url.updateExtension();
		url.updateSpec();
		processed = resolved = checked = false;
	}

	// ---------------------------------------------------------------- names

	/**
	 * Turns a decoded name into a file name: control characters, '%' and the characters that file
	 * systems refuse are written as "%xx".
	 */
	public static String sanitizeName(final String name)
	{
		return sanitize(name, false);
	}

	private static String sanitize(final String name, final boolean keepPercent)
	{
		final int l = name.length();
		StringBuilder b = null;
		for (int i = 0; i < l; i++)
		{
			final char c = name.charAt(i);
			final boolean escape;
			switch (c)
			{
				case '\\':
				case '/':
				case ':':
				case '*':
				case '?':
				case '"':
				case '<':
				case '>':
				case '|':
					escape = true;
					break;
				case '%':
					escape = !keepPercent;
					break;
				default:
					escape = c < 32 || c == 127;
			}
			if (escape)
			{
				if (b == null)
					b = new StringBuilder(l + 10).append(name, 0, i);
				b.append('%').append(Character.forDigit(c >> 4 & 15, 16)).append(Character.forDigit(c & 15, 16));
			}
			else if (b != null)
				b.append(c);
		}
		return b == null ? name : b.toString();
	}

	// ---------------------------------------------------------------- internals

	private String keyDirectory;
	private String keyFile;

	private boolean matches(final ClassNamePattern r)
	{
		return r.matches(url) && r.matchesPath(path) && r.matchesClass(file);
	}

	private boolean matchesAny(final ClassNamePattern[] rules)
	{
		if (rules != null)
			for (int i = rules.length; i-- > 0;)
				if (rules[i] != null && matches(rules[i]))
					return true;
		return false;
	}

	/**
	 * Applies the session rules to query (types 0, 2, 3), post body (1, 2, 3), ';' parameters of
	 * the file (3, 6) and path parts (4 file or folder name, 5 folder name), then builds the key.
	 */
	private void buildKey()
	{
		String directory = path;
		String name = file;
		query = url.query;
		post = readPost();
		String pathParams = null;
		int i;
		if (name != null && (i = name.indexOf(';')) != -1)
		{
			pathParams = name.substring(i + 1);
			name = name.substring(0, i);
		}

		if (sessionRules != null)
			for (i = sessionRules.length; i-- > 0;)
			{
				final UrlRule2 r;
				if ((r = sessionRules[i]) == null || !r.matches(url) || !r.matchesPath(path) || !r.matchesClass(file))
					continue;
				switch (r.type)
				{
					case 0:
						if (query != null)
							query = r.stripMatches(query);
						break;
					case 1:
						if (post != null)
							post = r.stripMatches(post);
						break;
					case 2:
						if (query != null)
							query = r.stripMatches(query);
						if (post != null)
							post = r.stripMatches(post);
						break;
					case 3:
						if (query != null)
							query = r.stripMatches(query);
						if (post != null)
							post = r.stripMatches(post);
						if (pathParams != null)
							pathParams = stripPathParams(r, pathParams);
						break;
					case 6:
						if (pathParams != null)
							pathParams = stripPathParams(r, pathParams);
						break;
					case 4:
						directory = stripParts(r, directory, false);
						if (name != null && matchesPart(r, "/" + ClassNamePattern.normalizeName(name, false)))
							name = null;
						break;
					case 5:
						directory = stripParts(r, directory, true);
						break;
					default:
						break;
				}
			}

		if (name != null && pathParams != null)
			name = name + ';' + pathParams;
		keyDirectory = directory;
		keyFile = name;

		final StringBuilder b = new StringBuilder(200);
		if (url.scheme != null)
			b.append(url.scheme).append("://");
		if (url.authority != null)
			b.append(url.authority);
		b.append(directory);
		if (name != null)
			b.append(name);
		if (query != null)
			b.append('?').append(query);
		if (post != null)
			b.append("?_").append(post);
		label = key = b.toString();
	}

	/**
	 * Drops the ';' parameters whose name the rule matches; null when none is left.
	 */
	private static String stripPathParams(final UrlRule2 r, final String pathParams)
	{
		final StringBuilder b = new StringBuilder(pathParams.length());
		final StringTokenizer st = new StringTokenizer(pathParams, ";");
		while (st.hasMoreTokens())
		{
			final String part = st.nextToken();
			if (!r.matchesAny(part))
			{
				if (b.length() > 0)
					b.append(';');
				b.append(part);
			}
		}
		return b.length() == 0 ? null : b.toString();
	}

	/**
	 * Drops the folder names of the directory that the type 4 or 5 rule matches.
	 */
	private static String stripParts(final UrlRule2 r, final String directory, final boolean folder)
	{
		if (r.matchMode == 1)
			return directory;
		final StringBuilder b = new StringBuilder(directory.length()).append('/');
		final StringTokenizer st = new StringTokenizer(directory, "/");
		while (st.hasMoreTokens())
		{
			final String part = st.nextToken();
			final String norm = '/' + ClassNamePattern.normalizeName(part, false);
			if (!matchesPart(r, folder ? norm + '/' : norm))
				b.append(part).append('/');
		}
		return b.toString();
	}

	private static boolean matchesPart(final UrlRule2 r, final String text)
	{
		final String value = r.matchValue;
		if (value == null)
			return false;
		switch (r.matchMode)
		{
			case 0:
				return text.equals(value);
			case 2:
				return text.endsWith(value);
			case 4:
				return text.startsWith(value);
			case 6:
				return text.contains(value);
			default:
				return false;
		}
	}

	/**
	 * The post body as "name=value&..." text; a multipart/form-data body is split at the
	 * boundary.
	 */
	private String readPost()
	{
		final String text = url.getPostText();
		if (text == null || boundary == null)
			return text == null || text.isEmpty() ? null : text;

		final StringBuilder b = new StringBuilder(text.length());
		final String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start != -1)
		{
			start += delimiter.length();
			final int end = text.indexOf(delimiter, start);
			if (end == -1)
				break;
			final String part = text.substring(start, end);
			int headerEnd = part.indexOf("\r\n\r\n");
			int skip = 4;
			if (headerEnd == -1)
			{
				headerEnd = part.indexOf("\n\n");
				skip = 2;
			}
			if (headerEnd != -1)
			{
				final String headers = part.substring(0, headerEnd);
				final int n = headers.indexOf("name=\"");
				if (n != -1)
				{
					final int q = headers.indexOf('"', n + 6);
					String value = part.substring(headerEnd + skip);
					if (value.endsWith("\r\n"))
						value = value.substring(0, value.length() - 2);
					else if (value.endsWith("\n"))
						value = value.substring(0, value.length() - 1);
					if (b.length() > 0)
						b.append('&');
					b.append(q == -1 ? headers.substring(n + 6) : headers.substring(n + 6, q)).append('=').append(value);
				}
			}
			start = end;
		}
		return b.length() == 0 ? null : b.toString();
	}

	// ---------------------------------------------------------------- object

	@Override
	public final int compareTo(final Object o)
	{
		final ContentProcessor other = (ContentProcessor) o;
		process();
		other.process();
		return key.compareTo(other.key);
	}

	@Override
	public final boolean equals(final Object o)
	{
		if (!(o instanceof ContentProcessor))
			return false;
		process();
		((ContentProcessor) o).process();
		return key.equals(((ContentProcessor) o).key);
	}

	@Override
	public final int hashCode()
	{
		process();
		return key.hashCode();
	}

	@Override
	public final String toString()
	{
		return url.spec;
	}
}
