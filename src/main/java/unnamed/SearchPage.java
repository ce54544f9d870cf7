/*
 * Builds the HTML of the archive search page. It turns the request's q parameter into filters,
 * resolves them against the word, domain, table and url files of the selected archive, and renders
 * the hits as one page. renderSearchPage takes hit lists from a static CountedMap cache, or
 * computes them with lookupHits, and then calls buildPage. lookupHits does one of two things: for
 * a single sort-type filter it lists word or domain records, and otherwise it combines the url
 * hits of every filter in a map keyed by url.db position. buildPage picks a result layout, either
 * entries with snippets, a word table or a domain table, and then appends a pager.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Every member is static, so the hit cache and the archive fields inherited from SearchIndex are
 * shared by all calls. Each method opens and closes its own file streams per call.
 */
public final class SearchPage extends SearchIndex {

	/**
	 * Maps a cache key (archive name plus filter display strings) to its TimedIntArray of hits.
	 * total sums the lengths of the stored hit arrays and drives the clearing rule below.
	 */
	private static final CountedMap cache = new CountedMap();
	private static final AppConfig settings = config;

	/**
	 * Returns the complete HTML for one request. With no archive directories configured it returns
	 * a short page with a documentation link and does not search. Otherwise it resolves hits
	 * through the cache or lookupHits and renders them. isReload=true skips the cache read and
	 * overwrites the stored entry.
	 */
	public static String renderSearchPage(MultiOptionMap params) {
		StringBuilder builder;
		if (settings.dirsByName.isEmpty()) {
			builder = HtmlPages.page(Messages.getString(365), null, ColumnNames.searchHelp, null, "/");
			builder.append(Messages.getString(372)).append("<br><a href='");
			settings.appendDocumentationUrl(builder, ColumnNames.searchHelp, null);
			builder.append("'>").append(Messages.getString(371)).append("</a></main>");
			HtmlPages.appendFooter(builder, "/", "/");
			return builder.toString();
		} else {
			SearchFilter[] filters = parseQuery(params.findString("q"));
			// archiveName is read only after this call, so the cache key and every link use the
			// archive chosen from the request.
			selectArchive(params);
			builder = new StringBuilder(50).append(archiveName);
			// Filters are appended from last to first; e.g. archive a with filters x then y gives
			// the key a + y + x (display strings), so the same filters in another order form
			// another key.
			for (int i = filters.length; i-- > 0;)
				builder.append(filters[i].toDisplayString());
			String query = builder.toString();
			TimedIntArray hits = null;
			// With isReload set, the short-circuit skips the cache read, leaving hits null until
			// lookupHits runs.
			if (params.getBoolean("isReload", false) || (hits = (TimedIntArray) cache.map.get(query)) == null) {
				try {
					hits = lookupHits(filters);
					int length = hits.values.length;
					// the cache is emptied once it holds too many hits
					if (cache.total > 10000) {
						cache.map.clear();
						cache.total = 0;
					}
					// The size check runs before the put, so total can pass 10000 by one result's
					// length. E.g. at total 9990 a 500-hit result is stored and total becomes
					// 10490, and the next miss clears everything first.
					cache.map.put(query, hits);
					cache.total += length;
				} catch (Exception ex) {
					// A failed lookup leaves hits null and caches nothing; buildPage then renders
					// the page as if there were zero hits.
					ex.printStackTrace();
				}
			}
			return buildPage(filters, params, hits);
		}
	}

	/**
	 * Renders already resolved hits: the search form with archive and page-size selectors, a
	 * status bar of filter links, the result block, and a pager. start and count pick the slice of
	 * query.values shown; a null query counts as zero hits.
	 */
	private static String buildPage(SearchFilter[] filters, MultiOptionMap params, TimedIntArray query) {
		int start = params.getNonNegativeInt("start", 0),
				hits = params.getNonNegativeInt("hit", settings.searchHit);
		// Clamps the page size: 0 becomes 10, a sort-type first filter allows up to 1000 rows, and
		// anything else up to 100. E.g. hit=500 stays 500 for a sort-type listing but becomes 100
		// otherwise.
		if (hits <= 0)
			hits = 10;
		else if (filters.length > 0 && filters[0].isSortType()) {
			if (hits > 1000)
				hits = 1000;
		} else if (hits > 100)
			hits = 100;
		// queryString collects the text shown in the title and input box. urlBuilder is the pager
		// link prefix ending in start=, so each page link only appends its offset.
		StringBuilder queryString = new StringBuilder(100), urlBuilder
				= new StringBuilder(100).append("<a href='/search/?q=");
		for (SearchFilter filter : filters) {
			String s = filter.toDisplayString();
			queryString.append(s).append(' ');
			urlBuilder.append(encodeUrl(s)).append('+');
		}
		urlBuilder.append("&amp;archiv=").append(archiveName).append("&amp;hit=").append(hits).append("&amp;start=");
		int count = hits;
		int hitLength = query == null ? 0 : query.values.length;
		if (hitLength > 0) {
			// Keeps the slice inside the hits. E.g. with 25 hits and 10 per page, start=40 moves
			// to 15 and shows 15..24, while start=20 stays and count drops to 5. A start past the
			// end that would turn negative becomes 0.
			if (start > hitLength && (start = hitLength - count) < 0)
				start = 0;
			if (start + count > hitLength)
				count = hitLength - start;
		}
		String queryText = escapeHtml(queryString.toString().trim());
		// The capacity is a rough guess of 900 characters per shown row plus fixed head and tail;
		// it only affects allocation.
		StringBuilder builder = new StringBuilder(2000 + count * 900 + 2000).append(
			"<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n"
					+ "<link rel='stylesheet' type='text/css' href='/5.css'><link rel='shortcut icon' href='/favicon.png'><title>")
				.append(queryText)
				.append("</title><meta http-equiv='Content-Script-Type' content='text/javascript'>"
						+ "<link rel='search' type='application/opensearchdescription+xml' href='/searchPlugin.xml' title='MM3-WebAssistant'></head><body><form id='headline' action='/search/' method='get' accept-charset='UTF-8'>\n"
						+ "<table cellpadding='0' cellspacing='10' width='100%'><tr id='help'><td colspan='3'><a href='");
		settings.appendDocumentationUrl(builder, ColumnNames.searchHelp, null);
		builder.append("'>").append(Messages.getString(370)).append("</a><a href='/search/statistic'>").append(Messages.getString(369))
				.append("</a><a href='/searchPlugin.xml' id='searchPlugin' title='").append(Messages.getString(367))
				.append("' onclick='try{window.external.AddSearchProvider(\"");
		settings.appendUrlPath(builder, "/searchPlugin.xml");
		builder.append("\");}catch(ex){}return false;'>").append(Messages.getString(368)).append("</a>"
				+ "<script type='text/javascript'><!--\nif ((typeof(window.external)=='object') && (typeof(window.external.AddSearchProvider)!='undefined')) {document.getElementById('searchPlugin').style.display = 'inline';}\n--></script></td></tr>\n"
				+ "<tr><td>").append(Messages.getString(366)).append("</td><td width='100%' colspan='2'><select size='1' name='archiv' style='width:100%;'>");
		// Splits the named archive directories into those of the current site, in the site's
		// directory order, and the rest. Each site directory takes the first name mapped to an
		// equal File.
		ArrayList<Entry<String, File>> actives = new ArrayList<>(settings.currentSite.directories.length);
		for (File file : settings.currentSite.directories)
			for (Entry<String, File> entry : settings.dirsByName.entrySet())
				if (file.equals(entry.getValue())) {
					actives.add(entry);
					break;
				}
		int count2 = actives.size();
		ArrayList<Entry<String, File>> deActives = new ArrayList<>(settings.dirsByName.size() - count2);
		for (Entry<String, File> entry : settings.dirsByName.entrySet()) {
			boolean active = false;
			// Entries are compared by reference against those collected above, so an entry counts
			// as active only when it is the same object the earlier loop added.
			for (int i = count2; i-- > 0;)
				if (entry == actives.get(i)) {
					active = true;
					break;
				}
			if (!active)
				deActives.add(entry);
		}
		if (!actives.isEmpty())
			appendOptGroup(builder, actives, 1051, null);
		if (!deActives.isEmpty())
			appendOptGroup(builder, deActives, 1050, " id='deActive'");
		builder.append("</select></td></tr>\n"
				+ "<tr><td><input type='submit' value='").append(Messages.getString(365))
				.append("'></td><td width='100%'><input type='text' size='60' name='q' style='width:100%;' "
						+ "value='").append(queryText).append("'></td><td><select size='1' name='hit'>"
								+ "<option").append(hits == 10 ? " selected='selected'" : "").append(">10</option>"
										+ "<option").append(hits == 20 ? " selected='selected'" : "").append(">20</option>"
												+ "<option").append(hits == 50 ? " selected='selected'" : "").append(">50</option>"
														+ "<option").append(hits == 100 ? " selected='selected'" : "").append(">100</option>");
		// The 500 and 1000 options appear only for sort-type listings, matching the higher cap
		// applied above.
		if (filters.length > 0 && filters[0].isSortType())
			builder.append("<option").append(hits == 500 ? " selected='selected'" : "").append(">500</option>"
					+ "<option").append(hits == 1000 ? " selected='selected'" : "").append(">1000</option>");
		builder.append("</select></td></tr></table></form>\n"
				+ "<table id='statusbar' cellpadding='4' cellspacing='0' width='100%'><tr><td width='100%'>").append(Messages.getString(365)).append(": ");
		// Each filter becomes a status-bar link. s is the filter's appendTo form, URL-encoded
		// (HTML-escaped if encoding throws), and display is its escaped display text.
		for (SearchFilter filter : filters) {
			StringBuilder temp = new StringBuilder();
			filter.appendTo(temp);
			String s = temp.toString();
			try {
				s = URLEncoder.encode(s, "UTF-8");
			} catch (Exception ex) {
				s = escapeHtml(s);
			}
			String display = escapeHtml(filter.toDisplayString());
			switch (filter.type) {
				case 1: // word
					// For a word filter, hash holds the hit count that lookupHits sums from
					// countMatches. Zero gives the link class no, and the count is shown in
					// parentheses for any modifier other than 1.
					if (filter.hash == 0)
						builder.append("<a class='no' title='").append(Messages.getString(362)).append("' "
								+ "href='?q=wordAlphabetical:").append(s).append("&amp;archiv=").append(archiveName)
								.append("&amp;hit=").append(hits).append("'>").append(display).append("</a> ");
					else
						builder.append("<a title='").append(Messages.getString(362)).append("' "
								+ "href='?q=wordAlphabetical:").append(s).append("&amp;archiv=").append(archiveName)
								.append("&amp;hit=").append(hits).append("'>").append(display).append(filter.modifiers != 1
										? " (" + filter.hash + ')' : "").append("</a> ");
					break;
				case 2:
				case 3:
					builder.append("<a title='").append(Messages.getString(361)).append("' "
							+ "href='?q=").append(s).append("&amp;archiv=").append(archiveName)
							.append("&amp;hit=").append(hits).append("'>").append(display).append("</a> ");
					break;
				case 5: // site
					builder.append("<a title='").append(Messages.getString(360)).append("' "
							+ "href='?q=siteAlphabetical:").append(s).append("&amp;archiv=").append(archiveName)
							.append("&amp;hit=").append(hits).append("'>").append(display).append("</a> ");
					break;
				case 6:
				case 7:
					builder.append("<a title='").append(Messages.getString(359)).append("' "
							+ "href='?q=site:").append(s).append("&amp;archiv=").append(archiveName)
							.append("&amp;hit=").append(hits).append("'>").append(display).append("</a> ");
					break;
				default:
					builder.append("<a title='").append(Messages.getString(360)).append("' "
							+ "href='?q=siteAlphabetical:").append(s).append("&amp;archiv=").append(archiveName)
							.append("&amp;hit=").append(hits).append("'>").append(display).append("</a> ");
					break;
			}
		}
		// With no hits the status reads 0 - 0 of 0, because start2 = -1 and count3 = 1 give
		// start2+1 = 0 and start2+count3 = 0. Otherwise it shows start+1 through start+count, e.g.
		// 11 - 20 of 95.
		int count3 = count, start2 = start;
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (hitLength == 0) {
			count3 = 1;
			start2 = -1;
		}
		builder.append(" </td><td>")
				.append(Messages.getString(364)).append(' ').append(numberFormat.format(start2 + 1)).append(" - ")
				.append(numberFormat.format(start2 + count3)).append(' ').append(Messages.getString(363)).append(' ')
				.append(numberFormat.format(hitLength)).append("</td></tr></table>\n");
		if (hitLength > 0) {
			try {
				BinaryFileStream fileStream, fileStream2, fileStream3;
				SearchFilter filter;
				int length;
				// The cases match the second argument lookupHits passes when it builds its
				// TimedIntArray: 1 for combined url lists, 2 to 4 for word listings, 6 or 7 for
				// domain listings.
				switch (query.size) {
					case 1:
						// Result entries: the writer gets the site's rule list and the
						// modification time of word.db, and the fetched entries are tidied before
						// they are written.
						HtmlEntryWriter ewriter = new HtmlEntryWriter(builder, settings.currentSite.ruleListArray,
								new File(baseDir, "word.db").lastModified());
						builder.append("<div id='word'>\n");
						List<PlainFileEntry> entries = loadResults(query.values, start, count);
						String last = null;
						for (PlainFileEntry entry : entries) {
							// The suffix loses the part it shares with the name, cut at the last
							// whitespace of the shared run. A prefix equal to the name or to the
							// previous entry's prefix is dropped, so repeated text appears once.
							String s = entry.name, s1 = entry.suffix, s2 = entry.prefix;
							if (s1 != null) {
								int prefixIndex = commonPrefixIndex(s1, s);
								if (prefixIndex < 0)
									entry.suffix = null;
								else if (prefixIndex > 0)
									entry.suffix = trimFrom(s1, prefixIndex);
							}
							entry.prefix = s2 == null || s2.equals(s) || s2.equals(last) ? null : s2;
							last = s2;
						}
						boolean flag = false;
						// flag stays false only when every filter has type 8, 5, 6 or 7. With only
						// such filters, the suffixes of neighbouring entries are trimmed against
						// each other below.
						for (int i = filters.length; i-- > 0;) {
							int type = filters[i].type;
							if (type != 8
									&& type != 5
									&& type != 6
									&& type != 7) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							Iterator<PlainFileEntry> iterator = entries.iterator();
							// Each entry's suffix is trimmed by what it shares with the next
							// entry's suffix. The last entry is trimmed against its predecessor's
							// untrimmed suffix, which is kept in common.
							AbstractFileItem entry = iterator.next();
							String common = null;
							while (iterator.hasNext()) {
								AbstractFileItem next = iterator.next();
								if ((common = entry.suffix) != null)
									entry.suffix = trimFrom(common, commonPrefixIndex(common, next.suffix));
								entry = next;
							}
							if (common != null)
								entry.suffix = trimFrom(entry.suffix, commonPrefixIndex(common, entry.suffix));
						}
						String suffix;
						for (PlainFileEntry entry : entries)
							if ((suffix = entry.suffix) != null) {
								// findMatch searches for the filters in the lower-cased suffix.
								// Without a match the suffix is shortened to about 180 characters;
								// with a match a window around the first match is cut out.
								int[] matchPos = HtmlEntryWriter.findMatch(filters, HtmlEntryWriter.toLowerCaseByChar(suffix), 0, false);
								if (matchPos == null) {
									// Without a match, a suffix of 180 or more characters ends at
									// the first space in 180..209, or else at 180. The exception
									// is a text with no space from 180 on that is under 210 long.
									// E.g. length 250 with a space at 195 ends at 195, with the
									// next space at 220 it ends at 180, and length 200 with no
									// space there stays whole.
									if (suffix.length() >= 180) {
										int j;
										if ((j = suffix.indexOf(' ', 180)) != -1 && 210 > j)
											suffix = suffix.substring(0, j);
										else if (!(j == -1 && 210 > suffix.length()))
											suffix = suffix.substring(0, 180);
									}
								} else {
									// cut a window of about 180 characters around the first match
									int from, to;
									// The window starts 90 characters before the match. The start
									// snaps back to a space up to 29 characters earlier, to 0 when
									// there is no earlier space and the start is under 30, or
									// forward to a space before the match. The end is start+180,
									// extended to a space within 30; near the text end the window
									// shifts to the last 180 characters. E.g. a match at 300 in
									// 1000 characters with spaces at 200 and 390 gives
									// substring(200, 390).
									if ((from = matchPos[0] - 90) <= 0)
										from = 0;
									else {
										int j;
										if ((j = suffix.lastIndexOf(' ', from)) != -1 && from - j < 30)
											from = j;
										else if (j == -1 && from < 30)
											from = 0;
										else if ((j = suffix.indexOf(' ', from)) > from && j < matchPos[0])
											from = j;
									}
									if ((to = from + 180) >= suffix.length()) {
										if ((from = (to = suffix.length()) - 180) < 0)
											from = 0;
										else {
											int j;
											if ((j = suffix.lastIndexOf(' ', from)) != -1 && from - j < 30)
												from = j;
											else if (j == -1 && from < 30)
												from = 0;
											else if ((j = suffix.indexOf(' ', from)) > from && j < matchPos[0])
												from = j;
										}
									} else {
										int j;
										if ((j = suffix.indexOf(' ', to)) != -1 && to + 30 > j)
											to = j;
										else if (j == -1 && to + 30 > suffix.length())
											to = suffix.length();
									}
									suffix = suffix.substring(from, to);
								}
								entry.suffix = suffix;
							}
						// Joins the texts of the filters other than url and site into one encoded
						// string, which is passed to the writer for every entry.
						String filterString = buildQueryString(filters);
						last = null;
						for (PlainFileEntry entry : entries) {
							// The last argument tells the writer whether this entry has the same
							// domain as the one before it.
							ewriter.appendEntry(filters, filterString, entry, entry.site.domain.equals(last));
							last = entry.site.domain;
						}
						break;
					case 2:
					case 3:
					case 4:
						// Word listing: rows are word.db records at the offsets in query.values,
						// each with its count from table.db and its share of all urls.
						filter = filters[0];
						length = filter.text.length();
						fileStream = open("word.db");
						fileStream2 = open("table.db");
						// word.index and domain.index hold 4 bytes per record, so their lengths
						// divided by 4 give the word and domain counts shown above the table.
						int wordCount = (int) new File(baseDir, "word.index").length() / 4,
								domainCount = (int) new File(baseDir, "domain.index").length() / 4;
						fileStream3 = open("url.db");
						// The last 4 bytes of url.db hold the number of urls, read as unsigned;
						// this is the denominator of the % column.
						fileStream3.seek(fileStream3.file.length() - 4);
						double hitCount = fileStream3.readUnsignedInt();
						fileStream3.file.close();
						NumberFormat sInteger = NumberFormat.getInstance(),
								sFloat = NumberFormat.getInstance();
						sFloat.setMaximumFractionDigits(2);
						sFloat.setMinimumFractionDigits(2);
						StringBuilder query2 = new StringBuilder(50);
						query2.append(encodedFilter(filter));
						query2.append("&amp;archiv=").append(archiveName);
						// query2 carries the encoded filter and archive for the sort links; a hit
						// parameter is added only for more than 10 rows.
						if (count > 10)
							query2.append("&amp;hit=").append(count);
						builder.append("<div id='statistic'>\n").append(Messages.getString(328)).append(sInteger.format(wordCount))
								.append("<a href='?q=siteAlphabetical:&amp;archiv=")
								.append(archiveName).append("&amp;hit=")
								.append(hits).append("'>").append(Messages.getString(327)).append("</a>")
								.append(sInteger.format(domainCount))
								.append("<a href='?q=url:&amp;archiv=").append(archiveName).append("&amp;hit=").append(hits)
								.append("'>").append(Messages.getString(326)).append("</a>").append(sInteger.format(hitCount)).append("<br><br>\n");
						builder.append("<table cellpadding='5' cellspacing='0' border='1' frame='box' rules='cols'>"
								+ "<thead><tr><th>").append(Messages.getString(325)).append("</th><th> ");
						// The header of the current order is plain text and the other order is a
						// link: type 2 omits the wordAlphabetical link and type 3 omits the
						// wordFrequency link.
						if (filter.type == 2)
							builder.append(Messages.getString(324));
						else
							builder.append("<a href='?q=wordAlphabetical:").append(query2).append("'>").append(Messages.getString(324)).append("</a>");
						builder.append(" </th><th> ");
						if (filter.type == 3)
							builder.append(Messages.getString(323));
						else
							builder.append("<a href='?q=wordFrequency:").append(query2).append("'>").append(Messages.getString(323)).append("</a>");
						builder.append(" </th><th>%</th></tr></thead>\n");
						// i runs over absolute hit positions, so row numbers continue across pages
						// and every second row gets a background colour.
						for (int i = start, count4, i2; i < start + count; i++) {
							builder.append("<tr").append(i % 2 == 0 ? "" : " bgcolor='#F0F8FF'").append("><td>").append(i + 1).append("</td><th>");
							try {
								// A word.db record is a string followed by a 4-byte pointer into
								// table.db, whose record begins with the hit count. The first
								// occurrence of the filter text in the word is shown in bold.
								fileStream.seek(query.values[i]);
								String s = fileStream.readString();
								fileStream2.seek(fileStream.readUnsignedInt());
								if (length == 0)
									builder.append(escapeHtml(s));
								else if ((i2 = s.indexOf(filter.text)) == -1)
									builder.append(escapeHtml(s));
								else {
									builder.append(escapeHtml(s.substring(0, i2))).append("<b>")
											.append(escapeHtml(s.substring(i2, i2 + length))).append("</b>")
											.append(escapeHtml(s.substring(i2 + length)));
								}
								count4 = fileStream2.readVarInt();
								// The count links to a search for the word itself; e.g. 50 hits
								// out of 2000 urls shows 2.50 in the % column. A record that fails
								// leaves its row partly filled, but the row is still closed below.
								builder.append("</th><td><a href='?q=").append(encodeUrl(s)).append("&amp;archiv=").append(archiveName).append("'>").append(sInteger.format(count4)).append("</a></td><td>")
										.append(sFloat.format(100.0 * count4 / hitCount));
							} catch (Exception ex) {}
							builder.append("</td></tr>\n");
						}
						fileStream.file.close();
						fileStream2.file.close();
						builder.append("</table>\n");
						break;
					case 6:
					case 7:
						// Domain listing: the same layout as the word listing, except that each
						// domain.db record holds its count right after the name, and rows link to
						// a host page and to a site: search.
						filter = filters[0];
						length = filter.text.length();
						fileStream = open("domain.db");
						wordCount = (int) new File(baseDir, "word.index").length() / 4;
						domainCount = (int) new File(baseDir, "domain.index").length() / 4;
						fileStream2 = open("url.db");
						fileStream2.seek(fileStream2.file.length() - 4);
						hitCount = fileStream2.readUnsignedInt();
						fileStream2.file.close();
						sInteger = NumberFormat.getInstance();
						sFloat = NumberFormat.getInstance();
						sFloat.setMaximumFractionDigits(2);
						sFloat.setMinimumFractionDigits(2);
						StringBuilder query3 = new StringBuilder(50);
						query3.append(encodedFilter(filter));
						query3.append("&amp;archiv=").append(archiveName);
						if (count > 10)
							query3.append("&amp;hit=").append(count);
						builder.append("<div id='statistic'>\n<a href='?q=wordAlphabetical:&amp;archiv=").append(archiveName)
								.append("&amp;hit=").append(hits)
								.append("'>").append(Messages.getString(328)).append("</a>").append(sInteger.format(wordCount))
								.append(Messages.getString(327)).append(sInteger.format(domainCount))
								.append("<a href='?q=url:&amp;archiv=").append(archiveName).append("&amp;hit=").append(hits)
								.append("'>").append(Messages.getString(326)).append("</a>").append(sInteger.format(hitCount)).append("<br><br>\n");
						builder.append("<table cellspacing='0' rules='cols' border='1' frame='box' cellpadding='5'>"
								+ "<thead><tr><th>").append(Messages.getString(325)).append("</th><th> ");
						if (filter.type == 6)
							builder.append(Messages.getString(322));
						else
							builder.append("<a href='?q=siteAlphabetical:").append(query3).append("'>").append(Messages.getString(322)).append("</a>");
						builder.append(" </th><th> ");
						if (filter.type == 7)
							builder.append(Messages.getString(321));
						else
							builder.append("<a href='?q=siteFrequency:").append(query3).append("'>").append(Messages.getString(321)).append("</a>");
						builder.append(" </th><th>%</th></tr></thead>\n");
						for (int i = start, count4, i2; i < start + count; i++) {
							builder.append("<tr").append(i % 2 == 0 ? "" : " bgcolor='#F0F8FF'").append("><td>");
							try {
								fileStream.seek(query.values[i]);
								String s = fileStream.readString();
								builder.append(i + 1)
										.append("</td><th><a href='http://").append(((AppConfig) settings).hostPattern).append("?d=").append(s).append("'>");
								if (length == 0)
									builder.append(s);
								else if ((i2 = s.indexOf(filter.text)) == -1)
									builder.append(s);
								else {
									// Inserting the 3-character opening bold tag shifts the text,
									// so the closing tag goes at i2 + 3 + length. E.g. example.org
									// with text ple at index 4 gets ple in bold. The 7 extra
									// characters of capacity are the length of both tags.
									builder.append(
											new StringBuilder(s.length() + 7).append(s)
													.insert(i2, "<b>").insert(i2 + 3 + length, "</b>"));
								}
								// After the name comes the domain's hit count as a varint.
								count4 = fileStream.readVarInt();
								builder.append("</a></th><td><a href='?q=site:").append(s).append("&amp;archiv=").append(archiveName)
										.append("'>").append(sInteger.format(count4)).append("</a></td><td>").append(sFloat.format(100.0 * count4 / hitCount));
							} catch (Exception ex) {}
							builder.append("</td></tr>\n");
						}
						fileStream.file.close();
						builder.append("</table>\n");
						break;
					// Type 9 only opens the result block; the pager part below closes it.
					case 9:
						builder.append("<div id='word'>\n");
				}
			} catch (Exception ex) {}
		}
		// Pager: up to about ten page links starting five pages before the current offset, plus
		// previous and next arrows. Each link appends its offset to the prefix built earlier.
		String queryString2 = urlBuilder.toString();
		int hits2 = hits;
		start2 = start;
		String query2 = queryString2;
		int firstIndex, lastIndex;
		if ((firstIndex = start2 - 5 * hits2) < 0)
			firstIndex = 0;
		// When the window passes the end, lastIndex becomes the start of the last page, and an
		// exact end is reduced by 1 so that no link points at an empty page. E.g. 95 hits, 10 per
		// page, start 60: firstIndex 10, lastIndex 90, pages 2 to 10. With 100 hits lastIndex 100
		// becomes 99; with 0 hits it is -1 and no page link is written.
		if ((lastIndex = firstIndex + hits2 * 10) > hitLength)
			lastIndex = hitLength / hits2 * hits2;
		if (lastIndex == hitLength)
			lastIndex -= 1;
		builder.append("</div><center>");
		int index = start2 - hits2;
		if (index >= 0 && index < start2)
			builder.append(query2).append(index).append("'>&lt;</a> ");
		// Page numbers follow from offsets: offset i is page i/hits2+1.
		index = firstIndex / hits2 + 1;
		for (int i = firstIndex; i <= lastIndex; i += hits2) {
			if (i == start2)
				builder.append("<span class='indexActuell'>").append(index).append("</span> ");
			else
				builder.append(query2).append(i).append("'>").append(index).append("</a> ");
			index++;
		}
		index = start2 + hits2;
		if (index < hitLength)
			builder.append(query2).append(index).append("'>&gt;</a>");
		builder.append("</center>");
		StringBuilder sb = builder;
		HtmlPages.appendFooter(sb, "/", "/");
		return sb.toString();
	}

	/**
	 * Writes one optgroup of archives, labelled with message i, with s adding optional attributes.
	 * Each option carries the archive key, its directory and the modification date of a meta.txt
	 * below it; the current archiveName is preselected.
	 */
	private static void appendOptGroup(StringBuilder builder, ArrayList<Entry<String, File>> entries, int i, String s) {
		builder.append("<optgroup");
		if (s != null)
			builder.append(s);
		builder.append(" label='").append(Messages.getString(i)).append("'>");
		for (Entry<String, File> entry : entries)
			builder.append("<option value='").append(entry.getKey())
					.append(archiveName.equals(entry.getKey()) ? "' selected='selected" : "").append("'>")
					.append(entry.getValue())
					.append(" &nbsp; &nbsp; - &nbsp; &nbsp; ").append(Messages.getString(335))
					.append(((SimpleDateFormat) dateFormat.clone()).format(new Date(new File(entry.getValue(),
							"mm3tools/www.de/WebAssistant/search/meta.txt")
									.lastModified())))
					.append("</option>");
		builder.append("</optgroup>");
	}

	/**
	 * Resolves filters to int offsets. A single sort-type filter yields word.db or domain.db
	 * record offsets, in scan order or ordered by score. Otherwise each filter marks url keys in
	 * map, with mark being the filter's index. The result keeps all marked keys or only those
	 * every matching filter hit, sorted ascending and tagged 1.
	 */
	private static TimedIntArray lookupHits(SearchFilter[] filters) throws IOException {
		int length;
		if ((length = filters.length) == 1 && filters[0].isSortType()) {
			int[] values = null, newValues;
			SearchFilter filter = filters[0];
			switch (filter.type) {
				// Type 7 scores domains by their hit count. A domain.db record is a name, a count
				// varint and a 4-byte pointer, and the ScoredEntry sort decides the final order.
				case 7:
					if ((length = (newValues = lookupDomainIds(filter)).length) > 1) {
						BinaryFileStream fileStream = open("domain.db");
						ScoredEntry[] entrys = new ScoredEntry[length];
						long l;
						for (int i = length; i-- > 0;) {
							fileStream.seek(l = newValues[i]);
							fileStream.skipBytes(fileStream.readVarInt()); // domain.name
							entrys[i] = new ScoredEntry(l, fileStream.readVarInt());
							fileStream.skipBytes(4);
						}
						fileStream.file.close();
						Arrays.sort(entrys);
						for (int i = length; i-- > 0;)
							newValues[i] = (int) entrys[i].offset;
					}
					return new TimedIntArray(newValues, 7);
				case 2:
					values = lookupWordIds(filter);
					break;
				case 6:
					values = lookupDomainIds(filter);
					break;
				case 3:
					// Type 3 scores each word by the count at the start of its table.db record,
					// reached through the pointer after the word's name.
					if ((length = (newValues = lookupWordIds(filter)).length) > 1) {
						BinaryFileStream fileStream = open("word.db"), fileStream2;
						fileStream2 = open("table.db");
						int l;
						ScoredEntry[] entrys = new ScoredEntry[length];
						for (int i = length; i-- > 0;) {
							fileStream.seek(l = newValues[i]);
							fileStream.skipBytes(fileStream.readVarInt());
							fileStream2.seek(fileStream.readUnsignedInt());
							entrys[i] = new ScoredEntry(l, fileStream2.readVarInt());
						}
						fileStream.file.close();
						fileStream2.file.close();
						Arrays.sort(entrys);
						for (int i = length; i-- > 0;)
							newValues[i] = (int) entrys[i].offset;
					}
					return new TimedIntArray(newValues, 3);
				case 4:
					// Type 4 scores each word by the first varint of its word.db record, which is
					// the value case 3 skips as the name's byte length.
					if ((length = (newValues = lookupWordIds(filter)).length) > 1) {
						BinaryFileStream fileStream = open("word.db");
						ScoredEntry[] entrys = new ScoredEntry[length];
						long l;
						for (int i = length; i-- > 0;) {
							fileStream.seek(l = newValues[i]);
							entrys[i] = new ScoredEntry(l, fileStream.readVarInt());
						}
						fileStream.file.close();
						Arrays.sort(entrys);
						for (int i = length; i-- > 0;)
							newValues[i] = (int) entrys[i].offset;
					}
					return new TimedIntArray(newValues, 4);
			}
			// Types 2 and 6 keep scan order. If values is still null here, execution continues
			// with the combined search below.
			if (values != null)
				return new TimedIntArray(values, filter.type);
		}
		// map holds one ChangeCounter per url key. Filter 0 seeds it, and later filters update it
		// through setValue with their own index.
		HashMap<Integer, ChangeCounter> map = new HashMap<>();
		int matchCount = 0;
		for (int mark = 0; mark < length; mark++)
			try {
				SearchFilter filter = filters[mark];
				switch (filter.type) {
					case 5: { // site
						if (filter.modifiers == 8)
							markUrlHits(map, filter, mark);
						else {
							BinaryFileStream fileStream;
							int l;
							// domain.index holds 4 bytes per domain; an empty index adds nothing
							// for this filter.
							if ((l = (int) (fileStream = open("domain.index")).file.length() / 4) == 0)
								fileStream.file.close();
							else {
								BinaryFileStream domainDB = open("domain.db");
								String queryWord = filter.text;
								int wordId;
								try {
								switch (filter.modifiers) {
									default:
										// markHits reads the count and pointer from domainDB's
										// current position, so it must run right after the matched
										// record's name has been read.
										if (binarySearch(queryWord, fileStream, domainDB, l) >= 0) {
											BinaryFileStream urlDB = open("url.db");
											markHits(map, mark, domainDB, urlDB);
											urlDB.file.close();
										}
										break;
									case 2: // prefix
										if ((wordId = SearchIndex.lookupWord(queryWord, fileStream, domainDB, l)) >= 0) {
											BinaryFileStream urlDB;
											urlDB = open("url.db");
											// With plainComparator and a digit in the word, every
											// record from the found one to the end is tested.
											// Otherwise scanning stops at the first name that does
											// not start with the word.
											if (comparator == plainComparator && containsDigit(queryWord))
												while (wordId++ < l) {
													if (domainDB.readString().startsWith(queryWord))
														markHits(map, mark, domainDB, urlDB);
													else {
														// A non-matching domain record is skipped by reading
														// its count and its 4-byte pointer, which leaves the
														// stream on the next name.
														domainDB.readVarInt();
														domainDB.skipBytes(4);
													}
												}
											else {
												while (wordId++ < l && domainDB.readString().startsWith(queryWord))
													markHits(map, mark, domainDB, urlDB);
											}
											urlDB.file.close();
										}
										break;
									case 4: { // suffix
										BinaryFileStream urlDB = open("url.db");
										// Suffix and part matches test all l records in sequence
										// from where domainDB was opened.
										while (l-- > 0) {
											if (domainDB.readString().endsWith(queryWord))
												markHits(map, mark, domainDB, urlDB);
											else {
												domainDB.readVarInt();
												domainDB.skipBytes(4);
											}
										}
										urlDB.file.close();
										break;
									}
									case 6: { // part
										BinaryFileStream urlDB = open("url.db");
										while (l-- > 0) {
											if (domainDB.readString().contains(queryWord))
												markHits(map, mark, domainDB, urlDB);
											else {
												domainDB.readVarInt();
												domainDB.skipBytes(4);
											}
										}
										urlDB.file.close();
										break;
									}
								}
								} finally {
									fileStream.file.close();
									domainDB.file.close();
								}
							}
						}
						break;
					}
					case 1: { // word
						BinaryFileStream fileStream;
						int l;
						if ((l = (int) (fileStream = open("word.index")).file.length() / 4) == 0)
							fileStream.file.close();
						else {
							BinaryFileStream wordDB = open("word.db"),
									tableDB = open("table.db");
							String queryWord = filter.text;
							int wordId;
							try {
							switch (filter.modifiers) {
								case 1: // exact
									if (binarySearch(queryWord, fileStream, wordDB, l) >= 0)
										filter.hash = countMatches(map, mark, wordDB, tableDB);
									break;
								case 2: // prefix
									if ((wordId = SearchIndex.lookupWord(queryWord, fileStream, wordDB, l)) >= 0) {
										if (comparator == plainComparator && containsDigit(queryWord))
											while (wordId++ < l) {
												if (wordDB.readString().startsWith(queryWord))
													filter.hash += countMatches(map, mark, wordDB, tableDB);
												else
													wordDB.skipBytes(4);
											}
										else
											while (wordId++ < l && wordDB.readString().startsWith(queryWord))
												filter.hash += countMatches(map, mark, wordDB, tableDB);
									}
									break;
								case 4: // suffix
									while (l-- > 0) {
										if (wordDB.readString().endsWith(queryWord))
											filter.hash += countMatches(map, mark, wordDB, tableDB);
										else
											wordDB.skipBytes(4);
									}
									break;
								case 6: // part
									while (l-- > 0) {
										if (wordDB.readString().contains(queryWord))
											filter.hash += countMatches(map, mark, wordDB, tableDB);
										else
											wordDB.skipBytes(4);
									}
									break;
							}
							} finally {
								fileStream.file.close();
								wordDB.file.close();
								tableDB.file.close();
							}
						}
						break;
					}
					case 8: { // url
						markUrlHits(map, filter, mark);
						break;
					}
				}
				// Only filters with a positive hash count as matching, and in this method only
				// word filters assign hash. A filter that throws is skipped by the empty catch and
				// adds no hits.
				if (filter.hash > 0)
					++matchCount;
			} catch (Exception ex) {}
		int[] keys = new int[map.size()];
		// With two or more matching filters, only keys whose changeCount equals matchCount remain,
		// and keys is shrunk to that count. Otherwise every key any filter marked is kept.
		if (matchCount > 1) {
			int count = 0;
			for (Entry<Integer, ChangeCounter> entry : map.entrySet())
				if (entry.getValue().changeCount == matchCount)
					keys[count++] = entry.getKey();
			if (count < keys.length)
				System.arraycopy(keys, 0, keys = new int[count], 0, count);
		} else {
			int count = 0;
			for (Integer key : map.keySet())
				keys[count++] = key;
		}
		Arrays.sort(keys);
		return new TimedIntArray(keys, 1);
	}

	/**
	 * Returns word.db record offsets for one filter. An exact word goes through binarySearch and
	 * word.index, a prefix through lookupWord and a forward scan, suffix and part through a scan
	 * of every record, and type 8 returns all records. No match gives an empty array, and both
	 * streams are closed before each return.
	 */
	private static int[] lookupWordIds(SearchFilter filter) throws IOException {
		BinaryFileStream fileStream;
		int wordCount;
		if ((wordCount = (int) (fileStream = open("word.index")).file.length() / 4) == 0) {
			fileStream.file.close();
			return new int[0];
		} else {
			BinaryFileStream fileStream2 = open("word.db");
			ArrayList<Integer> arrayList = new ArrayList<>();
			String queryWord = filter.text;
			int wordId;
			switch (filter.modifiers) {
				default:
					if ((wordId = binarySearch(queryWord, fileStream, fileStream2, wordCount)) >= 0) {
						// Index entries are 4 bytes, so entry wordId sits at byte wordId*4 (e.g.
						// id 5 at byte 20) and holds the record's offset in word.db.
						fileStream.seek((long) wordId << 2);
						wordId = (int) fileStream.readUnsignedInt();
						fileStream.file.close();
						fileStream2.file.close();
						return new int[]{wordId};
					}
					break;
				case 2: // prefix
					if ((wordId = SearchIndex.lookupWord(queryWord, fileStream, fileStream2, wordCount)) >= 0) {
						int pointer;
						if (comparator == plainComparator && containsDigit(queryWord))
							while (wordId++ < wordCount) {
								// The position is taken before readString, so the stored offset is
								// the start of the record.
								pointer = (int) fileStream2.file.getFilePointer();
								if (fileStream2.readString().startsWith(queryWord))
									arrayList.add(pointer);
								fileStream2.skipBytes(4);
							}
						else
							while (wordId++ < wordCount) {
								pointer = (int) fileStream2.file.getFilePointer();
								if (fileStream2.readString().startsWith(queryWord)) {
									arrayList.add(pointer);
									fileStream2.skipBytes(4);
								} else
									break;
							}
					}
					break;
				case 4: // suffix
					while (wordCount-- > 0) {
						wordId = (int) fileStream2.file.getFilePointer();
						if (fileStream2.readString().endsWith(queryWord))
							arrayList.add(wordId);
						fileStream2.skipBytes(4);
					}
					break;
				case 6: // part
					while (wordCount-- > 0) {
						wordId = (int) fileStream2.file.getFilePointer();
						if (fileStream2.readString().contains(queryWord))
							arrayList.add(wordId);
						fileStream2.skipBytes(4);
					}
					break;
				case 8: // all
					int[] values = new int[wordCount];
					for (int i = 0; wordCount-- > 0;) {
						values[i++] = (int) fileStream2.file.getFilePointer();
						fileStream2.skipBytes(fileStream2.readVarInt() + 4);
					}
					fileStream.file.close();
					fileStream2.file.close();
					return values;
			}
			fileStream.file.close();
			fileStream2.file.close();
			int count = 0;
			int[] values = new int[arrayList.size()];
			for (Integer integer : arrayList)
				values[count++] = integer;
			return values;
		}
	}

	/**
	 * Does the same lookups on domain.db. Its records have a count varint between name and
	 * pointer, so every skip reads that varint before the 4 pointer bytes.
	 */
	private static int[] lookupDomainIds(SearchFilter filter) throws IOException {
		BinaryFileStream fileStream;
		int domainCount;
		if ((domainCount = (int) (fileStream = open("domain.index")).file.length() / 4) == 0) {
			fileStream.file.close();
			return new int[0];
		} else {
			BinaryFileStream fileStream2 = open("domain.db");
			String queryWord = filter.text;
			int wordId;
			List<Integer> arrayList = new ArrayList<>();
			switch (filter.modifiers) {
				default:
					if ((wordId = binarySearch(queryWord, fileStream, fileStream2, domainCount)) >= 0) {
						fileStream.seek((long) wordId << 2);
						wordId = (int) fileStream.readUnsignedInt();
						fileStream.file.close();
						fileStream2.file.close();
						return new int[]{wordId};
					}
					break;
				case 2: // prefix
					if ((wordId = SearchIndex.lookupWord(queryWord, fileStream, fileStream2, domainCount)) >= 0) {
						int pointer;
						if (comparator == plainComparator && containsDigit(queryWord))
							while (wordId++ < domainCount) {
								pointer = (int) fileStream2.file.getFilePointer();
								if (fileStream2.readString().startsWith(queryWord))
									arrayList.add(pointer);
								fileStream2.readVarInt();
								fileStream2.skipBytes(4);
							}
						else
							while (wordId++ < domainCount) {
								pointer = (int) fileStream2.file.getFilePointer();
								if (fileStream2.readString().startsWith(queryWord)) {
									arrayList.add(pointer);
									fileStream2.readVarInt();
									fileStream2.skipBytes(4);
								} else
									break;
							}
					}
					break;
				case 4: // suffix
					while (domainCount-- > 0) {
						wordId = (int) fileStream2.file.getFilePointer();
						if (fileStream2.readString().endsWith(queryWord))
							arrayList.add(wordId);
						fileStream2.readVarInt();
						fileStream2.skipBytes(4);
					}
					break;
				case 6: // part
					while (domainCount-- > 0) {
						wordId = (int) fileStream2.file.getFilePointer();
						if (fileStream2.readString().contains(queryWord))
							arrayList.add(wordId);
						fileStream2.readVarInt();
						fileStream2.skipBytes(4);
					}
					break;
				case 8: // all
					int[] values = new int[domainCount];
					for (int i = 0; domainCount-- > 0;) {
						values[i++] = (int) fileStream2.file.getFilePointer();
						fileStream2.skipBytes(fileStream2.readVarInt());
						fileStream2.readVarInt();
						fileStream2.skipBytes(4);
					}
					fileStream.file.close();
					fileStream2.file.close();
					return values;
			}
			fileStream.file.close();
			fileStream2.file.close();
			int count = 0;
			int[] values = new int[arrayList.size()];
			for (Integer integer : arrayList)
				values[count++] = integer;
			return values;
		}
	}

	/**
	 * Reads a domain record's url count and url.db pointer from the stream's current position,
	 * then walks that many url records. Filter 0 adds each url position to map; later filters only
	 * update keys already present.
	 */
	private static void markHits(HashMap<Integer, ChangeCounter> map, int mark, BinaryFileStream fileStream, BinaryFileStream fileStream2) throws IOException {
		int hitCount = fileStream.readVarInt();
		fileStream2.seek(fileStream.readUnsignedInt());
		if (mark == 0)
			while (hitCount-- > 0) {
				map.put((int) fileStream2.file.getFilePointer(), new ChangeCounter(mark));
				fileStream2.skipBytes(fileStream2.readVarInt());
			} else
			while (hitCount-- > 0) {
				ChangeCounter counter;
				if ((counter = map.get((int) fileStream2.file.getFilePointer())) != null)
					counter.setValue(mark);
				fileStream2.skipBytes(fileStream2.readVarInt());
			}
	}

	private static boolean containsDigit(String queryWord) {
		for (int i = queryWord.length(); i-- > 0;) {
			char c;
			if ((c = queryWord.charAt(i)) <= '9' && c >= '0')
				return true;
		}
		return false;
	}

	/**
	 * Reads the table.db pointer after a word's name, then the hit count and that many three-byte
	 * keys. Filter 0 seeds map; later filters update existing keys and add missing ones with a new
	 * counter. Returns the hit count, which callers add to filter.hash.
	 */
	private static int countMatches(HashMap<Integer, ChangeCounter> map, int mark, BinaryFileStream fileStream, BinaryFileStream fileStream2) throws IOException {
		fileStream2.seek(fileStream.readUnsignedInt());
		ChangeCounter counter;
		int hitCount = fileStream2.readVarInt(),
				i;
		if (mark == 0)
			for (i = hitCount; i-- > 0;)
				map.put(fileStream2.readThreeByteInt(), new ChangeCounter(0));
		else
			for (i = hitCount; i-- > 0;) {
				int key = fileStream2.readThreeByteInt();
				if ((counter = map.get(key)) == null)
					map.put(key, new ChangeCounter(mark));
				else {
					counter.setValue(mark);
				}
			}
		return hitCount;
	}

	/**
	 * Scans every url record in url.db, whose last 4 bytes hold the record count. Modifier 8 marks
	 * all urls, and any other modifier marks only urls containing the filter text. As in markHits,
	 * filter 0 adds keys and later filters only update existing ones.
	 */
	private static void markUrlHits(HashMap<Integer, ChangeCounter> map, SearchFilter filter, int mark) throws IOException {
		BinaryFileStream fileStream = open("url.db");
		fileStream.seek(fileStream.file.length() - 4);
		long l;
		if ((l = fileStream.readUnsignedInt()) == 0)
			fileStream.file.close();
		else {
			fileStream.seek(0);
			String queryWord;
			int i;
			if ((i = filter.modifiers) == 8) {
				if (mark == 0)
					while (l-- > 0) {
						i = (int) fileStream.file.getFilePointer();
						fileStream.skipBytes(fileStream.readVarInt());
						map.put(i, new ChangeCounter(mark));
					} else
					while (l-- > 0) {
						i = (int) fileStream.file.getFilePointer();
						fileStream.skipBytes(fileStream.readVarInt());
						ChangeCounter counter;
						if ((counter = map.get(i)) != null)
							counter.setValue(mark);
					}
			} else {
				queryWord = filter.text;
				if (mark == 0)
					while (l-- > 0) {
						i = (int) fileStream.file.getFilePointer();
						if (fileStream.readString().contains(queryWord))
							map.put(i, new ChangeCounter(mark));
					} else
					while (l-- > 0) {
						i = (int) fileStream.file.getFilePointer();
						ChangeCounter counter;
						if (fileStream.readString().contains(queryWord) && (counter = map.get(i)) != null)
							counter.setValue(mark);
					}
			}
			fileStream.file.close();
		}
	}

	/**
	 * Reads the url at each offset in values[start, start+count) and fetches its entry from
	 * archiveDir. Empty urls and failing fetches are skipped, so the list can be shorter than
	 * count.
	 */
	private static List<PlainFileEntry> loadResults(int[] values, int start, int count) throws IOException {
		List<PlainFileEntry> list = new ArrayList<>(count);
		File[] dirs = new File[]{archiveDir};
		BinaryFileStream fileStream = open("url.db");
		PageFetcher fetcher = new PageFetcher();
		for (int i = start; i < start + count; i++)
			try {
				fileStream.seek(values[i]);
				String url;
				if ((url = fileStream.readString()).isEmpty())
					continue;
				list.add((PlainFileEntry) fetcher.fetchSource(url, dirs, settings.currentSite.ruleListArray));
			} catch (Exception ex) {}
		fileStream.file.close();
		return list;
	}

	/**
	 * Replaces the five HTML-special characters with entities; e.g. a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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

	/**
	 * URL-encodes as UTF-8, turning a space into +; if encoding throws, the text is HTML-escaped
	 * instead.
	 */
	private static String encodeUrl(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception ex) {
			return escapeHtml(s);
		}
	}

	private static String encodedFilter(SearchFilter filter) {
		StringBuilder temp = new StringBuilder();
		filter.appendTo(temp);
		return encodeUrl(temp.toString());
	}

	/**
	 * Returns the text after prefixIndex, trimmed. A negative index gives null, 0 returns the text
	 * unchanged, and a result of at most one character gives null. E.g. Hello world foo at 11
	 * gives foo.
	 */
	private static String trimFrom(String s1, int prefixIndex) {
		if (prefixIndex < 0)
			return null;
		else if (prefixIndex == 0)
			return s1;
		else if ((s1 = s1.substring(prefixIndex).trim()).length() > 1)
			return s1;
		else
			return null;
	}

	/**
	 * Returns where the shared start of two texts ends: -1 if s1 is null, 0 if s2 is null, the
	 * shorter length if one is a prefix of the other. Otherwise it returns the last whitespace or
	 * control character inside the shared run, or 0 if there is none. E.g. Hello world foo and
	 * Hello world bar share 12 characters and give 11, the second space.
	 */
	private static int commonPrefixIndex(String s1, String s2) {
		if (s1 == null)
			return -1;
		else if (s2 == null)
			return 0;
		int length = Math.min(s1.length(), s2.length()), oldIndex = 0, newIndex = 0;
		for (; newIndex < length && s1.charAt(newIndex) == s2.charAt(newIndex); newIndex++)
			if (s1.charAt(newIndex) <= ' ')
				oldIndex = newIndex;
		if (newIndex == length)
			return length;
		else
			return oldIndex;
	}

	/**
	 * Joins the texts of all filters except types 8 and 5, last filter first, with '+', then
	 * URL-encodes the whole string, so the joiner becomes %2B. E.g. filters a then b give b%2Ba;
	 * with no such filter the result is null.
	 */
	private static String buildQueryString(SearchFilter[] filters) {
		StringBuilder builder = new StringBuilder();
		int type;
		boolean flag = false;
		for (int i = filters.length; i-- > 0;) {
			SearchFilter filter = filters[i];
			if ((type = filter.type) != 8
					&& type != 5) {
				if (flag)
					builder.append('+');
				else
					flag = true;
				builder.append(filter.text);
			}
		}
		String queryString;
		if ((queryString = builder.toString()).isEmpty())
			return null;
		try {
			queryString = URLEncoder.encode(queryString, "UTF-8");
		} catch (Exception ex) {
		}
		return queryString;
	}

	/**
	 * Date pattern for archive options, ending in a space; appendOptGroup uses it only through
	 * clones.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy ");

}
