package unnamed;

/**
 * A window that shows a surf set: told when another set is chosen or the shown one has changed,
 * when a child window has closed, and asked for the bounds of that child window.
 */
public interface Presenter {

    /** Makes the given set the shown one. */
    void select(WebAssistantSettings set);

    /** The given set has been changed. */
    void handle(WebAssistantSettings set);

    /** The child window has closed. */
    void refresh();

    /** The bounds for the child window. */
    WindowBounds getView();
}
