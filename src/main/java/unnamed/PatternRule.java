package unnamed;

/**
 * The base class of the patterns used in filter rules.
 */
public abstract class PatternRule {
    /**
     * Set when the pattern is covered by another pattern of the same list.
     */
    boolean redundant = false;

    /**
     * Appends the text form of the pattern.
     *
     * @param diff the destination buffer
     */
    public abstract void appendTo(StringBuilder diff);

    /**
     * Compares a value with the string to be checked according to the mode:
     * 1 matches anything, 0 equal, 2 ends with, 4 starts with, 6 contains.
     *
     * @param mask  the comparison mode
     * @param value the pattern part
     * @param input the string to check, may be <code>null</code>
     * @return <code>true</code> if the input matches
     */
    protected static boolean matchByOperator(int mask, String value, String input) {
        // Mode 1 is checked before null, so it alone accepts a null input.
        if (mask == 1) {
            return true;
        }
        if (input == null) {
            return false;
        }
        // The modes act as bits: 2 is ends-with, 4 is starts-with, and 6 is contains, so "ab" with
        // 6 matches "xaby". Any other mode never matches.
        switch (mask) {
            case 0:
                return input.equals(value);
            case 2:
                return input.endsWith(value);
            case 4:
                return input.startsWith(value);
            case 6:
                return input.contains(value);
        }
        return false;
    }

    /**
     * Returns the text form built by {@link #appendTo(StringBuilder)}.
     *
     * @return a new string
     */
    @Override
    public String toString() {
        StringBuilder sign = new StringBuilder();
        appendTo(sign);
        return sign.toString();
    }
}
