package unnamed;

/**
 * The end tag of an HTML element, e.g. "&lt;/a&gt;" (node kind 2).
 */
public class HtmlTag extends EndTag {

    public HtmlTag(String name) {
        super(name);
    }

    @Override
    public void appendPlain(StringBuilder out) {
        out.append("</").append(name).append('>');
    }

    @Override
    public void appendHtml(StringBuilder out) {
        escape(out.append("&lt;/"), name).append("&gt;\n");
    }

    @Override
    public int getKind() {
        return 2;
    }
}
