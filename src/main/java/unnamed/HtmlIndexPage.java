/*
 * Builds the HTML index page that lists the hosts and directories stored under the session's root
 * directories. It also holds helpers that scan those roots for entries and loadable files. render
 * narrows the name set by a letter or a search pattern, scans the roots to pick one of four
 * layouts, and writes the page into the shared html builder. render calls appendHistoryLinks and
 * appendArchiveSelect, which write into that same builder, so they work only after html has been
 * created. The scanning helpers walk every root directory in turn, and several of them skip
 * subdirectory names that start with "o,".
 */
package unnamed;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class HtmlIndexPage {
	
	public static final AppConfig settings=AppConfig.INSTANCE;
	public ClientSession response;
	/**
	 * Options read from the session in the constructor; its directories array is the list of roots
	 * that every scan in this class walks.
	 */
	public final WebAssistantSettings roots;
	public Url url;
	/**
	 * Page buffer created by render; appendHistoryLinks and appendArchiveSelect append to it, so
	 * it must be set before either is called.
	 */
	public StringBuilder html;
	public final String baseUrl;
	/**
	 * Letter bar built by render; it is shown beside the search form and again at the bottom of
	 * long pages.
	 */
	public String archiveLinks;

	/**
	 * Used by the scans to read files: loadCachedContent to find a link inside a file,
	 * fetchContent to derive the map key for an entry.
	 */
	public final PageFetcher fileFinder=new PageFetcher();
	final TextComparator pathComparator=new TextComparator(this);
	/**
	 * Fallback order for sortEntries: ascending category code, with ties broken by pathComparator.
	 */
	private final Comparator byOrderThenPath=(Comparator<KeywordEntry>)(left, right) -> {
		int diff=left.categoryCode-right.categoryCode;
		if (diff!=0) {
			return diff;
		}
		return pathComparator.compare(left, right);
	};
	// Larger files first, then by category, then by path
	private final Comparator byLengthThenOrder=(Comparator<KeywordEntry>)(left, right) -> {
		// Right minus left, so a positive result puts the larger right file first.
		long sizeDiff=right.file.length()-left.file.length();
		if (sizeDiff!=0L) {
			// A long difference cast straight to int keeps only the low 32 bits, so a gap of
			// 4294967296 bytes would become 0 and look equal; clamping keeps the sign.
			if (sizeDiff>Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			}
			if (sizeDiff<Integer.MIN_VALUE) {
				return Integer.MIN_VALUE;
			}
			return (int)sizeDiff;
		}
		// Equal sizes fall back to the same category-then-path order as byOrderThenPath.
		int diff=left.categoryCode-right.categoryCode;
		if (diff!=0) {
			return diff;
		}
		return pathComparator.compare(left, right);
	};
	private final RecencyComparator sortKey=new RecencyComparator(this);
	/**
	 * render first stores the unfiltered total here, then replaces it with the formatted message
	 * that holds both counts.
	 */
	private String countText;

	/**
	 * Host and port of this server, used for the logo link and the history links.
	 */
	private static final String webHost=settings.getHostPort();

	static {
		new SimpleDateFormat("dd MMM yy");
	}

	/**
	 * The session must also be a Transfer, because the root options are read from it; any other
	 * session type fails with ClassCastException. HTTPS requests load images and styles from a
	 * fixed base, others from the configured base URL ending in '/'.
	 */
	public HtmlIndexPage(ClientSession response) {
		this.response=response;
		roots=((Transfer)response).options;
		url=response.url;
		baseUrl=url.isScheme(Protocol.HTTPS) ? "https://pagetool.example/" : settings.baseUrlWith("/").toString();
		// Suffix added to each row link to open that entry's index listing: "/", then lsComandDir,
		// then "?html=index".
		searchSuffix=new StringBuilder("/").append(settings.lsComandDir).append("?html=index").toString();
	}
	
	/**
	 * Returns the full page, and also leaves it in html and the letter bar in archiveLinks.
	 * combined is changed in place: names that the search pattern rejects are removed from it.
	 * activeLetter selects the letter directory view only if a directory of that name exists under
	 * some root; otherwise it is treated as search text.
	 */
	public final String render(String query, String activeLetter, TreeSet combined) {
		Set nameSet=combined;
		NumberFormat format=NumberFormat.getInstance();
		// Total before any filtering; it becomes the second number in the header count.
		countText=format.format(nameSet.size());
		Set<String> dirSet0=null;
		Map domainSet=null;
		// Layouts: 1 is the letter directory table, 2 the host table with grouped paths, 3 one row
		// per host, 4 a plain name list. The value starts at 4 and the scans below may change it.
		int pageKind=4;
		StringBuilder title=new StringBuilder().append(((AppConfig)settings).hostPattern);
		if (activeLetter!=null) {
			Set<String> dirs=this.collectLetterDirs(activeLetter);
			// No such directory under any root: the letter becomes the query and goes through the
			// pattern path below.
			if (!dirs.isEmpty()) {
				pageKind=1;
				dirSet0=dirs;
				title.append(": ").append(activeLetter);
			} else {
				query=activeLetter;
				activeLetter=null;
			}
		}
		// A pattern is parsed only when no letter directory was found.
		HostPattern hostPattern=activeLetter==null ? parseHostPattern(query) : null;
		// Count the names per leading letter or digit; names the pattern rejects are dropped
		char[] letters=new char[36];
		int[] count=new int[36];
		for (Iterator iter=nameSet.iterator();iter.hasNext();) {
			String text=(String)iter.next();
			char ch=text.charAt(0);
			// Slots 0 to 25 hold a to z and slots 26 to 35 hold 0 to 9. Upper-case initials fold
			// into the lower-case slot, so 'B' and 'b' share slot 1. Counting happens before the
			// filter, so the bar shows counts for the whole set.
			if (ch >= 'a' && ch<='z') {
				letters[ch-'a']=ch;
				count[ch-'a']+=1;
			} else if (ch >= '0' && ch<='9') {
				letters[(ch-'0')+26]=ch;
				count[(ch-'0')+26]+=1;
			} else if (ch >= 'A' && ch<='Z') {
				letters[ch-'A']=(char)(ch+('a'-'A'));
				count[ch-'A']+=1;
			}
			// Removing through the iterator shrinks the caller's set in place.
			if (hostPattern!=null && !hostPattern.matchesText(text)) {
				iter.remove();
			}
		}
		StringBuilder letterLinks=new StringBuilder(200);
		// Stays char 0 unless the pattern is one character without flag 4; that letter is then
		// shown bold instead of as a link.
		char activeLetter0=(char)0;
		if (hostPattern!=null) {
			HostPattern pat=hostPattern;
			if (pat.pattern!=null && pat.pattern.length()==1 && !pat.hasFlag(4)) {
				activeLetter0=pat.pattern.charAt(0);
			}
		}
		for (int i=0;i<=35;i++) {
			char letter=letters[i];
			// Unused slots still hold char 0, which is below '0', so only initials that occurred
			// get a link; each link's title carries its count.
			if (letter>='0') {
				if (letter==activeLetter0) {
					letterLinks.append("<b title='").append(count[i]).append("'>").append(letter).append("</b> ");
				} else {
					letterLinks.append("<a href='http://").append(((AppConfig)settings).hostPattern).append('?').append(letter).append("' title='").append(count[i]).append("'>").append(letter).append("</a> ");
				}
			}
		}
		archiveLinks=letterLinks.toString();
		if (activeLetter==null) {
			if (hostPattern!=null) {
				title.append(": ").append(hostPattern);
				// Flag 8 patterns come from text with nothing before its last dot, such as ".com".
				// They replace the name set with top-level host directories that have at least one
				// subdirectory passing matchesHost.
				if (hostPattern.hasFlag(8)) {
					HostPattern hp=hostPattern;
					TreeSet<String> filtered=new TreeSet();
					int j=roots.directories.length;
					// Roots are scanned from last to first. A host is added once, and after its
					// first matching subdirectory the rest are not examined.
					while (j-- > 0) {
						File dataDir;
						if (!(dataDir=roots.directories[j]).isDirectory()) {
							continue;
						}
						String[] hosts;
						int k=(hosts=dataDir.list()).length;
						while (k-- > 0) {
							String hostName=hosts[k];
							if (!filtered.contains(hostName)) {
								File hostDir;
								if ((hostDir=new File(dataDir, hostName)).isDirectory()) {
									String[] subdirs;
									int l=(subdirs=hostDir.list()).length;
									while (l-- > 0) {
										String subName=subdirs[l];
										if (hp==null || hp.matchesHost(subName)) {
											if (new File(hostDir, subName).isDirectory()) {
												filtered.add(hostName);
												break;
											}
										}
									}
								}
							}
						}
					}
					nameSet=filtered;
				}
			}
			// Read as (a pattern with a host) or (few enough names): in either case the roots are
			// scanned for hosts and their subdirectories to choose a richer layout.
			if (hostPattern!=null && hostPattern.host!=null || nameSet.size()<=settings.maxThreads) {
				HostPattern hp=hostPattern;
				TreeMap<String, Object> hostMap=new TreeMap();
				int i=0;
				for (File[] roots_0=roots.directories;i<roots_0.length;i++) {
					File rootDir;
					if (!(rootDir=roots_0[i]).isDirectory()) {
						continue;
					}
					String[] hosts;
					int j=(hosts=rootDir.list()).length;
					while (j-- > 0) {
						String hostName=hosts[j];
						if (hp==null || hp.matchesText(hostName)) {
							File hostDir;
							if ((hostDir=new File(rootDir, hostName)).isDirectory()) {
								SortedSet<String> pathSet=(SortedSet)hostMap.computeIfAbsent(hostName, (key) -> new TreeSet());
								String[] subdirs;
								int k=(subdirs=hostDir.list()).length;
								while (k-- > 0) {
									String subName=subdirs[k];
									// Names starting with "o," are excluded, and names already
									// collected from an earlier root are not tested again.
									if (!(subName).startsWith("o,") && (hp==null || hp.matchesHost(subName)) && !pathSet.contains(subName)) {
										if (new File(hostDir, subName).isDirectory()) {
											pathSet.add(subName);
										}
									}
								}
							}
						}
					}
				}
				// Hosts with no subdirectory passing the filters are dropped, so the host counts
				// below include only hosts with something to show.
				hostMap.entrySet().removeIf((e) -> ((SortedSet)e.getValue()).isEmpty());
				domainSet=hostMap;
				// Too many hosts for a table gives layout 4 over the host names; more than
				// shortTimeout hosts gives one row per host, and fewer gives the grouped table.
				// With maxThreads 100 and shortTimeout 20, 150 hosts give 4, 50 give 3 and 12 give
				// 2.
				if (hostMap.size()>settings.maxThreads) {
					pageKind=4;
					nameSet=hostMap.keySet();
				} else {
					pageKind=hostMap.size()>settings.shortTimeout ? 3 : 2;
				}
			}
		}
		// The first number is what the chosen view lists (letter directories, hosts or remaining
		// names), the second is the unfiltered total, for example 7 and 120.
		countText=Messages.format(1049, new Object[]{format.format(dirSet0!=null ? dirSet0.size() : domainSet!=null ? domainSet.size() : nameSet.size()), countText});
		if (settings.showStatus) {
			response.appendDetails(title);
		}
		html=(new StringBuilder(10000))
		.append("<!doctype html>\n")
		.append("<html><head><meta charset='utf-8'>")
		.append("<meta name='viewport' content='width=device-width,initial-scale=1'>\n")
		.append("<title>").append(Messages.getString(1059)).append("</title>")
		.append("<link rel='shortcut icon' href='").append(baseUrl).append("favicon.png'>")
		.append("<link href='").append(baseUrl).append("lsr.css' rel='stylesheet' type='text/css'>")
		;
		StringBuilder html=this.html;
		// Text put back into the search box: the letter followed by '*', such as "b*", or the
		// pattern's own text.
		String searchText=activeLetter!=null ? String.valueOf(activeLetter.charAt(0))+'*' :
		hostPattern!=null ? hostPattern.toString() :
		null;
		html.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'>")
		.append("<tr id='n'><td>&nbsp;<a href='http://");
		// With a letter or pattern active, the logo leads back to the unfiltered index; otherwise
		// it links to webHost with a message as tooltip.
		if (activeLetter!=null || hostPattern!=null) {
			html.append(((AppConfig)settings).hostPattern).append("'><img src='").append(baseUrl).append("20.png'></a>");
		} else {
			html.append(webHost).append("'><img src='").append(baseUrl).append("20.png' alt='").append(Messages.getString(54)).append("' title='").append(Messages.getString(54)).append("'></a>");
		}
		html.append("</td><td colspan='3' align='right'>");
		appendHistoryLinks(baseUrl, HelpTopics.navigationHelp, HelpTopics.domainNavigationHelp);
		html.append("</td></tr>");
		// The archive form gets the pattern rebuilt as text, or else the letter; null when neither
		// is set, which leaves out the site option.
		appendArchiveSelect(baseUrl, (List)null, activeLetter==null && hostPattern!=null ? hostPattern.buildPattern() : activeLetter);
		html.append("<form action='http://").append(((AppConfig)settings).hostPattern).append("' method='get' accept-charset='UTF-8'><tr id='f'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.getString(1058)).append("' src='").append(baseUrl).append("18.png'></td><td>");
		html.append("<input name='q' type='text' size='18'");
		if (searchText!=null) {
			html.append(" value='").append(escapeAttribute(searchText)).append('\'');
		}
		html.append("></td><td width='100%' colspan='2'>&nbsp;&nbsp;").append(archiveLinks).append("</td></tr>")
		.append("</form>")
		.append("<tr><td align='right' colspan='4'>").append(countText).append("&nbsp;</td></tr>")
		.append("</table>");
		html.append("<main>");
		int shown;
		switch(pageKind) {
		case 1: {
			String[][][] rowGroups=groupLinks(activeLetter, dirSet0);
			html.append("<table cellpadding='0' cellspacing='0'>\n");
			int totalRows=0;
			// Two-column rows need long mode, which is the only case where groupLinks fills slot
			// 5, and more than ten groups.
			boolean twoColumnRows=rowGroups.length>10 && rowGroups[0][0][5]!=null;
			int color=103;
			for (String[][] groupRows0:rowGroups) {
				// color starts at 103 and flips before each group, so the first group gets no
				// class and every second group gets class 'g'.
				color=(color==119) ? 103 : 119;
				boolean groupSpacing=settings.dirLinks;
				totalRows+=groupRows0.length;
				// Row slots from groupLinks: 0 is the link, 2 the leading part with any non-HTTP
				// protocol, 3 the last part, 4 the host text.
				for (String[] rows : groupRows0) {
					String url=rows[0];
					String sub=rows[2];
					String package0=rows[3];
					String host=rows[4];
					html.append("<tr");
					if (color==103) {
						html.append(" class='g'");
					}
					html.append("><th><a href='").append(url).append('/').append(settings.lsComandDir).append("'>ls</a><a href='").append(url).append(searchSuffix).append("'><img src='");
					// With dirLinks set, the icon is loaded from the entry's own listing with
					// "?dir"; otherwise a fixed icon is used.
					if (groupSpacing) {
						html.append(url).append('/').append(settings.lsComandDir).append("?dir");
					} else {
						html.append(baseUrl).append("14.png");
					}
					html.append("' width='16' height='16'></a></th><td class='sub'><a href='").append(url).append("'>").append(sub);
					// Two-column mode moves slot 3 into the right cell, before the bold letter and
					// host; otherwise slots 2 and 3 stay together in the left cell and only the
					// host is bold.
					if (twoColumnRows) {
						html.append("</a></td><td class='dt'><a href='").append(url).append("'>").append(package0).append("<b>").append(activeLetter);
					} else {
						html.append(package0).append("</a></td><td class='dt'><a href='").append(url).append("'>").append(activeLetter).append("<b>");
					}
					html.append(host).append("</b></a></td></tr>\n");
				}
			}
			html.append("</table>");
			shown=totalRows;
			break;
		}
		case 2: {
			html.append("<table cellpadding='0' cellspacing='0'>\n");
			int color=103;
			int totalRows=0;
			// domainSet is the host map built by the scan; each host's subdirectories are grouped
			// with the host name as base.
			for (Iterator iter2=domainSet.entrySet().iterator();iter2.hasNext();) {
				Map.Entry entry=(Map.Entry)iter2.next();
				String domain=(String)entry.getKey();
				Set names=(Set)entry.getValue();
				String[][][] groups=groupLinks(domain, names);
				boolean twoColumnRows=names.size()>10 && groups[0][0][5]!=null;
				// Short lists flip the stripe once per host. Two-column lists flip once per group
				// between class 'G' and no class, so the groups inside one host are striped on
				// their own.
				if (!twoColumnRows) {
					color=(color==119) ? 103 : 119;
				}
				for (String[][] curHost: groups) {
					if (twoColumnRows) {
						color=(color==119) ? 'G' : 119;
					}
					totalRows+=curHost.length;
					for (String[] rows : curHost) {
						String url=rows[0];
						String sub=rows[2];
						String package0=rows[3];
						String host=rows[4];
						html.append("<tr");
						// 119 means no class; any other value is written as a one-letter class
						// name.
						if (color!=119) {
							html.append(" class='").append((char)color).append('\'');
						}
						html.append("><th><a href='").append(url).append('/').append(settings.lsComandDir).append("'>ls</a><a href='").append(url).append(searchSuffix).append("'><img src='");
						if (settings.dirLinks) {
							html.append(url).append('/').append(settings.lsComandDir).append("?dir");
						} else {
							html.append(baseUrl).append("14.png");
						}
						html.append("' width='16' height='16'></a></th><td class='sub'><a href='").append(url).append("'>").append(sub);
						if (twoColumnRows) {
							html.append("</a></td><td class='dt'><a href='").append(url).append("'>").append(package0).append("<b>").append(domain);
						} else {
							html.append(package0).append("</a></td><td class='dt'><a href='").append(url).append("'>").append(domain).append("<b>");
						}
						html.append(host).append("</b></a></td></tr>\n");
					}
				}
			}
			html.append("</table>");
			shown=totalRows;
			break;
		}
		case 3: {
			Map<String, SortedSet> hostSets=domainSet;
			LocatorParser linkParser=new LocatorParser();
			html.append("<table cellpadding='0' cellspacing='0'>\n");
			for (Iterator iter3=hostSets.entrySet().iterator();iter3.hasNext();) {
				Map.Entry<String, SortedSet<String>> entry=(Map.Entry)iter3.next();
				String host=entry.getKey();
				SortedSet<String> paths=entry.getValue();
				html.append("<tr><th>");
				// A host with a single path links straight to it; a host with several paths links
				// to its ?domain= page instead.
				if (paths.size()==1) {
					String link=linkParser.parse(host, paths.first());
					Protocol prot=linkParser.protocol;
					String package0=linkParser.packagePrefix;
					String display=linkParser.hostAndPort;
					// Non-HTTP protocols are put in front of the leading part so the protocol
					// shows in the row.
					if (prot!=Protocol.HTTP) {
						package0=new StringBuilder(20).append(prot).append("://").append(package0).toString();
					}
					html.append("<a href='").append(link).append('/').append(settings.lsComandDir).append("'>ls</a></th>");
					// An empty leading part leaves the cell blank.
					if (package0.isEmpty()) {
						html.append("<td>");
					} else {
						html.append("<td class='sub'><a href='").append(link).append("'>").append(package0).append("</a>");
					}
					html.append("</td><td class='dt'><a href='").append(link).append("'>").append(host).append("<b>").append(display).append("</b></a></td>");
				} else {
					html.append("</th><td></td><td class='dt'><a href='http://").append(((AppConfig)settings).hostPattern).append("?domain=").append(host).append("'>").append(host).append("</a></td>");
				}
				html.append("</tr>\n");
			}
			html.append("</table>");
			shown=hostSets.size();
			break;
		}
		default: {
			// Layout 4: one link per remaining name, or per host name when the host map was too
			// large for a table.
			Set<String> directNames=nameSet;
			for (Iterator iter4=directNames.iterator();iter4.hasNext();) {
				String name=(String)iter4.next();
				html.append("<a href='http://").append(((AppConfig)settings).hostPattern).append("?d=").append(name).append("'>").append(name).append("</a><br>\n");
			}
			shown=directNames.size();
			break;
		}
		}
		// Pages listing more than 50 items repeat the letter bar at the bottom.
		if (shown>50) {
			html.append("<br>").append(archiveLinks);
		}
		html.append("</main>");
		HtmlPages.appendFooter(html, baseUrl, null);
		return html.toString();
	}

	/**
	 * Parse the search text into a host pattern, or null if it gives none.
	 * A leading '*' and a '*' before the last dot set match flags.
	 */
	private static HostPattern parseHostPattern(String query) {
		String filterText;
		// Empty, blank and lone "*" queries give no pattern, so the whole list is shown.
		if (query==null || (filterText=query.trim()).isEmpty() || "*".equals(filterText)) {
			return null;
		}
		int matchFlags=0;
		StringBuilder sb=new StringBuilder(filterText);
		// A leading '*' is removed and sets flag 4; for example "*foo*.com" becomes "foo*.com"
		// with flags 4.
		if (sb.charAt(0)=='*') {
			sb.deleteCharAt(0);
			matchFlags=4;
		}
		int dotIndex=sb.lastIndexOf(".");
		// pos is the character just before the last dot, or the last character when there is no
		// dot. It is -1 when the text starts with a dot or is empty, which sets flag 8 and drops
		// any flag 4. For "foo*.com", pos is 3, the '*' there is removed and flag 2 is added,
		// giving "foo.com" with flags 6.
		int pos=(dotIndex==-1 ? sb.length() : dotIndex)-1;
		if (pos==-1) {
			matchFlags=8;
		} else if (sb.charAt(pos)=='*') {
			sb.deleteCharAt(pos);
			matchFlags=matchFlags|2;
		}
		// If normalization yields no host, there is no pattern.
		String normalized=HostPattern.normalizeHost(sb.toString());
		if (normalized==null) {
			return null;
		}
		boolean isDigit=false;
		String name;
		String tail;
		if ((pos=normalized.lastIndexOf('.'))==-1) {
			name=normalized;
			tail=null;
		} else {
			// A leading dot makes the rest the tail of a flag 8 pattern with no name; a lone "."
			// gives null.
			if (pos==0) {
				if (normalized.length()!=1) {
					return new HostPattern(8, null, normalized.substring(1));
				}
				return null;
			}
			tail=normalized.substring(pos+1);
			boolean isAlpha=false;
			char first=tail.charAt(0);
			// The tail's first character decides: a digit marks a numeric address, anything else a
			// name with a suffix.
			if (first >= '0' && first<='9') {
				isDigit=true;
			} else {
				isAlpha=true;
			}
			if (isAlpha && !isDigit) {
				name=normalized.substring(0, pos);
			} else if (isDigit && !isAlpha) {
				// A name made only of digits and dots is kept whole
				boolean digitsOnly=true;
				for (int i=normalized.length()-1; i>=0; --i) {
					char c=normalized.charAt(i);
					if ((c < '0' || c > '9') && c!='.') {
						digitsOnly=false;
						break;
					}
				}
				if (digitsOnly) {
					name=normalized;
					tail=null;
				} else {
					isDigit=false;
					name=normalized.substring(0, pos);
					tail=null;
				}
			} else {
				name=normalized.substring(0, pos);
				tail=null;
			}
			if (name.isEmpty()) {
				return null;
			}
		}
		int dot2;
		if (isDigit || (dot2=name.lastIndexOf('.'))==-1 || !(name=name.substring(dot2+1)).isEmpty()) {
			if (matchFlags==0) {
				matchFlags=!isDigit && tail!=null ? 1 : 2;
			}
			return new HostPattern(matchFlags, name, tail);
		}
		return null;
	}

	/**
	 * Collect the subdirectory names below the given directory across all root directories.
	 */
	private Set<String> collectLetterDirs(String dirName) {
		// Sorted in natural order. A name already found under an earlier root is not added again,
		// and "o," names and plain files are skipped; the result is empty if no root has the
		// directory.
		Set<String> dirs=new TreeSet<>(new NaturalOrderComparator());
		File[] roots_0=roots.directories;
		for (int i=0;i<roots_0.length;i++) {
			File dir=new File(roots_0[i], dirName);
			if (dir.isDirectory()) {
				String[] names=dir.list();
				for (int j=0;j<names.length;j++) {
					String name=names[j];
					if (!name.startsWith("o,") && !dirs.contains(name) && new File(dir, name).isDirectory()) {
						dirs.add(name);
					}
				}
			}
		}
		return dirs;
	}

	/**
	 * Check if a directory, or any directory below it, contains a file from which content can be loaded.
	 */
	public final boolean hasMatchingFile(File dir) {
		String[] names;
		// A directory that cannot be listed counts as having no match.
		if ((names=dir.list())==null) {
			return false;
		}
		// First pass over plain files only, from the last index down. Each file is nulled in the
		// array, so the second pass recurses only into directories. This returns at the first file
		// that loadCachedContent accepts, so subdirectories are searched only after every file
		// here fails.
		for (int i=names.length;i-->0;) {
			String name=names[i];
			File file=new File(dir, name);
			if (!file.isDirectory()) {
				names[i]=null;
				if (fileFinder.loadCachedContent(file, name)!=null) {
					return true;
				}
			}
		}
		// Check subdirectories
		for (int i=names.length;i-->0;) {
			String name=names[i];
			if (name!=null && hasMatchingFile(new File(dir, name+'/'))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recursively find the first loadable content path inside files within a directory tree.
	 */
	public final String findPath(String path, File dir) {
		// If path itself is valid, use it directly
		if (isValidUrl(path)) {
			return path;
		}
		
		String[] names;
		// dir must correspond to path: each recursion appends the same subdirectory name plus '/'
		// to both.
		if ((names=dir.list())==null) {
			return null;
		}
		for (int i=names.length;i-->0;) {
			String name=names[i];
			File file=new File(dir, name);
			if (!file.isDirectory()) {
				names[i]=null;
				String url;
				if ((url=fileFinder.loadCachedContent(file, name))!=null) {
					// The result is path followed by the text that loadCachedContent returned; for
					// example path "a/b/" and text "x" give "a/b/x".
					return new StringBuilder(50).append(path).append(url).toString();
				}
			}
		}
		// Check subdirectories
		for (int i=names.length;i-->0;) {
			String name=names[i];
			if (name!=null) {
				String sub=name+'/';
				String found;
				if ((found=findPath(new StringBuilder(50).append(path).append(sub).toString(), new File(dir, sub)))!=null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collect files from a directory structure, resolving URLs.
	 * Scans across all root directories for a given subdir key.
	 * @param byName map of subdirectory names found
	 * @param byKeyword map to populate (keywords)
	 * @param subdir the subdir key to scan
	 * @return list of root directories that contained this subdir
	 */
	public final List collectEntries(TreeMap byName, HashMap byKeyword, String subdir) {
		// Names already seen under an earlier root are skipped, so for each name the first root in
		// directories order wins.
		Set alreadyAdded=new HashSet();
		List matchedRoots=new ArrayList(roots.directories.length);
		for (int k=0, len=roots.directories.length;k<len;k++) {
			File dbDir=roots.directories[k];
			File dir=new File(dbDir, subdir);
			// Roots that lack this subdirectory are left out of the returned list.
			if (dir.exists() && dir.isDirectory()) {
				matchedRoots.add(dbDir);
				String[] names;
				for (int i=(names=dir.list()).length;i-->0;) {
					String name=names[i];
					if (!alreadyAdded.contains(name)) {
						alreadyAdded.add(name);
						File file=new File(dir, name);
						if (file.isDirectory()) {
							// Directories go into byName under their raw name, carrying the
							// percent-decoded name.
							byName.put(name, new NamedFile(file, urlDecode(name)));
						} else {
							try {
								KeywordEntry entry=new KeywordEntry(file, urlDecode(name));
								// The key comes from the fetched content; when two files give the
								// same key, the earlier one stays.
								String key=fileFinder.fetchContent(entry, roots.ruleListArray);
								if (!byKeyword.containsKey(key)) {
									byKeyword.put(key, entry);
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
		return matchedRoots;
	}

	/**
	 * Recursively collect files from a directory tree into the byKeyword map.
	 * @param prefix accumulated path prefix, ending in '/' below the top level
	 */
	public final void collectFiles(Set alreadyAdded, TreeMap dirNames, Map byKeyword, File dir, String prefix) {
		String[] names;
		for (int i=(names=dir.list()).length;i-->0;) {
			String name=names[i];
			// Duplicates are detected by the full relative path, so equal names in different
			// subdirectories are all kept; alreadyAdded is shared through the whole recursion.
			String subKeyword=prefix+name;
			if (!alreadyAdded.contains(subKeyword)) {
				alreadyAdded.add(subKeyword);
				File file=new File(dir, name);
				if (file.isDirectory()) {
					// Only the top call records directory names, because recursive calls pass
					// null.
					if (dirNames!=null) {
						dirNames.put(name, new NamedFile(file, urlDecode(name)));
					}
					collectFiles(alreadyAdded, null, byKeyword, file, subKeyword+"/");
				} else {
					try {
						KeywordEntry entry=new KeywordEntry(file, prefix, urlDecode(name));
						// The key is the relative prefix plus the fetched content; for example
						// prefix "a/" and content "x" give "a/x".
						String key=prefix+fileFinder.fetchContent(entry, roots.ruleListArray);
						if (!byKeyword.containsKey(key)) {
							byKeyword.put(key, entry);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Sort entries for display.
	 */
	public final KeywordEntry[] sortEntries(Collection entries) {
		KeywordEntry[] result=new KeywordEntry[entries.size()];
		int i=0;
		for (Iterator iter=entries.iterator();iter.hasNext();) {
			KeywordEntry entry=(KeywordEntry)iter.next();
			// Categories are assigned before sorting because the category comparators read
			// categoryCode.
			entry.assignCategory();
			result[i++]=entry;
		}
		Comparator comparator;
		// sortIndex 0 sorts by recency, 1 by size descending, 2 by path only, and any other value
		// by category then path.
		switch(settings.sortIndex) {
		case 0:
			comparator=sortKey;
			break;
		case 1:
			comparator=byLengthThenOrder;
			break;
		case 2:
			comparator=pathComparator;
			break;
		default:
			comparator=byOrderThenPath;
			break;
		}
		Arrays.sort(result, comparator);
		return result;
	}

	/**
	 * Group URLs for display.
	 * Each row holds the link, the original name, the leading part, the last part, the host text
	 * and, in long mode, an empty marker.
	 */
	private static String[][][] groupLinks(final String activeLetter, final Set combined) {
		TreeMap linkGroups=new TreeMap();
		LocatorParser linkParser=new LocatorParser();
		// Long mode needs more than ten names, more than ten of which contain at least two dots:
		// 12 names with 11 like "a.b.c" qualify, 12 names with only 9 such names do not.
		int countLongUrls=combined.size()>10 ? 1 : 0;
		if (countLongUrls!=0) {
			int count=0;
			for (Iterator iter=combined.iterator();iter.hasNext();) {
				String url;
				int slashIdx1;
				if ((slashIdx1=(url=(String)iter.next()).indexOf('.'))!=-1 && url.indexOf('.', slashIdx1+1)!=-1) {
					count+=1;
				}
			}
			countLongUrls=count>10 ? 1 : 0;
		}
		for (Iterator iter=combined.iterator();iter.hasNext();) {
			String name=(String)iter.next();
			String url=linkParser.parse(activeLetter, name);
			String packagePrefix=linkParser.packagePrefix;
			String host=linkParser.hostAndPort;
			String package0="";
			int len;
			if ((len=packagePrefix.length())>0) {
				// Searching from len-2 skips the final character, so a trailing dot is never the
				// split point: "a.b." splits into "a." and "b.", while "b." stays whole with an
				// empty leading part.
				int lastDot=packagePrefix.lastIndexOf('.', len-2);
				if (lastDot==-1) {
					package0="";
				} else {
					package0=packagePrefix.substring(0, lastDot+1);
					packagePrefix=packagePrefix.substring(lastDot+1);
				}
			}
			StringBuilder domainKey=new StringBuilder(20);
			StringBuilder sortKey=new StringBuilder(20);
			// Long mode groups by last part plus simple name and orders rows by leading part and
			// port; short mode groups by simple name only and puts the last part into the sort
			// key.
			if (countLongUrls!=0) {
				domainKey.append(packagePrefix).append(linkParser.simpleName);
				sortKey.append(package0).append(linkParser.portPart);
			} else {
				domainKey.append(linkParser.simpleName);
				sortKey.append(packagePrefix).append(package0).append(linkParser.portPart);
			}
			Protocol prot;
			// Non-HTTP entries get the protocol in their sort key, so they sort apart from an HTTP
			// entry with the same parts, and the protocol is also shown before the leading part.
			if ((prot=linkParser.protocol)!=Protocol.HTTP) {
				sortKey.append(prot);
				package0=new StringBuilder(20).append(prot).append("://").append(package0).toString();
			}
			TreeMap domainGroup=(TreeMap)linkGroups.computeIfAbsent(domainKey.toString(), (s) -> new TreeMap());
			// A later name with the same group key and sort key replaces the earlier row. Slot 5
			// is "" only in long mode, and render tests it to choose two-column rows.
			domainGroup.put(sortKey.toString(), new String[]{url, name, package0, packagePrefix, host, countLongUrls!=0 ? "" : null});
		}
		// Groups come out in group key order, and rows within a group in sort key order.
		String[][][] result=new String[linkGroups.size()][][];
		int i=0;
		for (Iterator iter=linkGroups.values().iterator();iter.hasNext();) {
			TreeMap group=(TreeMap)iter.next();
			String[][] rows=new String[group.size()][];
			int j=0;
			for (Iterator iter0=group.values().iterator();iter0.hasNext();) {
				rows[j++]=(String[])iter0.next();
			}
			result[i++]=rows;
		}
		return result;
	}
	
	/**
	 * Find the common subdirectory key across all root directories.
	 * Returns the subdir key, or null if none is found or they differ.
	 */
	public final String findCommonSubdir(String baseKey) {
		String subdirKey=null;
		for (int i=0, len=roots.directories.length;i<len;i++) {
			File dbDir=roots.directories[i];
			File baseDir=new File(dbDir, baseKey);
			if (baseDir.isDirectory()) {
				String[] names;
				// Any second, different subdirectory name, in the same root or another one, ends
				// the search with null; "o," names and plain files are ignored.
				for (int j=(names=baseDir.list()).length;j-->0;) {
					String name=names[j];
					if (!(name).startsWith("o,") && new File(baseDir, name).isDirectory()) {
						if (subdirKey==null) {
							subdirKey=name;
						} else if (!subdirKey.equals(name)) {
							return null;
						}
					}
				}
			}
		}
		return subdirKey;
	}

	public final void appendHistoryLinks(String baseUrl, String[] url, String[] query) {
		StringBuilder label=(new StringBuilder(500)).append(Messages.getString(406));
		html.append("<a href='");
		// The label is used as link text first; it then gets ": " so that each icon's title reads
		// the label, a colon and the state name.
		settings.appendDocumentationUrl(html, url, query);
		html.append("'>").append(label).append("</a>: ");
		label.append(": ");
		html.append("<a href='http://").append(webHost).append("/history/online'><img src='").append(baseUrl).append("49.png' alt='Online' title='").append(label).append("Online'></a> ")
		.append("<a href='http://").append(webHost).append("/history/offline'><img src='").append(baseUrl).append("50.png' alt='Offline' title='").append(label).append("Offline'></a> ")
		.append("<a href='http://").append(webHost).append("/history/fileNotFound'><img src='").append(baseUrl).append("51.png' alt='Message' title='").append(label).append("File Not Found'></a> ");
	}
	
	public final void appendArchiveSelect(String baseUrl, List archiveDirs, CharSequence search) {
		html.append("<form action='");
		settings.appendUrlPath(html, "/search/");
		html.append("' method='get' accept-charset='UTF-8'><tr id='s'><td>&nbsp;&nbsp;<input type='image' title='");
		html.append(Messages.getString(1056));
		html.append("' src='").append(baseUrl).append("19.png'></td><td>");
		html.append("<input name='q' type='text' size='18'>");
		html.append("</td><td>");
		// Without named directories there is no picker; the first directory of the current site is
		// shown as plain text.
		if (settings.dirsByName.isEmpty()) {
			html.append("</td><td width='100%' align='left'>&nbsp;&nbsp;").append(settings.currentSite.directories[0]);
		} else {
			int j;
			// null stands for the current site's directories; a list that is passed in is modified
			// below.
			if (archiveDirs==null) {
				j=settings.currentSite.directories.length;
				Collections.addAll(archiveDirs=new ArrayList(j), settings.currentSite.directories);
			} else {
				j=archiveDirs.size();
			}
			List inactive=new ArrayList(settings.dirsByName.size());
			List active;
			boolean isSelected;
			// Named directories not found in archiveDirs go into the inactive group, in dirsByName
			// iteration order.
			for (Iterator iter=settings.dirsByName.entrySet().iterator();iter.hasNext();) {
				Map.Entry dirEntry=(Map.Entry)iter.next();
				isSelected=false;
				for (int k=j;k-->0;) {
					if (((File)archiveDirs.get(k)).equals(dirEntry.getValue())) {
						isSelected=true;
						break;
					}
				}
				if (!isSelected) {
					inactive.add(dirEntry);
				}
			}
			active=new ArrayList(archiveDirs.size());
			// Walks archiveDirs from the end, so active holds them in reverse and the last named
			// directory becomes the selected option; directories without a name are removed from
			// archiveDirs.
			for (j=archiveDirs.size();j-->0;) {
				File dirValue=(File)archiveDirs.get(j);
				isSelected=false;
				for (Iterator iterator=settings.dirsByName.entrySet().iterator();iterator.hasNext();) {
					Map.Entry matchEntry=((Map.Entry)iterator.next());
					if (dirValue.equals(matchEntry.getValue())) {
						active.add(matchEntry);
						isSelected=true;
						break;
					}
				}
				if (!isSelected) {
					archiveDirs.remove(j);
				}
			}
			// With search text, a second select offers the current URL (unless it is the root
			// "/"), the site given by search, or no restriction.
			if (search!=null) {
				html.append("<select name='q2' size='1'>");
				if (!url.isDirectory("/")) {
					html.append("<option value='url:");
					url.appendBase(html);
					html.append("'>").append(Messages.getString(1053)).append("</option>");
				}
				html.append("<option value='site:").append(escapeAttribute(search)).append("'>").append(Messages.getString(1054)).append("</option>").append("<option value=''>").append(Messages.getString(1055)).append("</option>").append("</select>");
			} else {
				html.append(' ');
			}
			html.append("</td><td width='100%'>");
			html.append("<select name='archiv' size='1' style='width:100%;'>");
			if (!active.isEmpty()) {
				html.append("<optgroup label='").append(Messages.getString(1052)).append("'>");
				// Only the first active entry is pre-selected.
				Map.Entry entry=(Map.Entry)active.get(0);
				html.append("<option selected='selected' value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");
				for (int k=1;k<active.size();k++) {
					entry=(Map.Entry)active.get(k);
					html.append("<option value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");
				}
				html.append("</optgroup>");
			}
			if (!inactive.isEmpty()) {
				html.append("<optgroup id='noActive' label='").append(Messages.getString(1050)).append("'>");
				for (Iterator iterator=inactive.iterator();iterator.hasNext();) {
					Map.Entry node=(Map.Entry)iterator.next();
					html.append("<option value='").append((String)node.getKey()).append("'>").append(node.getValue()).append("</option>");
				}
				html.append("</optgroup>");
			}
			html.append("</select>");
		}
		html.append("</td></tr></form>");
	}

	/**
	 * Check whether the given URL is reported valid after processing it against the root directories.
	 */
	public final boolean isValidUrl(String url) {
		try {
			ContentProcessor processor;
			(processor=new ContentProcessor(new Url(url), roots.directories, null, null, 0, null)).process();
			processor.checkCache();
			return processor.cached;
		} catch (Exception e) {
			return false;
		}
	}

	private static String escapeAttribute(CharSequence text) {
		// Replaces &, <, >, ' and " with entities so the text cannot end a quoted attribute; for
		// example "a'b" becomes "a&#39;b".
		StringBuilder sb=new StringBuilder(text.length()+16);
		for (int i=0;i<text.length();i++) {
			char c=text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&#39;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String urlDecode(String str) {
		// Names without '%' are returned unchanged.
		if (str.indexOf('%')==-1) {
			return str;
		}
		StringBuilder result=new StringBuilder(str.length());
		int len=str.length();
		int start=0, pos0=0;
		// The loop stops when fewer than two characters follow a '%', so a trailing "%4" is left
		// as it is.
		while ((pos0=str.indexOf('%', pos0))!=-1 && pos0+3<=len) {
			++pos0;
			char high=str.charAt(pos0);
			int value;
			if (high >= '0' && high<='9') {
				value=high-48 << 4;
			} else if (high >= 'a' && high<='f') {
				value=high-97+10 << 4;
			} else {
				if (high < 'A' || high>'F') {
					// A character that is not a hex digit leaves that '%' text unchanged, and the
					// search resumes after the characters already read.
					continue;
				}
				value=high-65+10 << 4;
			}
			++pos0;
			char low=str.charAt(pos0);
			if (low >= '0' && low<='9') {
				value+=low-48;
			} else if (low >= 'a' && low<='f') {
				value+=low-97+10;
			} else {
				if (low < 'A' || low>'F') {
					continue;
				}
				value+=low-65+10;
			}
			// Encoded line breaks are skipped, not decoded
			if (value==10 || value==13) {
				++pos0;
			} else {
				// Copies the text since the last escape, then the decoded char. For "a%20b" it
				// appends "a" and a space, start moves to 4, and "b" is added at the end. Each
				// escape becomes its own char, so "%C3%A9" yields two chars.
				result.append(str, start, pos0-2).append((char)value);
				start=++pos0;
			}
		}
		// start stays 0 when nothing was decoded, so the original string is returned.
		if (start!=0) {
			return result.append(str.substring(start)).toString();
		} else {
			return str;
		}
	}

	private final String searchSuffix;
}
