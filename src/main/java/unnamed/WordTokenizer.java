/*
 * Splits lowercased text into tokens one at a time. Each call returns a WeightedWord holding the
 * token and two counts, letters and digit or currency characters, or null once the text is used
 * up. Letters are a-z, the listed accented Latin letters and most of the Cyrillic block.
 * Apostrophe variants become "'", and a number may hold '.' or ',' between two digits. The
 * no-argument constructor leaves text unset, so setText must be called before nextToken.
 */
package unnamed;

public final class WordTokenizer {
    
    private int pos;
    private int length;
    private String text;

    WordTokenizer() {
    }
    
    WordTokenizer(String text) {
    	setText(text);
    }
    
    public final void setText(String text) {
        // Lowercasing uses the default locale; pos goes back to 0, so the tokenizer can be reused.
        this.text = text.toLowerCase();
        length = this.text.length();
        pos = 0;
    }

    /**
     * Gathers characters until the first separator after some content. pos is not moved past that
     * separator, so the next call starts on it and skips it.
     */
    final WeightedWord nextToken() {
        LOOP:
        for (;;) {
            StringBuilder word = new StringBuilder();

            int lettercount = 0;
            int wordcount = 0;
            boolean apostroph = false;

            while (pos < length) {
                char c = text.charAt(pos);

                if (c >= 'a' && c <= 'z') { //97..122
                    word.append(c);
                    lettercount += 1;
                }
                //cyrillic 1024..1279
                else if (c >= 0x400 && c <= 0x4FF) {
                    // After lowercasing, the kept ranges are lowercase and historic letters.
                    // Characters in the Cyrillic block outside them are dropped without ending the
                    // token.
                    if ((c >= 0x430 && c <= 0x44F) || (c >= 0x450 && c <= 0x45F)) {
                        word.append(c);
                        lettercount += 1;
                    }
                    else if (c == '\u04C0' || c == '\u04CF') { // both palochka forms
                        // Storing one form makes either spelling give the same token.
                        word.append('\u04C0');
                        lettercount += 1;

                    }
                    else if ((c >= 0x460 && c <= 0x481) || (c >= 0x48A && c <= 0x4BF) || (c >= 0x4D0 && c <= 0x4FF)) {
                        word.append(c);
                        lettercount += 1;
                    }
                    else if (c >= 0x4C1 && c <= 0x4CE)
                    {
                        word.append(c);
                        lettercount += 1;
                    }
                }
                // accented latin letters
                else if ("äëïöüÿáćéíóúýàèìòùâĉêîôûăĕčďěãñõåċė\u00E6\u0339çøđþąęāēīß".indexOf(c) != -1) {
                    lettercount += 1;
                    word.append(c);
                }
                else if ("€$¢£¥".indexOf(c) != -1) {
                    wordcount += 1;
                    word.append(c);
                }
                else if ((c >= '0' && c <= '9')) {
                    word.append(c);
                    wordcount += 1;
                }
                else if (c == '\'' || c == '´' || c == '`' || c == '\u2019') {
                    // Apostrophes join the token but count neither as letters nor digits.
                    word.append('\'');
                    apostroph = true;
                }
                else if (wordcount > 0 && (c == '.' || c == ',') && pos < length - 1) { // decimal separator between digits
                    char before = text.charAt(pos - 1);
                    char after = text.charAt(pos+1);
                    if (before >= '0' && before <= '9' && after >= '0' && after <= '9') {
                        word.append(c);
                    }
                    else
                    	break;
                }
                else if (lettercount > 0 || wordcount > 0){
                	break;
                }
                else if (apostroph) {
                    word.setLength(0);
                    apostroph = false;
                    lettercount = 0;
                    wordcount = 0;
                }
                pos += 1;
            }
            // With an apostrophe present, apostrophes at the ends are trimmed, "l'" or "d'" at the
            // start and "'s" at the end are removed, and the ends are trimmed again. Each removal
            // takes one letter off the count. For example, "l'homme" gives "homme" and "john's"
            // gives "john". If nothing is left, scanning goes on from pos.
            if (lettercount > 0) {

                if (apostroph) {
                    while (word.charAt(0) == '\'') {
                        word.deleteCharAt(0);
                    }
                    int last = word.length() - 1;
                    while (word.charAt(last) == '\'') {
                        word.deleteCharAt(last);
                        last -= 1;
                    }

                    String result = word.toString();
                    if (result.startsWith("l\'") || result.startsWith("d\'")) {
                        word.delete(0, 2);
                        result = word.toString();
                        lettercount -= 1;
                    }
                    last = word.length() - 1;
                    if (result.endsWith("\'s")) {
                        word.delete(last - 1,  last + 1);
                        last -= 2;
                        lettercount -= 1;
                    }
                    while (last > 0 && word.charAt(0) == '\'') {
                        word.deleteCharAt(0);
                        last -= 1;
                    }
                    while (last >= 0 && word.charAt(last) == '\'') {
                        word.deleteCharAt(last);
                        last -= 1;
                    }
                    if (word.length() == 0) {
                        continue LOOP;
                    }
                }
                final String name = word.toString();
                word = null;
                return new WeightedWord(name, lettercount, wordcount);
            }
            else if (wordcount > 0)
            {
                final String name = word.toString();
                word = null;
                return new WeightedWord(name, 0, wordcount);
            }
            else {
                word = null;
                return null;
            }
        }
    }
}
