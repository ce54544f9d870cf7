/*
 * Keeps cookie attributes per origin, domain and path in one shared list. addCookiesFrom screens a
 * response address against the exclude and include rules, then hands each header value to
 * parseSetCookie. parseSetCookie reads the value's name=value pairs, narrows domain and path, and
 * either merges into a matching entry or adds a new one. getCookieHeader joins every entry that
 * applies to a request address.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class CookieStore {
    public static final CookieStore instance = new CookieStore();
    public final ArrayList cookies = new ArrayList(100);

    public FilterRule[] includeRules;
    public FilterRule[] excludeRules;

    public final void addCookiesFrom(final Url address, final Collection headers) {
        // Any exclude rule that matches both the address and its directory drops every header of
        // this response.
        if (excludeRules != null) {
            final String path = address.getDirectory();

            ClassNamePattern pattern;
            for (int i = excludeRules.length; i-- > 0; ) {
                if ((pattern = excludeRules[i]).matches(address) && pattern.matchesPath(path)) return;
            }
        }

        // When include rules are set, at least one must match the address and its directory or
        // nothing is stored; a null array means no restriction.
        if (includeRules != null) {
            final String path = address.getDirectory();

            boolean matched = false;
            ClassNamePattern includeRule;
            for (int i = includeRules.length; i-- > 0; ) {
                if ((includeRule = includeRules[i]).matches(address) && includeRule.matchesPath(path)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) return;
        }

        Serializable headerValue;
        for (final Header header : (Collection<Header>) headers) {
            if ((headerValue = header.value) != null)
                parseSetCookie(address, headerValue.toString());
        }
    }

    private void parseSetCookie(final Url address, final String headerValue) {
        String domain = address.authority;
        String path = address.getDirectory();

        final HashMap attributes = new HashMap();

        int attributeStart = 0;
        int equalsIndex;
        // Each pass reads one name=value pair, and lastIndexOf(';') moves the start past any flag
        // without '=' that comes before it. For "a=1; Path=/x; flag; b=2" the pairs are a=1,
        // Path=/x and b=2, and "flag" is dropped.
        while ((equalsIndex = headerValue.indexOf('=', attributeStart)) != -1) {
            final int flagEnd = headerValue.lastIndexOf(';', equalsIndex);
            if (flagEnd >= attributeStart) attributeStart = flagEnd + 1;
            final String attributeName = headerValue.substring(attributeStart, equalsIndex).trim();
            final String attributeValue;
            // With no later ';' the value runs to the end and the loop stops; otherwise
            // attributeStart moves past the ';'.
            if ((attributeStart = headerValue.indexOf(';', equalsIndex + 1)) == -1) {
                attributeValue = headerValue.substring(equalsIndex + 1);
                attributeStart = headerValue.length();
            } else {
                attributeValue = headerValue.substring(equalsIndex + 1, attributeStart++);
            }
            final String trimmedValue = attributeValue.trim();

            switch (attributeName.toLowerCase()) {
            case "path":
                // The path only narrows: with directory "/a/b/", "Path=/a" is taken, while
                // "Path=/c" leaves "/a/b/".
                if (path.startsWith(trimmedValue)) path = trimmedValue;
                break;

            case "domain":
                final String lowercaseDomain = trimmedValue.toLowerCase();
                // The domain is taken only if the authority ends with it in lower case; the
                // authority itself is not lowered.
                if (domain.endsWith(lowercaseDomain)) domain = lowercaseDomain;
                break;

            // Expires values are ignored and not stored.
            case "expires":
                break;

            default:
                attributes.put(attributeName, trimmedValue);
                break;
            }
        }

        // A header with no pairs other than path, domain or expires stores nothing.
        if (attributes.isEmpty()) return;

        CookieEntry existingEntry;
        for (final Iterator iterator = cookies.iterator(); iterator.hasNext(); ) {
            // The first group with the same origin, domain and path takes the new attributes. Same
            // names overwrite.
            if ((existingEntry = (CookieEntry) iterator.next()).matches(domain, path) &&
                address.domain.equals(existingEntry.origin)) {
                existingEntry.mergeAttributes(attributes);
                return;
            }
        }

        cookies.add(new CookieEntry(address.domain, domain, path, attributes));
    }

    public final String getCookieHeader(final Url address) {
        final String origin = address.domain;
        final String domain = address.authority;
        final String path = address.getDirectory();

        final StringBuilder htmlBuilder = new StringBuilder(50);

        CookieEntry cookieEntry;
        for (final Iterator iterator = cookies.iterator(); iterator.hasNext(); ) {
            // An entry applies when its origin equals the address domain, the authority ends with
            // its domain and the directory starts with its path; the result is empty when none
            // apply.
            if (origin.equals((cookieEntry = (CookieEntry) iterator.next()).origin) &&
                domain.endsWith(cookieEntry.domain) &&
                path.startsWith(cookieEntry.path))
                cookieEntry.appendTo(htmlBuilder);
        }

        return htmlBuilder.toString();
    }
}
