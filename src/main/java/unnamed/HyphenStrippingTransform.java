package unnamed;

/**
 * Removes every U+00AD from the parsed text; text without one is returned as parsed, with no copy
 * made.
 */
public final class HyphenStrippingTransform extends HtmlTextExtractor {
	HyphenStrippingTransform() {
		super(true);
	}
	@Override
	protected final boolean trimResult() {
		return false;
	}
	// Removes soft hyphens from the parsed text
	@Override
	protected final String cleanText(final String text) {
		if(text == null) return null;
		String r = parser.decodeEntities(text);
		int i = r.indexOf('\u00ad');
		if(i != -1) {
			StringBuilder sb=new StringBuilder(r.length());
			int j=0;
			do {
				sb.append(r,j,i); j=i+1;
			} while((i=r.indexOf('\u00ad',j))!=-1);
			r = sb.append(r.substring(j)).toString();
		}
		return r;
	}
}
