/*
 * Writes HTML for page results, passing true to the base constructor instead of the markDuplicates
 * setting. renderAll reads tableMode and flatMode from Settings.instance to pick a table or block
 * layout, each flat or grouped by consecutive host. Entries are cast to AbstractFileItem for site
 * and name and to UrlEntry for statusCode. When a second file is present, the block layout shows
 * the age gap between the two files instead of the full file detail.
 */
package unnamed;

public final class TreeHtmlRenderer extends HtmlRenderer {
	private final String query;
	private static final Settings settings = Settings.instance;

	public TreeHtmlRenderer(StringBuilder out, UrlRule2[] rules, String query) {
		super(out, rules, true);
		this.query = query;
	}

	/**
	 * tableMode 0 chooses the table, and any other value chooses blocks. flatMode 1 disables host
	 * grouping in either layout.
	 */
	public final void renderAll(PageResult[] entries) {
		if (Settings.instance.tableMode == 0) {
			super.out
					.append("<table cellpadding='0' cellspacing='0' id='line'>\n"
							+ "<tr><th colspan='3' /><th width='100%' /></tr>\n");
			if (Settings.instance.flatMode == 1) {
				for (PageResult sres : entries) {
					renderRow("", sres);
				}
			} else {
				String host = null;
				for (PageResult sres : entries) {
					// A row is indented only when its host equals the host of the row directly
					// before it.
					renderRow(((AbstractFileItem) sres).site.host.equals(host) ? "&nbsp;&nbsp;" : "", sres);
					host = ((AbstractFileItem) sres).site.host;
				}
			}
			super.out.append("</table>");
		} else if (Settings.instance.flatMode == 1) {
			for (PageResult sres : entries) {
				renderEntry(sres);
			}
		} else {
			String host = null;
			for (PageResult sres : entries) {
				if (((AbstractFileItem) sres).site.host.equals(host)) {
					super.out.append("<div class='b'>");
					renderEntry(sres);
					super.out.append("</div>");
				} else {
					renderEntry(sres);
				}
				host = ((AbstractFileItem) sres).site.host;
			}
		}
	}

	/**
	 * Writes a link, then for file entries the suffix, the description and either the file detail
	 * or the age gap with the size. Every entry ends with a line break.
	 */
	private void renderEntry(PageResult sres) {
		Url site = ((AbstractFileItem) sres).site;
		StringBuilder urlTemp = new StringBuilder(100);
		String url = renderOf(site, urlTemp);
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}
		String query = readQuery(site);

		appendTypeTag(sres.status);
		super.out.append("<a href='");
		if (((UrlEntry) sres).statusCode == 2 || ((AbstractFileItem) sres).site.query != null) {
			super.out.append(urlTemp).append(settings.serverPath)
			.append("?pointer=").append(sres.contentLength).append(this.query);
		} else {
			super.out.append(site);
		}
		super.out
		.append("'>")
		.append(
				((AbstractFileItem) sres).name != null ? escapeHtml(((AbstractFileItem) sres).name)
						: url).append("</a>");

		if (sres.file != null) {
			super.out.append("<p>");
			if (sres.suffix != null) {
				super.out.append(escapeHtml(sres.suffix));
			}
			if (sres.prefix != null) {
				if (sres.suffix != null) {
					super.out.append("<br>");
				}
				super.out
                .append("<i>Description:</i> ").append(escapeHtml(sres.prefix));
			}
			super.out.append("</p><pre>");

			if (sres.file2 == null) {
				super.out.append("<i>");
				appendFileDetail(sres.file);
			} else {
				// age difference between the two files in days
				int ageDays = (int) ((sres.file.lastModified() - sres.file2
						.lastModified()) / (1000 * 60 * 60 * 24));
				// A negative gap means file is older than file2; the gap is made positive and the
				// italic text gets a colour style.
				if (ageDays < 0) {
					ageDays = -ageDays;
					super.out.append("<i style='color:#a90a08;'>");
				} else {
					super.out.append("<i>");
				}
				int msg;
				// The gap is reduced to units of 7 days, then 4 weeks, then 12 of those; for
				// example, 45 days gives 6 weeks, which is at least 4, so it becomes 1 unit of 4
				// weeks, and since 1 is below 12, message 148 is used with "1".
				if (ageDays < 7) {
					msg = 150;
				} else if ((ageDays /= 7) < 4) {
					msg = 149;
				} else if ((ageDays /= 4) < 12) {
					msg = 148;
				} else {
					ageDays /= 12;
					msg = 147; // years
				}

				super.out.append(Messages.format(msg,
						new Object[] { Integer.toString(ageDays) }));
				super.out.append(" - ");
				appendSize(sres.file);
			}

			// As with the file detail, a named entry repeats its address after the italic text.
			if (((AbstractFileItem) sres).name != null) {
				super.out.append(" - </i>").append(url);
			} else {
				super.out.append("</i>");
			}

			if (query != null) {
				super.out.append("\nPost: ").append(query);
			}
			super.out.append("</pre>");
		} else {
			// Entries without a file get only a break, plus any post data.
			super.out.append("<br>");
			if (query != null) {
				super.out.append("Post: ").append(query).append("<br>");
			}
		}
		super.out.append("<br>\n");
	}

	/**
	 * Same cell layout as the other table renderers; the prefix indents both the row and its
	 * post-data row.
	 */
	private void renderRow(String prefix, PageResult sres) {
		Url site = ((AbstractFileItem) sres).site;
		StringBuilder urlTemp = new StringBuilder(100);
		String url = renderOf(site, urlTemp);
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}
		super.out
		.append("<tr><td")
		.append(((AbstractFileItem) sres).name == null ? " colspan='2'>" : ">")
		.append(prefix);
		appendTypeTag(sres.status);
		super.out.append("<a href='");
		if (((UrlEntry) sres).statusCode == 2 || ((AbstractFileItem) sres).site.query != null) {
			super.out.append(urlTemp).append(settings.serverPath)
			.append("?pointer=").append(sres.contentLength).append(this.query);
		} else {
			super.out.append(site);
		}
		super.out.append("'>");
		if (((AbstractFileItem) sres).name != null) {
			super.out
			.append(escapeHtml(((AbstractFileItem) sres).name))
			.append("</a></td><td>")
			.append(url)
			.append("</td>");
		} else {
			super.out.append(url).append("</a></td>");
		}
		super.out.append("<th>");
		if (sres.file != null) {
			appendSizeAndDate(sres.file);
		}
		super.out.append("</th></tr>\n");

		String query = readQuery(site);
		if (query != null) {
			super.out
			.append("<tr><td colspan='4'>")
			.append(prefix)
			.append("Post: ")
			.append(query)
			.append("</td></tr>");
		}
	}
}
