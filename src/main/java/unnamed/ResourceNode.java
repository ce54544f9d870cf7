package unnamed;

/**
 * The node entry in the tree structure for each content item.
 */
public final class ResourceNode {
    /**
     * The filter list the content is checked against.
     */
    public final FilterList store;

    /**
     * The content item of this node.
     */
    public final ContentProcessor entry;

    /**
     * The related source item given at construction.
     */
    private ContentProcessor source;

    /**
     * The file name and query of the URL, or "index.html" when it has none.
     */
    private final String fileName;

    /**
     * The file name in lower case.
     */
    final String sortKey;

    /**
     * The title of the content, if known.
     */
    public String title = null;

    /**
     * The link text and image alternative texts found for the content.
     */
    public String text;

    /**
     * The extra labels attached to the content, separated by spaces.
     */
    public String labels;

    /**
     * The number of hits counted for the content.
     */
    public int hits = 0;

    /**
     * The number of misses counted for the content.
     */
    public int misses = 0;

    /**
     * The total number of resource items.
     */
    public int total;

    /**
     * The name falls back to "index.html" when the URL has no file or query, and sortKey
     * is derived from it once here, so "Index.HTML" gives "index.html".
     */
    public ResourceNode(FilterList filterList, ContentProcessor content, ContentProcessor source) {
        this.store = filterList;
        this.entry = content;
        String name;
        if ((name = content.url.getFileAndQuery()) == null) {
            name = "index.html";
        }
        fileName = name;
        sortKey = name.toLowerCase();
        this.source = source;
    }

    /**
     * Checks the content against the filter list.
     *
     * @return the result of the filter list check
     */
    public final boolean isAccepted() {
        return store.isBlocked(entry);
    }

    /**
     * Finds the rule of the filter list that applies to the content.
     *
     * @return the matching rule or <code>null</code>
     */
    final MediaRange getMediaRange() {
        return store.findBlockingRule(entry);
    }

    /**
     * Finds the rule of the filter list that applies to the content and the given part.
     *
     * @param filePart the part to check
     * @return the matching rule or <code>null</code>
     */
    final MediaRange findMediaRange(String filePart) {
        return store.findBlockingRuleFor(entry, filePart);
    }

    /**
     * Checks the content against the filter list.
     *
     * @return the result of the filter list check
     */
    public final boolean isExcluded() {
        return store.isAllowed(entry);
    }

    /**
     * Attaches a label to the content unless the path or the existing labels already contain it.
     *
     * @param extra the label text
     */
    final void addLabel(String extra) {
        if (extra.isEmpty()) {
            return;
        }
        String check = extra.toLowerCase();
        // The check ignores case, so a label already contained in the path adds nothing.
        if (entry.url.getPathAndQuery().toLowerCase().contains(check)) {
            return;
        }
        if (labels == null) {
            labels = extra;
            return;
        }
        String compare;
        // The test is on plain substrings of the whole label text: with labels "cat dog", the
        // extra "at" is skipped, and so is "cat dog bird" because it contains the existing text.
        if ((compare = labels.toLowerCase()).contains(check) || check.contains(compare)) {
            return;
        }
        // Labels keep their own case and are joined by a single space.
        labels += " " + extra;
    }

    @Override
    public final String toString() {
        return entry.url.getPathAndQuery();
    }
}
