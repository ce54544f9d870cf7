/*
 * Builds an HTML listing page from a file of cached request and response pairs. renderSearch
 * stores the mirror path and section, reads view settings, and lets writeHeader start a fresh html
 * builder with the title and breadcrumb. It then reads the pairs, keeps one entry per
 * ContentProcessor key, sorts them, and cuts out the page slice chosen by applyPaging. PageFetcher
 * fills in titles and text, a DetailHtmlRenderer writes the entries, and writePageLinks ends the
 * page. The html, filter, section, view, start and end fields are filled in that order, each step
 * reading what the earlier ones set.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.Consumer;

/**
 *  <p>This <tt>ResultListingPage</tt> subclass renders an HTML result
 *  page from a file of cached requests and responses.</p>
 *
 *  <p>Significant portions of the content extraction work is delegated
 *  to <tt>PageFetcher</tt>.</p>
 *
 *  @see PageFetcher
 */
public final class HtmlResultsPage extends ResultListingPage {
	@Override
	protected final void writeHeader() {
		// html is replaced here, so writeHeader must run before anything else appends to the page;
		// the title is message 294, followed by ": " and the escaped filter and section when
		// either is set.
		html=new StringBuilder(10000).append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n<title>").append(Messages.getString(294));
		if(filter!=null||section!=null) {
			html.append(": ");
			if(filter!=null) appendEscaped(html,filter);
			if(section!=null) appendEscaped(html,String.valueOf(section));
		}
		html.append("</title>\n<link rel='stylesheet' type='text/css' href='/6.css'>\n<link rel='shortcut icon' href='/favicon.png'>\n");
		writeHeadline(103);
		if(filter==null) {
			html.append("<a href='");
			state.appendDocumentationUrl(html,HelpTopics.mirrorHelp,null);
			html.append("' title='").append(Messages.getString(431)).append("'>")
				.append(Messages.getString(294)).append("</a>");
		} else {
			html.append("<a href='/mirror/'>").append(Messages.getString(294)).append("</a>: ");
			StringBuilder sb=new StringBuilder();
			// Builds one link per path segment, each pointing at the path up to and including it;
			// for filter "a/b" the links are /mirror/a/ labelled "a" and /mirror/a/b/ labelled
			// "b". Empty segments, as in "a//b", are skipped by StringTokenizer.
			StringTokenizer st=new StringTokenizer(filter,"/");
			String seg;
			while(st.hasMoreTokens()) {
				sb.append((seg=st.nextToken())).append('/');
				html.append("<a href='/mirror/");
				appendEscaped(html,sb.toString()).append("'>");
				appendEscaped(html,seg).append("</a> / ");
			}
		}
		if(section!=null) writeViewSelector();
		html.append("</td></tr></table><main>\n");
	}

	/**
	 * Replaces the five HTML-special characters with entities, so the value can sit in text or in
	 * single- or double-quoted attributes; "x<'y'" becomes "x&lt;&#39;y&#39;". Returns the same
	 * builder for chaining.
	 */
	private static StringBuilder appendEscaped(StringBuilder out,String s) {
		for(int i=0,len=s.length();i<len;i++) {
			char ch=s.charAt(i);
			switch(ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(ch);
			}
		}
		return out;
	}

	@Override
	protected final void writeExtras() {}

	/**
	 *  <p>Loads the result file, parses it and renders the entries to HTML.</p>
	 *
	 *  @param c mirror path shown in the title and navigation
	 *  @param p section shown in the title
	 *  @param q query passed to the renderer
	 */
	public final String renderSearch(String c,String p,String q,File results,
			final UrlRule2[] ruleArray,MultiOptionMap prefs) {
		this.filter=c; this.section=p;
		readViewParams(prefs);
		writeHeader();
		ArchiveReader reader=new ArchiveReader();
		Collection lst=reader.readPairs(results);
		// A null collection gets message 83 and an empty one message 82; in both cases no entries
		// are rendered, but page links still follow.
		if(lst==null)
			html.append(Messages.getString(83));
		else if(lst.isEmpty())
			html.append(Messages.getString(82));
		else {
			// Entries with the same content are kept once
			final Map unique=new HashMap();
			// Each element is a header array with the request first and an optional response
			// second. The first pair whose URL maps to a given key wins, and later pairs with the
			// same key are dropped. The cache file is attached only when ContentProcessor found
			// one.
			lst.forEach((Consumer<HttpHeaders[]>) twopack -> {
				TimestampedRequest rq = (TimestampedRequest)twopack[0];
				ContentProcessor proc = new ContentProcessor(rq.url, AppConfig.INSTANCE.allDirs, null, ruleArray, 0, null);
				proc.process();
				proc.resolve();
				proc.checkCache();
				String s=proc.key;
				if(!unique.containsKey(s)) {
					UrlEntryWithSource entry = new UrlEntryWithSource(rq, (HttpResponse)(twopack.length>1 ? twopack[1] : null));
					if(proc.cached)
						entry.file = proc.cacheFile;
					entry.sourceName = proc.extension;
					unique.put(s, entry);
				}
			});
			UrlEntryWithSource items[] = new UrlEntryWithSource[unique.size()];
			unique.values().toArray(items);
			Comparator comp;
			// dbSort 0 sorts by length, 1 by date, and any other value by name.
			switch(state.dbSort) {
			case 0:
				comp=lengthComparator;
				break;
			case 1:
				comp=dateComparator;
				break;
			default:
				comp=nameComparator;
			}
			Arrays.sort(items,comp);
			// applyPaging sets start and end from the total; with 25 items, start 10 and end 20,
			// list holds items 10 to 19.
			applyPaging(items.length);
			UrlEntryWithSource[] list=new UrlEntryWithSource[end-start];
			System.arraycopy(items,start,list,0,list.length);
			// View 3 skips the title refresh. Views 1, 2 and 3 pick the plain, table and
			// detail-table layouts, and every other value the detailed layout.
			if(view!=3)
				new PageFetcher().refreshTitles(list, view);
			DetailHtmlRenderer renderer=new DetailHtmlRenderer(html,ruleArray,q);
			switch(view) {
			case 1:
				renderer.renderPlain(list);
				break;
			case 2:
				renderer.renderTable(list);
				break;
			case 3:
				renderer.renderDetailTable(list);
				break;
			default:
				renderer.renderDetailed(list);
			}
		}
		writePageLinks();
		return html.toString();
	}
}
