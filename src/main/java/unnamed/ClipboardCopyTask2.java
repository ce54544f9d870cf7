/*
 * Runnable that gets two string arrays from the owner's loadRows and puts the text formatTable
 * builds from them on the clipboard through AppConfig.
 */
package unnamed;

/**
 * Copy loaded rows to the clipboard.
 */
final class ClipboardCopyTask2 implements Runnable {
    
    private AbstractSetEditorDialog owner;
    
    ClipboardCopyTask2(final AbstractSetEditorDialog owner) {
        this.owner = owner;
    }
    
    /** {@inheritDoc} */
    @Override public final void run() {
        final AppConfig builder = AppConfig.INSTANCE;
        // Element 0 and element 1 of the result become the two arguments of formatTable.
        final String[][] result = this.owner.loadRows();
        builder.setClipboard((Object) builder.formatTable(result[0], result[1]));
    }
}
