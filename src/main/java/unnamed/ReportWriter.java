package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Answers "?load" of a history, mirror or update log: a page listing each URL of the log once, in
 * log order, as a link, so the pages can be loaded again through the proxy.
 */
final class ReportWriter {
	private final WebAssistantSettings settings;
	private final ClientSession session;
	private final int title;

	/**
	 * @param title message id of the page title (385 history, 384 mirror, 383 update)
	 */
	ReportWriter(WebAssistantSettings settings, ClientSession session, int title) {
		this.settings = settings;
		this.session = session;
		this.title = title;
	}

	/**
	 * Sends the page for the log file; linkBase and name (may be null) name the log on the page.
	 */
	final void writeReport(File log, String linkBase, String name) {
		StringBuilder sb = HtmlPages.page(Messages.getString(title), null, HelpTopics.mainMenuHelp, null, "/");
		sb.append("<h3>").append(linkBase);
		if (name != null) {
			sb.append(name);
		}
		sb.append("</h3>\n");
		Collection records;
		// the same messages as the log listings: 83 unreadable, 82 empty
		if ((records = new ArchiveReader().readRecords(log)) == null) {
			sb.append(Messages.getString(83));
		}
		else if (records.isEmpty()) {
			sb.append(Messages.getString(82));
		}
		else {
			// one entry per cache key, as in the listings
			LinkedHashMap urls = new LinkedHashMap();
			for (Iterator it = records.iterator(); it.hasNext();) {
				Url url = ((TimestampedRequest) it.next()).url;
				ContentProcessor processor = new ContentProcessor(url, settings.directories, null, settings.ruleListArray, 0, null);
				processor.process();
				if (!urls.containsKey(processor.key)) {
					urls.put(processor.key, url);
				}
			}
			UrlRenderer renderer = new UrlRenderer(settings.ruleListArray, true);
			sb.append("<ol>\n");
			for (Iterator it = urls.values().iterator(); it.hasNext();) {
				Url url = (Url) it.next();
				sb.append("<li><a href='").append(TextUtils.replaceChar(url.toString(), '\'', "%27")).append("'>")
						.append(renderer.render(url)).append("</a></li>\n");
			}
			sb.append("</ol>\n");
		}
		sb.append("</main>");
		HtmlPages.appendFooter(sb, "/", null);
		session.sendText(sb.toString());
	}
}
