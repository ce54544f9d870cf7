package unnamed;

/**
 * Pairs an integer key with a display label. toString returns the label.
 */
public final class LabeledItem extends IntKey {

    // Display text associated with this key-value pair.
    private final String label;

    public LabeledItem(int key, String label) {
        super(key);
        this.label = label;
    }

    // Returns the label string.
    @Override
    public final String toString() {
        return label;
    }
}
