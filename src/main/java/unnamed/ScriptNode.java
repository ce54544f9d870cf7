package unnamed;

/**
 * The raw content of a script or style element (node kind 5); kind is the id of that element's
 * tag (22 script, 23 style).
 */
public final class ScriptNode implements DocPart {
    public final int kind;
    private final String code;

    public ScriptNode(int kind, String code) {
        this.kind = kind;
        this.code = code;
    }

    @Override
    public final void appendPlain(StringBuilder out) {
        out.append(code);
    }

    @Override
    public final void appendHtml(StringBuilder out) {
        EndTag.escape(out, code).append('\n');
    }

    @Override
    public final int getKind() {
        return 5;
    }

    @Override
    public final String toString() {
        return code;
    }
}
