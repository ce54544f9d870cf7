package unnamed;

import java.util.HashMap;

/**
 * A tag of a parsed HTML document: its name as written and its id in the tag table (-1 for a tag
 * the table does not know). HtmlTag is the end tag, Element2 the start tag.
 */
public abstract class EndTag implements DocPart {

    /** Tag names by id; ids without a name are not used. */
    static final String[] TAG_NAMES = {
        null, null, "a", "area", "base", "body", "br", "div", "embed", "form",
        "frame", "head", "hr", "html", "iframe", "img", "input", "layer", "link", "meta",
        "p", "plaintext", "script", "style", "textarea", "title"
    };

    /** Ascending ids of the tags that take an end tag; the others are empty elements. */
    static final int[] BLOCK_TAG_IDS = {2, 5, 7, 9, 11, 13, 14, 17, 20, 21, 22, 23, 24, 25};

    private static final HashMap IDS = new HashMap();

    static {
        for (int id = TAG_NAMES.length; id-- > 0;) {
            if (TAG_NAMES[id] != null) {
                IDS.put(TAG_NAMES[id], Integer.valueOf(id));
            }
        }
    }

    public final String name;
    public final int tagId;

    EndTag(String name) {
        this.name = name;
        Integer id = (Integer) IDS.get(name.toLowerCase());
        this.tagId = id == null ? -1 : id.intValue();
    }

    public final boolean isTag(int id) {
        return tagId == id;
    }

    public final boolean matchesTagId(int id) {
        return tagId == id;
    }

    /** Tags without an end tag, e.g. img or meta. */
    final boolean isEmptyElement() {
        if (tagId == -1) {
            return false;
        }
        for (int id : BLOCK_TAG_IDS) {
            if (id == tagId) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Appends the text with &, < and > escaped. */
    static final StringBuilder escape(StringBuilder out, String text) {
        for (int p = 0, length = text.length(); p < length; p++) {
            char ch;
            switch (ch = text.charAt(p)) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                default: out.append(ch); break;
            }
        }
        return out;
    }
}
