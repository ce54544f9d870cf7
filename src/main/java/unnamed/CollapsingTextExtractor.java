package unnamed;

// Extends HtmlTextExtractor to collapse whitespace runs into single spaces and drop soft hyphens
public final class CollapsingTextExtractor
        extends HtmlTextExtractor {

    // Set by PageFetcher for the detail views; the text is collapsed either way
    boolean keepStructure;

    // Creates an extractor configured to collapse whitespace in the resulting text
    CollapsingTextExtractor() {
        super(false);
    }

    @Override
    protected final boolean trimResult() {
        return true;
    }

    // Collapses whitespace runs into single spaces and drops soft hyphens after entity decoding
    @Override
    protected final String cleanText(String tokenContent) {
        if (tokenContent == null) {
            return null;
        }

        // Entities are decoded first, so decoded no-break spaces and soft hyphens are handled
        // below.
        String decoded = parser.decodeEntities(tokenContent);
        int index, len;
        boolean c;
        index = 0;
        StringBuilder cleaned = new StringBuilder(len = decoded.length());
        for (int i = 0; i < len; i++) {
            char c2;
            // Characters at or below a space, and U+00A0, count as whitespace.
            c = (c2 = decoded.charAt(i)) > ' ' && c2 != 160;
            if (c2 != 173) {
                if (c) {
                    // State 0 is the start, 1 follows a visible char, and 2 is whitespace seen. A
                    // single space goes only between visible chars, so "  a \n b " becomes "a b".
                    if (index == 2) {
                        cleaned.append(' ');
                    }

                    cleaned.append(c2);
                    index = 1;
                } else if (index != 0) {
                    index = 2;
                }
            }
        }

        // Returns null when no visible character remains.
        return (cleaned.length() > 0) ? cleaned.toString() : null;
    }
}
