package unnamed;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Writes the body of a cache folder listing ("ls", lsd.css): the subfolders, the pages and text
 * files as a list (view 0), with their descriptions and text (view 1) or with a preview (view 2),
 * and then the other files of the folder.
 */
final class ResultListView extends HtmlRenderer {
	private final String imageBase;

	ResultListView(StringBuilder out, UrlRule2[] rules, String imageBase) {
		super(out, rules, Settings.instance.markDuplicates);
		this.imageBase = imageBase;
	}

	/**
	 * One row per subfolder (NamedFile values): the folder icon opens its first page, the name
	 * opens its listing.
	 */
	final void writeFolders(TreeMap folders) {
		out.append("<table cellpadding='0' cellspacing='0' id='dir'>\n");
		for (Iterator it = folders.values().iterator(); it.hasNext();) {
			NamedFile folder = (NamedFile) it.next();
			String listing = new StringBuilder(50).append(TextUtils.replaceChar(folder.file.getName(), '\'', "%27"))
					.append('/').append(HtmlIndexPage.settings.lsComandDir).toString();
			out.append("<tr><th><a href='").append(listing).append("?html=index'><img src='");
			// as on the start page: the folder's live state, or the plain folder image
			if (HtmlIndexPage.settings.dirLinks) {
				out.append(listing).append("?dir");
			}
			else {
				out.append(imageBase).append("14.png");
			}
			out.append("' width='16' height='16' alt=''></a></th><td><a href='")
					.append(listing).append("'>").append(escapeHtml(folder.name)).append("/</a></td></tr>\n");
		}
		out.append("</table>\n");
	}

	/** Date, size and title of each entry, then the start of its text. */
	final void writeList(KeywordEntry[] entries) {
		out.append("<table cellpadding='0' cellspacing='0' id='line'>\n");
		for (KeywordEntry entry : entries) {
			out.append("<tr><th>");
			appendFileDetail(entry.file);
			out.append("</th><td>");
			appendTypeTag(entry.status);
			appendLink(entry);
			if (entry.suffix != null) {
				out.append(" <u>").append(escapeHtml(entry.suffix)).append("</u>");
			}
			out.append("</td></tr>\n");
		}
		out.append("</table>\n");
	}

	/** Title, date, size and URL of each entry, then its description and text. */
	final void writeDetails(KeywordEntry[] entries) {
		for (KeywordEntry entry : entries) {
			appendTypeTag(entry.status);
			appendLink(entry);
			out.append("<pre><i>");
			appendFileDetail(entry.file);
			out.append("</i>");
			if (entry.site != null) {
				out.append(" - ").append(renderOf(entry.site, new StringBuilder(100)));
			}
			out.append("</pre>\n");
			if (entry.prefix != null) {
				out.append("<p><i>").append(escapeHtml(entry.prefix)).append("</i></p>\n");
			}
			if (entry.suffix != null) {
				out.append("<p>").append(escapeHtml(entry.suffix)).append("</p>\n");
			}
		}
	}

	/** Title and size of each entry above a small frame that shows the page. */
	final void writeThumbnails(KeywordEntry[] entries) {
		out.append("<table cellpadding='0' cellspacing='0' id='file'>\n");
		for (KeywordEntry entry : entries) {
			out.append("<tr><td>");
			appendTypeTag(entry.status);
			appendLink(entry);
			out.append(" <u>");
			appendSizeAndDate(entry.file);
			out.append("</u><br><iframe src='");
			appendHref(entry);
			out.append("' width='400' height='250' scrolling='no'></iframe></td></tr>\n");
		}
		out.append("</table>\n");
	}

	/** The files that are neither pages nor text: images, archives, redirects and unknown types. */
	final void writeRest(KeywordEntry[] entries) {
		out.append("<table cellpadding='0' cellspacing='0' id='line'>\n");
		for (KeywordEntry entry : entries) {
			out.append("<tr><th>");
			appendFileDetail(entry.file);
			out.append("</th><td>");
			appendTypeTag(entry.status);
			appendLink(entry);
			if (entry.ownerName != null) {
				// a stored redirect: its target
				out.append(" &gt; ").append(escapeHtml(entry.ownerName));
			}
			out.append("</td></tr>\n");
		}
		out.append("</table>\n");
	}

	/** The page URL when the stored request is known, else the file relative to this folder. */
	private void appendHref(KeywordEntry entry) {
		if (entry.site != null) {
			out.append(TextUtils.replaceChar(entry.site.toString(), '\'', "%27"));
		}
		else {
			out.append(TextUtils.replaceChar(entry.keywordPrefix == null ? entry.keyword : entry.keywordPrefix + entry.keyword, '\'', "%27"));
		}
	}

	private void appendLink(KeywordEntry entry) {
		out.append("<a href='");
		appendHref(entry);
		out.append("'>").append(escapeHtml(entry.name != null && !entry.name.isEmpty() ? entry.name : entry.keyword)).append("</a>");
	}
}
