/*
 * Strips a string down to its ASCII letters and digits, keeping their original order.
 */
package unnamed;

public final class AlphanumericFilter extends FilterDocument {
    @Override
    public final StringBuilder filter(String input) {
        int length = input.length();
        char ch;
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The shared upper bound 'z' lets each of the three range tests check only one side.
            if ((ch = input.charAt(i)) <= 'z' && (ch >= 'a' || ch >= 'A' && ch <= 'Z' || ch <= '9' && ch >= '0')) {
                stringBuilder.append(ch);
            }
        }
        return stringBuilder;
    }
}
