/*
 * Writes HTML for an array of plain URL entries into the StringBuilder given to the constructor,
 * as a grouped table, a detailed table, plain blocks or detailed blocks. Each layout delegates
 * each entry to a private writer that prints the type tag, chooses the link target and adds file,
 * referer and post details. Unlike the source-bearing renderer, it never prints a response status.
 * Host grouping compares neighbours only, so entries must arrive sorted by host for it to group
 * them.
 */
package unnamed;

public final class SummaryHtmlRenderer extends HtmlRenderer {
	/**
	 * Appended directly after the pointer number in server links, with no separator added.
	 */
	private final String query;
	private static final Settings settings = Settings.instance;

	public SummaryHtmlRenderer(StringBuilder out, UrlRule2[] rules, String query) {
		super(out, rules, Settings.instance.markDuplicates);
		this.query = query;
	}

	/**
	 * In group mode 2, each row whose host matches the previous row is indented with non-breaking
	 * spaces; the first row never is, since host starts as null.
	 */
	public final void renderTable(UrlEntry[] entries) {
		super.out
		.append("<table cellpadding='0' cellspacing='0' id='line'>\n"
				+ "<tr><th colspan='3' /><th width='100%' /></tr>\n");
		if (Settings.instance.groupMode == 2) {
			String host = null;
			for (final UrlEntry entry : entries) {
				renderRow(entry.site.host.equals(host) ? "&nbsp;&nbsp;" : "",
						entry);
				host = entry.site.host;
			}
		} else {
			for (final UrlEntry entry : entries) {
				renderRow("", entry);
			}
		}
		super.out.append("</table>");
	}

	/**
	 * Consecutive same-host entries are wrapped in a div of class b rather than indented; entries
	 * from one host that are not adjacent are not grouped.
	 */
	public final void renderPlain(UrlEntry[] entries) {
		if (Settings.instance.groupMode == 2) {
			String host = null;
			for (final UrlEntry entry : entries) {
				if (entry.site.host.equals(host)) {
					super.out.append("<div class='b'>");
					renderEntry(entry);
					super.out.append("</div>");
				} else {
					renderEntry(entry);
				}
				host = entry.site.host;
			}
		} else {
			for (final UrlEntry entry : entries) {
				renderEntry(entry);
			}
		}
	}

	/**
	 * Same grouping as renderPlain, but each entry goes through renderDetailEntry.
	 */
	public final void renderDetailed(UrlEntry[] entries) {
		if (Settings.instance.groupMode == 2) {
			String host = null;
			for (final UrlEntry entry : entries) {
				if (entry.site.host.equals(host)) {
					super.out.append("<div class='b'>");
					renderDetailEntry(entry);
					super.out.append("</div>");
				} else {
					renderDetailEntry(entry);
				}
				host = entry.site.host;
			}
		} else {
			for (final UrlEntry entry : entries) {
				renderDetailEntry(entry);
			}
		}
	}

	/**
	 * Ignores groupMode, so every entry gets an ungrouped row plus an optional post-data row.
	 */
	public final void renderDetailTable(UrlEntry[] entries) {
		super.out
		.append("<table cellpadding='0' cellspacing='0' id='line'>\n"
				+ "<tr><th colspan='2' /><th width='100%' /></tr>\n");

		for (final UrlEntry sres : entries) {
			final Url site = sres.site;
			// The buffer filled by renderOf becomes the base of the server link when that branch
			// is taken.
			final StringBuilder urlTemp = new StringBuilder(100);
			String url = renderOf(site, urlTemp);
			if (url.startsWith("http://")) {
				url = url.substring(7);
			}

			super.out.append("<tr><td>");
			appendTypeTag(sres.status);
			super.out.append("<a href='");
			// statusCode 2 or a query on the Url sends the link through serverPath with
			// contentLength as the pointer; otherwise the link is the Url itself.
			if (sres.statusCode == 2 || sres.site.query != null) {
				super.out
				.append(urlTemp)
				.append(settings.serverPath + "?pointer=")
				.append(sres.contentLength).append(this.query);
			} else {
				super.out.append(site);
			}
			super.out.append("'>").append(url).append("</a></td>");
			if (sres.file != null) {
				super.out.append("<th>");
				appendSizeAndDate(sres.file);
				super.out.append("</th></tr>\n");
			} else {
				super.out.append("<th></th></tr>\n");
			}

			final String query = readQuery(site);
			if (query != null) {
				super.out.append("<tr><td colspan='3'>").append("Post: ")
				.append(query).append("</td></tr>");
			}
		}
		super.out.append("</table>");
	}

	/**
	 * A missing name makes the first cell span two columns so the row keeps the same width as a
	 * named row, which splits name and address.
	 */
	private void renderRow(String prefix, UrlEntry sres) {
		final Url site = sres.site;
		final StringBuilder urlTemp = new StringBuilder(100);
		String url = renderOf(site, urlTemp);
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}

		super.out.append("<tr><td")
		.append(sres.name == null ? " colspan='2'>" : ">").append(prefix);
		appendTypeTag(sres.status);
		super.out.append("<a href='");
		if (sres.statusCode == 2 || sres.site.query != null) {
			super.out
			.append(urlTemp)
			.append(settings.serverPath)
			.append("?pointer=")
			.append(sres.contentLength).append(this.query);
		} else {
			super.out.append(site);
		}
		super.out.append("'>");
		if (sres.name != null) {
			super.out.append(escapeHtml(sres.name)).append("</a></td><td>")
			.append(url).append("</td>");
		} else {
			super.out.append(url).append("</a></td>");
		}
		super.out.append("<th>");
		if (sres.file != null) {
			appendSizeAndDate(sres.file);
		}
		super.out.append("</th></tr>\n");

		final String query = readQuery(site);
		if (query != null) {
			super.out.append("<tr><td colspan='4'>").append(prefix)
			.append("Post: ").append(query).append("</td></tr>");
		}
	}

	/**
	 * Post data is read first because it goes inside the pre block for file entries and after the
	 * referer otherwise.
	 */
	private void renderEntry(UrlEntry sres) {
		final Url site = sres.site;
		final StringBuilder urlTemp = new StringBuilder(100);
		String url = renderOf(site, urlTemp);
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}
		final String query = readQuery(site);
		appendTypeTag(sres.status);
		super.out.append("<a href='");
		if (sres.statusCode == 2 || sres.site.query != null) {
			super.out
			.append(urlTemp)
			.append(settings.serverPath)
			.append("?pointer=")
			.append(sres.contentLength).append(this.query);
		} else {
			super.out.append(site);
		}
		super.out
		.append("'>")
		.append(sres.name != null ? escapeHtml(sres.name) : url)
		.append("</a>");
		// When the escaped name was the link text, the address is appended after the file detail
		// so it still shows.
		if (sres.file != null) {
			super.out.append("<pre><i>");
			appendFileDetail(sres.file);
			if (sres.name != null) {
				super.out.append(" - </i>").append(url);
			} else {
				super.out.append("</i>");
			}
			if (query != null) {
				super.out.append("\nPost: ").append(query);
			}
			super.out.append("</pre>\n");
		} else {
			if (sres.referer != null) {
				super.out.append("<p>Referer: ").append(escapeHtml(sres.referer))
				.append("</p>");
			} else {
				super.out.append("<br>");
			}
			if (query != null) {
				super.out.append("Post: ").append(query).append("<br>");
			}
			super.out.append("<br>\n");
		}
	}

	/**
	 * Adds a paragraph with the escaped suffix and the prefix labelled Description before the file
	 * detail, with a break only when both exist.
	 */
	private void renderDetailEntry(UrlEntry sres) {
		final Url site = sres.site;
		final StringBuilder urlTemp = new StringBuilder(100);
		String url = renderOf(site, urlTemp);
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}
		final String query = readQuery(site);
		appendTypeTag(sres.status);
		super.out.append("<a href='");
		if (sres.statusCode == 2 || sres.site.query != null) {
			super.out
			.append(urlTemp)
			.append(settings.serverPath)
			.append("?pointer=")
			.append(sres.contentLength).append(this.query);
		} else {
			super.out.append(site);
		}
		super.out.append("'>").append(sres.name != null ? escapeHtml(sres.name) : url)
		.append("</a>");
		if (sres.file != null) {
			super.out.append("<p>");
			if (sres.suffix != null) {
				super.out.append(escapeHtml(sres.suffix));
			}
			if (sres.prefix != null) {
				if (sres.suffix != null) {
					super.out.append("<br>");
				}
				super.out.append("<i>Description:</i> ").append(
						escapeHtml(sres.prefix));
			}
			super.out.append("</p><pre><i>");
			appendFileDetail(sres.file);
			if (sres.name != null) {
				super.out.append(" - </i>").append(url);
			} else {
				super.out.append("</i>");
			}
			if (query != null) {
				super.out.append("\nPost: ").append(query);
			}
			super.out.append("</pre>\n");
		} else {
			if (sres.referer != null) {
				super.out.append("<p>Referer: ").append(escapeHtml(sres.referer))
				.append("</p>");
			} else {
				super.out.append("<br>");
			}
			if (query != null) {
				super.out.append("Post: ").append(query).append("<br>");
			}
			super.out.append("<br>\n");
		}
	}
}
