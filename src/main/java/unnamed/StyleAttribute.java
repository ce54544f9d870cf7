package unnamed;

/**
 * One attribute of a start tag: its name as written and its raw value (null when the attribute
 * has no value).
 */
public final class StyleAttribute {
    public final String name;
    public String value;
    /** Set when the reference in this attribute is blocked by the URL filter. */
    boolean blocked;

    StyleAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Compares the name, ignoring case. */
    public final boolean matches(String attrName) {
        return name.equalsIgnoreCase(attrName);
    }

    /** Appends the attribute as written in a tag: name="value". */
    final void appendPlain(StringBuilder out) {
        out.append(name);
        if (value != null) {
            if (value.indexOf('"') == -1) {
                out.append("=\"").append(value).append('"');
            }
            else if (value.indexOf('\'') == -1) {
                out.append("='").append(value).append('\'');
            }
            else {
                out.append("=\"").append(TextUtils.replaceChar(value, '"', "&quot;")).append('"');
            }
        }
    }
}
