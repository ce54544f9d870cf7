/*
 * Renders a Url as an HTML-escaped string: the base, then the file with its ';' parameters, then
 * the query. Names are wrapped in <s> and values in <u>. A name matched by the rules is marked
 * with class 's' when highlighting is on, and left out when it is off. renderQueryString does the
 * same for POST text, and also treats image-button x/y coordinate pairs as matched. Every piece is
 * URL-decoded and escaped before it is appended.
 */
package unnamed;

import java.util.StringTokenizer;

public class UrlRenderer {
    
    /**
     * When null, no name is ever matched and everything is rendered plainly.
     */
    private UrlRule2[] rules; 
    private final boolean highlightMatches;

    public UrlRenderer (UrlRule2[] checkRules, boolean highlight) {
        rules = checkRules;
        highlightMatches = highlight;
    }
    
    /**
     * Unlike render, whatever the builder already held becomes part of the parent, and the base is
     * not URL-decoded.
     */
    final String renderOf(final Url url, final StringBuilder sb) {
    	url.appendBase(sb);
		return renderParts(url, sb.toString());
    }
    
    public final String render(final Url url) {
        final StringBuilder sb = new StringBuilder();
        url.appendBase(sb);
        return renderParts(url, urlDecode(sb.toString()));
    }
    
    /**
     * The parts are appended in the order base, file, query; a null parent or file or query is
     * left out.
     */
    final String renderParts(final Url url, final String parent) {
        final StringBuilder sb = new StringBuilder(100);
        
        if(null != parent) {
		    sb.append(escapeHtml(parent));
		}
		if(null != url.getFile())
			appendSegments(url, sb);
		if(null != url.query) {
			appendQueryParams(url, sb);
	    }
	    
	    return sb.toString();
    }
    
	public final void appendSegments(Url url, StringBuilder sb) {
		final String file = urlDecode(url.getFile());
		final int semicolon;
		if(-1 == (semicolon = file.indexOf(';'))) {
			if(sb.length() > 0 && file.startsWith("index.")) {
			}
			else
			sb.append(escapeHtml(file));
			return;
		}
		sb.append(escapeHtml(file.substring(0, semicolon+1)));

		final StringTokenizer st = new StringTokenizer(file.substring(semicolon+1), ";");
		int end = sb.length();
		while(st.hasMoreTokens()) {
			final String attr = st.nextToken();
			final int eq = attr.indexOf('=');
    		if(-1 == eq) {
	    		// Only rules of type 3 or 6 apply to path parameters.
	    		if(null != rules && matchesPathRule(url, attr)) {
    				if(!highlightMatches)
    					continue;	    			
	    			sb.append("<s class='s'>").append(escapeHtml(attr)).append("</s>");
    			}
	    		else {
	    			sb.append("<s>").append(escapeHtml(attr)).append("</s>");
    			}   				
    		}
    		else {
    			final String name = attr.substring(0, eq);
    			final String value = attr.substring(eq+1);
    			if(null != rules && matchesPathRule(url, name)) {
    				if(!highlightMatches)
    					continue;	    			
	    			sb.append("<s class='s'>").append(escapeHtml(name)).append("</s>=<u class='s'>").append(escapeHtml(value)).append("</u>");
    			}
	    		else {
	    			sb.append("<s>").append(escapeHtml(name)).append("</s>=<u>").append(escapeHtml(value)).append("</u>");
    			}   				
    		}
	    	// end marks the length before the ';' separator, so setLength removes the trailing
	    	// one. If every parameter is left out, end stays just after the first ';'; for
	    	// example, "page;sid=1" with sid matched and no highlighting renders "page;".
	    	end = sb.length();
	    	sb.append(";");
    	}
		sb.setLength(end);
	}
	
	/**
	 * Parameters are joined with "&amp;" because the output is HTML. The first flag avoids a
	 * leading separator even when earlier parameters were left out.
	 */
	public final void appendQueryParams(Url url, StringBuilder sb) {
		// The '?' is written even if every parameter is then left out.
		sb.append('?');
		boolean first = true;
    	final StringTokenizer stt = new StringTokenizer(urlDecode(url.query), "&");
    	while(stt.hasMoreTokens()) {
    		final String pair = stt.nextToken();
    		final int eq = pair.indexOf('=');
    		if(-1 == eq) {
	    		if(null != rules && matchesQueryRule(url, pair)) {
    				if(!highlightMatches)
    					continue;	    				
	    			if(first) {
	    				first = false;
    				} else 
	    				sb.append("&amp;");
	    			sb.append("<s class='s'>").append(escapeHtml(pair)).append("</s>");
    			}
	    		else {
    				if(first) {
	    				first = false;
    				} else 
	    				sb.append("&amp;");
	    			sb.append("<s>").append(escapeHtml(pair)).append("</s>");
    			}    				
    		}
    		else {
    			final String name = pair.substring(0, eq);
    			final String value = pair.substring(eq+1);
    			if(null != rules && matchesQueryRule(url, name)) {
    				if(!highlightMatches)
    					continue;
    				if(first) {
	    				first = false;
    				} else 
	    				sb.append("&amp;");
	    			sb.append("<s class='s'>").append(escapeHtml(name)).append("</s>=<u class='s'>").append(escapeHtml(value)).append("</u>");
    			}
	    		else {
    				if(first) {
	    				first = false;
    				} else 
	    				sb.append("&amp;");
	    			sb.append("<s>").append(escapeHtml(name)).append("</s>=<u>").append(escapeHtml(value)).append("</u>");
    			}    				
    		}
    	}
	}
    
    /**
     * Returns null when the URL has no POST text.
     */
    public final String readQuery(final Url url) {
    	final String query = url.getPostText();
        if(null != query)
        	return renderQueryString(url, query);
        return null;
    }

	/**
	 * Decodes the whole text, then splits it at '&'. For example, "q=a&x=3&y=4" treats x and y as
	 * matched because each has its partner, so with highlighting off only "<s>q</s>=<u>a</u>"
	 * remains.
	 */
	final String renderQueryString(Url url, final String query) {
    	final StringBuilder sb = new StringBuilder(200);
		final String d = urlDecode(query);
		final StringTokenizer st = new StringTokenizer(d, "&");
		int end = sb.length();
		while(st.hasMoreTokens()) {
			final String attr = st.nextToken();
			final int eq = attr.indexOf('=');
    		if(-1 == eq) {
	    		if(null != rules && matchesTextRule(url, attr)) {
    				if(!highlightMatches)
    					continue;
	    			sb.append("<s class='s'>").append(escapeHtml(attr)).append("</s>");
    			}
	    		else {
	    			sb.append("<s>").append(escapeHtml(attr)).append("</s>");
    			}   				
    		}
    		else {
    			final String name = attr.substring(0, eq);
    			final String value = attr.substring(eq+1);
	    		boolean skip = false; 
    			// browsers send x/y click coordinates for image submit buttons
    			if("x".equals(name)) 
    				skip = d.contains("&y=") || d.startsWith("y=");
    			else if("y".equals(name)) 
    				skip = d.contains("&x=") || d.startsWith("x="); 
    			else if(name.length() >= 2) {
	    			// The name without its last two characters; for "btn.x" this is "btn", which
	    			// is then checked for "btn.y=".
	    			final String prefix = name.substring(0, name.length()-2);
    				if(name.endsWith(".x")) {
		    			skip = d.contains('&'+prefix+".y=") || d.startsWith(prefix+".y=");
    				}
    				else if(name.endsWith(".y")) {
		    			final String xKey = prefix + ".x=";
    					skip = d.contains("&"+xKey) || d.startsWith(xKey);
    				}
    			}
    			// Coordinate pairs flagged by skip take the same branch as rule matches:
    			// highlighted, or left out.
    			if(!skip && (null == rules || !matchesTextRule(url, name))) {
	    			sb.append("<s>").append(escapeHtml(name)).append("</s>=<u>").append(escapeHtml(value)).append("</u>");
    			}
	    		else {
    				if(!highlightMatches)
    					continue;
	    			sb.append("<s class='s'>").append(escapeHtml(name)).append("</s>=<u class='s'>").append(escapeHtml(value)).append("</u>");
    			}   				
    		}
    		// Left-out tokens do not move end, so setLength still removes the separator after the
    		// last pair that was kept.
    		end = sb.length();
    		sb.append("&amp;");
		}
		sb.setLength(end);
		return sb.toString();
	}
	
	/**
	 * True if any rule of type 3 or 6 matches the URL, its directory, its file and the text, all
	 * four; rules are scanned from last to first.
	 */
	private boolean matchesPathRule(Url u, String text) {
		for(int i=rules.length;i-->0;) {
    		UrlRule2 rule = rules[i];
			switch(rule.type) {
				case 3:
				case 6:
					if(rule.matches(u)) 
						if(rule.matchesPath(u.getDirectory()))
							if(rule.matchesClass(u.getFile()))
								if(rule.matchesAny(text))
									return true;
			}
    	}
		return false;
	}
	
	/**
	 * Same four checks as matchesPathRule, for rules of type 0, 2 or 3.
	 */
	private boolean matchesQueryRule(Url u, String text) {
		for(int i=rules.length;i-->0;) {
    		UrlRule2 rule = rules[i];
			switch(rule.type) {
	    		case 0:
	    		case 2:
	    		case 3:
	    			if(rule.matches(u)) 
	    				if(rule.matchesPath(u.getDirectory()))
	    					if(rule.matchesClass(u.getFile()))
	    						if(rule.matchesAny(text))
			    					return true;
	    		}
    	}
		return false;
	}
	
	/**
	 * Same four checks, for rules of type 1, 2 or 3.
	 */
	private boolean matchesTextRule(Url u, String text) {
		for(int i=rules.length;i-->0;) {
    		UrlRule2 rule = rules[i];
			switch(rule.type) {
	    		case 1:
	    		case 2:
	    		case 3:
	    			if(rule.matches(u)) 
		    			if(rule.matchesPath(u.getDirectory()))
	    					if(rule.matchesClass(u.getFile()))
								if(rule.matchesAny(text))
							    	return true;
	    	}
    	}
		return false;
	}


	// decodes %XX escapes repeatedly until none are left or a pass changes nothing
	private static String urlDecode(String url) {
    	while(url.indexOf('%') != -1) {
	    	int len  = url.length();
	    	StringBuilder sb = new StringBuilder(len);
	    	int fidx, conv, pos;
	    	char hex;
	    	// Each pass copies text up to every valid %XX and appends the decoded character, with
	    	// fidx marking the start of text not yet copied. A '%' without two hex digits stays as
	    	// it is. Example: "%2541" becomes "%41" on the first pass and "A" on the second.
	    	for(fidx=pos=0, conv = 0;(conv = url.indexOf('%', conv)) != -1;conv++) {
	    		if((int)conv + 2 >= len)
	    			break;
	    		hex = url.charAt(conv+1);
	    		if(hex <= '9' && hex >= '0')
	    			pos = ((int)hex - '0') << 4;
	    		else if(hex >= 'a' && hex <= 'f')
	    			pos = ((int)hex - 'a' + 10) << 4;
	    		else if(hex >= 'A' && hex <= 'F')
	    			pos = ((int)hex - 'A' + 10) << 4;
	    		else 
	    			continue;
	    		hex = url.charAt(conv+2);
	    		if(hex <= '9' && hex >= '0')
	    			pos += (int)hex - '0';
	    		else if(hex >= 'a' && hex <= 'f')
	    			pos += (int)hex - 'a' + 10;
	    		else if(hex >= 'A' && hex <= 'F')
	    			pos += (int)hex - 'A' + 10;
	    		else
	    			continue;
				if(pos < 32) { // control characters stay encoded
	    			conv++;
					continue;
				}
	    		sb.append(url, fidx, conv).append((char)pos);
	    		conv += 2;
	    		fidx = conv+1;
	    	}
	    	// Stops when a pass decodes nothing, so an undecodable '%', as in "100%", cannot loop
	    	// forever.
	    	if(0 == fidx)
	    		return url;
	    	sb.append(url, fidx, url.length());
	    	url = sb.toString();
    	}
    	return url;
    }
    
    /**
     * Null becomes the empty string; the characters < > & " and ' become entities.
     */
    protected static String escapeHtml(String url) {
        if(null == url)
            return "";
        final StringBuilder sb = new StringBuilder(url.length() + 16);
        for(int i=0, n=url.length();i<n;i++) {
            final char c = url.charAt(i);
            switch(c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
    
}
