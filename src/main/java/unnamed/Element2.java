package unnamed;

import java.util.ArrayList;

/**
 * The start tag of an HTML element with its attributes (node kind 1). The validator listing
 * (HtmlLinkCollector.dumpTags) links each element to the element it opens in (closeTag) and
 * indents it by its depth (tagLabel).
 */
public final class Element2 extends HtmlTag {
    /** StyleAttribute entries in the order of the source; a repeated name is kept. */
    public final ArrayList attributes = new ArrayList(4);
    /** Written as "&lt;name/&gt;". */
    public boolean selfClosing;
    /** The element is a link whose target is in the cache. */
    public boolean highlighted;
    /** The element gets no end tag, so it does not enclose what follows. */
    public boolean unclosed;
    /** The enclosing element. */
    public Element2 closeTag;
    /** Indentation of the element in the tag listing. */
    public String tagLabel = "";

    public Element2(String rawName) {
        super(rawName);
        this.unclosed = isEmptyElement();
    }

    /** Stores an attribute as parsed. */
    public final void setAttribute(String attrName, String value) {
        attributes.add(new StyleAttribute(attrName, value));
    }

    public final StyleAttribute addAttribute(String attrName, String value) {
        StyleAttribute attr = new StyleAttribute(attrName, value);
        attributes.add(attr);
        return attr;
    }

    /** Returns the first attribute of that name (any case), or null. */
    public final StyleAttribute getStyleAttribute(String attrName) {
        StyleAttribute attr;
        for (int p = 0, size = attributes.size(); p < size; p++) {
            if ((attr = (StyleAttribute) attributes.get(p)).matches(attrName)) {
                return attr;
            }
        }
        return null;
    }

    /** Returns the raw value of the first attribute of that name, or null. */
    public final String getAttribute(String attrName) {
        StyleAttribute attr;
        return (attr = getStyleAttribute(attrName)) == null ? null : attr.value;
    }

    /** Like getAttribute, but an absent attribute or value gives "". */
    public final String getAttributeValue(String attrName) {
        String value;
        return (value = getAttribute(attrName)) == null ? "" : value;
    }

    /** True if the attribute's value equals value, both ignoring case. */
    public final boolean attrEquals(String attrName, String value) {
        String text;
        return (text = getAttribute(attrName)) != null && text.trim().equalsIgnoreCase(value);
    }

    /** Marks the attribute whose reference the URL filter blocks. */
    public final void markBlocked(String attrName) {
        StyleAttribute attr;
        if ((attr = getStyleAttribute(attrName)) != null) {
            attr.blocked = true;
        }
    }

    /** Places the element inside parent (null for the root). */
    public final void link(Element2 parent) {
        this.closeTag = parent;
        this.tagLabel = parent == null ? "" : parent.tagLabel + "  ";
        if (selfClosing) {
            this.unclosed = true;
        }
    }

    @Override
    public final void appendPlain(StringBuilder out) {
        out.append('<').append(name);
        for (int p = 0, size = attributes.size(); p < size; p++) {
            ((StyleAttribute) attributes.get(p)).appendPlain(out.append(' '));
        }
        out.append(selfClosing ? "/>" : ">");
    }

    /** Appends the indented tag as escaped HTML; blocked references are struck through. */
    @Override
    public final void appendHtml(StringBuilder out) {
        escape(out.append(tagLabel).append("&lt;<b>"), name).append("</b>");
        StyleAttribute attr;
        for (int p = 0, size = attributes.size(); p < size; p++) {
            attr = (StyleAttribute) attributes.get(p);
            escape(out.append(' '), attr.name);
            if (attr.value != null) {
                out.append(attr.blocked ? "=<s>&quot;" : "=&quot;");
                escape(out, attr.value).append(attr.blocked ? "&quot;</s>" : "&quot;");
            }
        }
        out.append(selfClosing ? "/&gt;\n" : "&gt;\n");
    }

    @Override
    public final int getKind() {
        return 1;
    }
}
