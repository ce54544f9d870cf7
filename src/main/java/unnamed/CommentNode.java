/*
 * Holds the text of one HTML comment and writes it back two ways: appendPlain restores the
 * delimiters as source, appendHtml shows them escaped, in italics, with the text escaped by
 * EndTag.
 */
package unnamed;

/**
 * An HTML comment, without its "&lt;!--" and "--&gt;" (node kind 4).
 */
public final class CommentNode implements DocPart {
    private final String text;

    public CommentNode(String text) {
        this.text = text;
    }

    @Override
    public final void appendPlain(StringBuilder out) {
        out.append("<!--").append(text).append("-->");
    }

    @Override
    public final void appendHtml(StringBuilder out) {
        // The markers are written as entities so a browser displays the comment instead of hiding
        // it.
        EndTag.escape(out.append("<i>&lt;!--"), text).append("--&gt;</i>\n");
    }

    @Override
    public final int getKind() {
        return 4;
    }

    @Override
    public final String toString() {
        return text;
    }
}
