/*
 * Turns a semicolon-separated string into a map of trimmed names to trimmed values; a part without
 * '=' or with an empty value maps to null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public final class AttributeParser {
	public static Map parseAttributes(final String attributeString) {
		final Map attributes = new HashMap();

		final StringTokenizer st = new StringTokenizer(attributeString, ";");

		while (st.hasMoreTokens()) {
			final String attributeStr = st.nextToken();
			final int x1;
			if ((x1 = attributeStr.indexOf('=')) == -1) {
				attributes.put(attributeStr.trim(), null);
			} else {
				// Only the first '=' splits, so "k=a=b" maps k to "a=b".
				final String str = attributeStr.substring(x1 + 1).trim();
				attributes.put(attributeStr.substring(0, x1).trim(), str.isEmpty() ? null : str);
			}
		}

		return attributes;
	}
}
