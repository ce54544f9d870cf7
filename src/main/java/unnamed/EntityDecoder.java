package unnamed;

/**
 * Decodes the character references of HTML text: named references through lookupEntity (the
 * markup basics here; HtmlEntities adds the full table) and numeric ones, &#nn; and &#xhh;.
 * A reference that cannot be decoded is kept as written.
 */
public class EntityDecoder {

    /**
     * Returns the text with its character references replaced; text without '&' is returned as is.
     */
    public String decodeEntities(String text) {
        int amp;
        if ((amp = text.indexOf('&')) == -1) {
            return text;
        }
        int length = text.length(), start = 0, end;
        StringBuilder buffer = new StringBuilder(length);

        do {
            buffer.append(text, start, amp);
            start = amp;
            // a reference ends at ';' within 32 characters
            if ((end = text.indexOf(';', amp + 1)) != -1 && end - amp <= 32) {
                String ref = text.substring(amp + 1, end);
                int code = -1;
                if (ref.startsWith("#")) {
                    try {
                        code = ref.length() > 1 && (ref.charAt(1) == 'x' || ref.charAt(1) == 'X')
                            ? Integer.parseInt(ref.substring(2), 16)
                            : Integer.parseInt(ref.substring(1));
                    }
                    catch (NumberFormatException ex) {
                        code = -1;
                    }
                    if (code < 0 || code > Character.MAX_CODE_POINT) {
                        code = -1;
                    }
                }
                else {
                    Character ch;
                    if (isName(ref) && (ch = lookupEntity(ref)) != null) {
                        code = ch.charValue();
                    }
                }
                if (code != -1) {
                    buffer.appendCodePoint(code);
                    start = end + 1;
                }
            }
            if (start == amp) {
                buffer.append('&');
                start = amp + 1;
            }
        } while ((amp = text.indexOf('&', start)) != -1);

        return buffer.append(text, start, length).toString();
    }

    /**
     * Returns the character of a named reference, or null if the name is unknown.
     */
    protected Character lookupEntity(String name) {
        switch (name) {
            case "amp": return Character.valueOf('&');
            case "lt": return Character.valueOf('<');
            case "gt": return Character.valueOf('>');
            case "quot": return Character.valueOf('"');
            case "apos": return Character.valueOf('\'');
            case "nbsp": return Character.valueOf('\u00a0');
            default: return null;
        }
    }

    private static boolean isName(String ref) {
        int p = ref.length();
        if (p == 0) {
            return false;
        }
        while (p-- > 0) {
            if (!Character.isLetterOrDigit(ref.charAt(p))) {
                return false;
            }
        }
        return true;
    }
}
