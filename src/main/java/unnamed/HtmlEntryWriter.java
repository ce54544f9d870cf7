/*
 * Renders one file entry as an HTML block into the builder inherited from HtmlRenderer. The block
 * holds a link whose text is the title or the address, an optional summary and description, the
 * address with size and date, and command links. appendHighlighted wraps search matches in <b>
 * tags: it lower-cases the text and keeps asking findMatch for the earliest match after the
 * current offset.
 */
package unnamed;

final class HtmlEntryWriter extends HtmlRenderer
{
	/**
	 * Files modified before this time show their date in plain italics, and files modified at or
	 * after it show the date in red.
	 */
	private final long baseTime;
	
	private static final AppConfig CONSTANTS = AppConfig.INSTANCE;
	HtmlEntryWriter(final StringBuilder builder, 
			final UrlRule2[] filters, final long baseTime) 
	{
		super(builder, filters, Settings.instance.markDuplicates);
		this.baseTime = baseTime; 
	}
	
	public final void appendEntry(final SearchFilter[] searchFilters, 
			final String mode, final PlainFileEntry fileEntry, final boolean isTruncated) 
	{
		final int entryType = fileEntry.status;
		final String title = fileEntry.name;
		final String fileUrl;
		final String summary = fileEntry.suffix;
		final String description = fileEntry.prefix;
		final Url pageUrl = fileEntry.site;
		final StringBuilder lsUrl = new StringBuilder(100);
		// lsUrl is handed to renderOf with the page URL and later prefixes both command links.
		final String entryUrl = renderOf(pageUrl, lsUrl);
		if (!entryUrl.startsWith("http://")) {
			fileUrl = entryUrl;
		} else {
			fileUrl = entryUrl.substring(7);
		}
		
		// Truncated entries get class 'b' and lose the trailing ls link below.
		super.out.append(isTruncated 
				? "<div  class='b'>" : "<div>");
		this.appendTypeTag(entryType);
		super.out.append("<a href='");
		this.appendAttribute(String.valueOf(pageUrl));
		super.out.append("'>");
		// Text is escaped before highlighting, so search terms are matched against the escaped
		// form.
		this.appendHighlighted(searchFilters, 
				(title != null) ? escapeHtml(title) : escapeHtml(fileUrl));
		super.out.append("</a><p>");
		if (summary != null) {
			this.appendHighlighted(searchFilters, escapeHtml(summary));
		}
		if (description != null) {
			if (summary != null) {
				super.out.append("<br>");
			}
			super.out.append("<i>Description:</i> ");
			this.appendHighlighted(searchFilters, escapeHtml(description));
		}
		
		super.out.append("</p><pre>");
		// The address is written here only when the title took the link text; otherwise the link
		// already shows it.
		if (title != null) {
			this.appendHighlighted(searchFilters, escapeHtml(fileUrl));
		}
		if (fileEntry.file != null) {
			if (title != null) {
				super.out.append(" - ");
			}
			super.out.append((fileEntry.file.lastModified()
					< this.baseTime) ? "<i>" : "<i style='color:#a90a08;'>");
			this.appendSizeAndDate(fileEntry.file);
			super.out.append("</i>");
		}
		// An entry of type 0 with a mode gets an extra link to the command directory carrying
		// mark=mode and file=the page's file and query, labelled by message 358. A null file part
		// leaves file= empty.
		if ((entryType == 0) && (mode != null)) {
			super.out.append(" - <a href='").append(lsUrl)
					.append(CONSTANTS.lsComandDir)
					.append("?mark=");
			this.appendAttribute(mode);
			super.out.append("&amp;file=");
			
			final String pageQuery;
			if ((pageQuery = pageUrl.getFileAndQuery()) != null) {
				this.appendAttribute(pageQuery);
			}
			super.out.append("'>").append(Messages.getString(358)).append("</a>");
		}
		if (!isTruncated) {
			super.out.append(" - <a href='").append(lsUrl).append(
					CONSTANTS.lsComandDir).append("'>ls</a>");
		}
		super.out.append("</pre></div>\n");
	}
	
	/**
	 * Escapes &, <, >, and both quote kinds, since the value is written inside a single-quoted
	 * href.
	 */
	private void appendAttribute(final String text) 
	{
		final int len = text.length();
		for (int i = 0; i < len; i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&': super.out.append("&amp;"); break;
			case '<': super.out.append("&lt;"); break;
			case '>': super.out.append("&gt;"); break;
			case '"': super.out.append("&quot;"); break;
			case '\'': super.out.append("&#39;"); break;
			default: super.out.append(c);
			}
		}
	}
	
	/**
	 * Lower-casing char by char keeps the offsets equal, so each range found in lowerText also
	 * cuts the original. For example, "Foo bar" with filter text "bar" gives range [4,7] and the
	 * output "Foo <b>bar</b>".
	 */
	private void appendHighlighted(final SearchFilter[] filters, final String text) 
	{
		int searchPos = 0;
		final String lowerText = toLowerCaseByChar(text);
		int[] matchRange; 
		// Each search resumes at the end of the previous match, so highlighted ranges never
		// overlap; text after the last match is copied unchanged.
		while ((matchRange = findMatch(filters, lowerText, searchPos, true)) != null) {
			super.out.append(text, searchPos, matchRange[0]).append("<b>")
			.append(text, matchRange[0], matchRange[1]).append("</b>");
			searchPos = matchRange[1];
		}
		super.out.append(text.substring(searchPos));
	}
	
	/**
	 * Lower-cases each char on its own, so the copy keeps the length and offsets of the text.
	 */
	static String toLowerCaseByChar(final String text)
	{
		final char[] lowerChars = text.toCharArray();
		for (int i = 0; i < lowerChars.length; i++) {
			lowerChars[i] = Character.toLowerCase(lowerChars[i]);
		}
		return new String(lowerChars);
	}

	/**
	 * Returns the earliest [start, end) match at or after startPos, or null. Filters of types 8
	 * and 5 are skipped, and type 1 with hash 0 is skipped unless includeHash is set. Filters are
	 * scanned from the last index down. A later filter wins only with a strictly earlier position,
	 * so on a tie the higher index keeps the match.
	 */
	static int[] findMatch(final SearchFilter[] filters, final String text, 
			final int startPos, final boolean includeHash) 
	{
		final int matchEnd = text.length();
		int bestFilterIdx = -1;
		int bestMatchPos = matchEnd;
		int currentPos;
		int filterIdx = filters.length;
		while (filterIdx-- > 0) {
			final SearchFilter currentFilter = filters[filterIdx];
			final int filterType = currentFilter.type;
			if ((8 != filterType) 
					&& (5 != filterType)
					&& (includeHash || (1 != filterType) 
							|| (currentFilter.hash != 0))) 
			{
				currentPos = startPos;
				final String pattern = currentFilter.text;
				final int patternLen = pattern.length();
				// 1: whole word, 2: word start, 4: word end, otherwise anywhere
				switch (currentFilter.modifiers) {
				// Whole word: the chars on both sides must be non-word chars or the text edge, and
				// a failed hit skips ahead by the pattern length. For example, "cat" in "cats cat"
				// fails at 0 because 's' follows, then matches at 5.
				case 1: {
					while (((currentPos = text.indexOf(
							pattern, currentPos)) >= 0) && (currentPos < bestMatchPos)) 
					{
						if (((currentPos == 0) || !isWordChar(text.charAt(currentPos - 1)))
								&& ((currentPos + patternLen == matchEnd) 
										|| !isWordChar(text.charAt(currentPos + patternLen)))) 
						{
							bestMatchPos = currentPos;
							bestFilterIdx = filterIdx;
							break;
						}
						currentPos += patternLen;
					}
					break;
				}
				// Word start: only the char before the hit is checked, and a failed hit moves on
				// by one char.
				case 2: {
					while (((currentPos = text.indexOf(
							pattern, currentPos)) >= 0) && (currentPos < bestMatchPos)) 
					{
						if ((currentPos == 0) || !isWordChar(text.charAt(currentPos - 1))) {
							bestMatchPos = currentPos;
							bestFilterIdx = filterIdx;
							break;
						}
						currentPos += 1;
					}
					break;
				}
				case 4: {
					while (((currentPos = text.indexOf(
							pattern, currentPos)) >= 0) && (currentPos < bestMatchPos)) 
					{
						if ((currentPos + patternLen == matchEnd) 
								|| !isWordChar(text.charAt(currentPos + patternLen))) 
						{
							bestMatchPos = currentPos;
							bestFilterIdx = filterIdx;
							break;
						}
						currentPos += 1;
					}
					break;
				}
				// Anywhere: the loop body runs at most once and takes the first occurrence from
				// startPos if it beats the best so far.
				default: {
					while (((currentPos = text.indexOf(pattern, startPos)) >= 0) 
							&& (currentPos < bestMatchPos)) 
					{
						bestMatchPos = currentPos;
						bestFilterIdx = filterIdx;
						break;
					}
					break;
				}
				}
			}
		}
		
		return (bestFilterIdx != -1) 
				? new int[] {bestMatchPos, bestMatchPos + filters[bestFilterIdx].text.length()} 
				: null;
	}
	
	/**
	 * ASCII letters and the characters in the two fixed tables count as word chars; digits, '_'
	 * and punctuation end a word.
	 */
	private static boolean isWordChar(final char c) 
	{
		return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) 
				|| ("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113\u012b\u00df"
						.indexOf(c) != -1) 
				|| ("\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00c1\u0106\u00c9\u00cd\u00d3\u00da\u00dd\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u0108\u00ca\u00ce\u00d4\u00db\u0102\u0114\u010c\u010e\u011a\u00c3\u00d1\u00d5\u00c5\u010a\u0116\u00c6\u0338\u00c7\u00d8\u00d0\u00de\u0104\u0118\u0100\u0112\u012a"
						.indexOf(c) != -1);
	}
}
