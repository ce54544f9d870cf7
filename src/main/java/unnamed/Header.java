/*
 * Holds one name/value header pair and renders it as a CRLF-terminated wire line, a
 * <br>-terminated HTML line, or plain text; name matching is case-sensitive.
 */
package unnamed;

import java.io.Serializable;

public final class Header {
    /**
     * Public and mutable; every rendering goes through its toString via append.
     */
    public Serializable value;
    final String name;

    public Header(String name, Serializable obj) {
        this.name = name;
        this.value = obj;
    }

    protected final boolean matchesName(String str) {
        return name.equals(str);
    }

    public final String getLowerCaseValue() {
        return value.toString().toLowerCase();
    }

    public final void appendTo(StringBuilder stringBuilder) {
        stringBuilder.append(name).append(": ").append(value).append("\r\n");
    }

    public final void appendHtml(StringBuilder stringBuilder) {
        stringBuilder.append(name).append(": ").append(value).append("<br>");
    }

    @Override
    public final String toString() {
        return new StringBuffer(50).append(name).append(": ").append(value).toString();
    }
}
