/*
 * Keeps the text in a growable buffer so later runs can be added with append. Plain output writes
 * it unchanged, while HTML output escapes it through EndTag.escape.
 */
package unnamed;

/**
 * A run of text between tags, kept as written (node kind 3).
 */
public final class TextNode implements DocPart {
    private final StringBuilder text;

    public TextNode(String text) {
        this.text = new StringBuilder(text);
    }

    public final void append(String more) {
        text.append(more);
    }

    @Override
    public final void appendPlain(StringBuilder out) {
        out.append(text);
    }

    @Override
    public final void appendHtml(StringBuilder out) {
        // The newline puts each text node on its own line of the HTML view.
        EndTag.escape(out, text.toString()).append('\n');
    }

    @Override
    public final int getKind() {
        return 3;
    }

    @Override
    public final String toString() {
        return text.toString();
    }
}
