package unnamed;

import java.nio.charset.Charset;

/**
 * Base of the HTML parsers: holds the charset of the source text, as declared by the response or
 * found in the document.
 */
public class TextSourceBase {
    /** Canonical name of the charset, or null when none is known or the JVM lacks it. */
    public String charset;

    /**
     * Stores a declared charset name, e.g. "'utf-8'" or "UTF-8 " from a meta tag, as its
     * canonical name ("UTF-8"). Unsupported names and null clear the charset.
     */
    public void setCharset(String name) {
        if (name != null) {
            name = name.trim();
            int p = name.length();
            if (p > 1 && (name.charAt(0) == '"' || name.charAt(0) == '\'')) {
                name = name.substring(1);
                --p;
            }
            if (p > 0 && (name.charAt(p - 1) == '"' || name.charAt(p - 1) == '\'' || name.charAt(p - 1) == ';')) {
                name = name.substring(0, p - 1);
            }
            name = name.trim();
        }
        useCharset(name);
    }

    /**
     * Replaces the charset by the canonical name of the given one, or by null when the JVM does
     * not know it; used as the fallback after a failed decode.
     */
    public void useCharset(String name) {
        try {
            charset = name == null || name.isEmpty() ? null : Charset.forName(name).name();
        }
        catch (Exception ex) {
            charset = null;
        }
    }
}
