/*
 * Turns parsed HTML into a title, a meta description and one text string, leaving per-string
 * cleanup to subclasses through cleanText and trimResult. parse(EncodedText) picks a charset,
 * decodes the bytes and parses them, while extract parses a ready string. Both then walk the
 * parsed nodes in buildDescription, which fills title, description and result. Callers read the
 * results through getText and the package fields, so the values hold only until the next parse.
 */
package unnamed;

// Parses HTML documents to extract title, description, and clean body text with optional keyword collection
public abstract class HtmlTextExtractor
        extends HtmlParser {

    String title, description;
    /**
     * Null when no text was gathered.
     */
    private String result;
    /**
     * When set, the description, the keywords and the title are also added to the body text, in
     * document order.
     */
    private final boolean includeKeywords;

    // Set to true to stop as soon as the title has been read
    boolean done = false;

    // Decodes character entities in extracted text
    protected final EntityDecoder parser = new EntityDecoder();

    HtmlTextExtractor(boolean includeKeywords) {
        this.includeKeywords = includeKeywords;
    }

    // Returns the extracted body text after stripping tags and decoding entities
    @Override
    public final String getText() {
        return result;
    }

    protected abstract boolean trimResult();

    protected abstract String cleanText(String tokenContent);

    // Extracts plain text from an HTML string
    final String extract(String html) {
        parse(html);
        buildDescription();
        return result;
    }

    // Parses an EncodedText with charset detection and recoding
    public final boolean parse(EncodedText encoded) {
        // Earlier results are cleared first, so a failed decode never leaves the previous page's
        // title.
        result = description = title = null;
        if ((charset = encoded.charsetName) != null) {
            try {
                String htmlStr = null;
                try {
                    // If this throws, for example for an unknown charset name, useCharset may
                    // change charset before one more try. If charset ends up null, the bytes go to
                    // the fallback below.
                    htmlStr = new String(encoded.bytes, charset);
                } catch (Exception e) {
                    useCharset(charset);
                    if (charset != null) {
                        htmlStr = new String(encoded.bytes, charset);
                    }
                }

                if (htmlStr != null) {
                    parse(htmlStr);
                    buildDescription();
                    return true;
                }
            } catch (Exception e) {
                // Any failure in the second decode or in parsing drops the charset and falls back
                // to encoded.toString().
                charset = null;
            }
        }

        parse(encoded.toString());
        // If charset is set after this parse, the raw bytes are decoded again with it unless it is
        // ISO-8859-1 or US-ASCII. A failed or empty re-decode keeps the first parse and returns
        // false.
        if (charset != null) {
            if (!"ISO-8859-1".equals(charset) && !"US-ASCII".equals(charset)) {
                try {
                    String afterRecode;
                    if (!(afterRecode = new String(encoded.bytes, charset)).isEmpty()) {
                        parse(afterRecode);
                        buildDescription();
                        return true;
                    }
                } catch (Exception e) {
                }

                buildDescription();
                return false;
            }

            buildDescription();
            return true;
        }

        buildDescription();
        return true;
    }

    // Constructs the final text output from collected title, description, and body content
    private void buildDescription() {
        // The builder starts at about 20 characters per node.
        int capacity = nodes.length;
        StringBuilder content = new StringBuilder(capacity * 20);
        // 0: no title seen, 1: inside the title, 2: title read
        int titleEnd = 0;
        String previousAlt = null;
        // Stays true until an element with tag 5 or a closing tag 11 is seen. While it is true,
        // elements are checked only for meta tags and the title; afterwards, their alt and title
        // attributes feed the text.
        boolean isFirstNode = true;

        DocPart part;
        for (DocPart part2 : nodes) {
            switch ((part = part2).getKind()) {
                case 1: {
                    Element2 element = (Element2) part;
                    String meta;
                    if (!isFirstNode) {
                        String content2;
                        // An alt text on tag 15, or else a title attribute, is added and
                        // remembered. A text node that repeats it next is skipped once, so alt
                        // Logo followed by the text Logo gives Logo only once.
                        if (element.isTag(15) && (content2 = cleanText(element.getAttribute("alt"))) != null) {
                            previousAlt = content2;
                            content.append(previousAlt).append(' ');
                        } else if ((content2 = cleanText(element.getAttribute("title"))) != null) {
                            previousAlt = content2;
                            content.append(previousAlt).append(' ');
                        }
                    } else if (element.isTag(19)) {
                        if ((meta = element.getAttribute("name")) != null) {
                            // The description comes from content, or from value when content
                            // cleans to null.
                            if ("description".equals(meta)) {
                                description = cleanText(element.getAttribute("content"));
                                if (description == null) {
                                    description = cleanText(element.getAttribute("value"));
                                }

                                if ((description != null) && includeKeywords) {
                                    content.append(description).append(' ');
                                }

                            } else if (includeKeywords && "keywords".equals(meta)) {
                                meta = cleanText(element.getAttribute("content"));
                                if (meta == null) {
                                    meta = cleanText(element.getAttribute("value"));
                                }

                                if (meta != null) {
                                    content.append(meta).append(' ');
                                }
                            }
                        }
                    } else {
                        // Only the first element with tag 25 opens the title; later ones are
                        // ignored.
                        if ((titleEnd == 0) && element.isTag(25)) {
                            titleEnd = 1;
                        } else {
                            if (element.isTag(5)) {
                                isFirstNode = false;
                            }
                        }
                    }
                }
                break;

                case 2: {
                    if (isFirstNode) {
                        // A closing tag while the title is open ends it without any text.
                        if (titleEnd == 1) {
                            titleEnd = 2;
                        }

                        if (((HtmlTag) part).isTag(11)) {
                            isFirstNode = false;
                        }
                    }
                }
                break;

                case 3: {
                    String text = cleanText(part.toString());
                    // The first text after the title opens becomes the title, and it stays out of
                    // the body unless includeKeywords is set. With done set, result and
                    // description are cleared and the walk stops there.
                    if (titleEnd == 1) {
                        title = text;

                        titleEnd = 2;
                        if (done) {
                            result = description = null;
                            return;
                        }

                        if ((title != null) && includeKeywords) {
                            content.append(title).append(' ');
                        }
                    } else {
                        if (text != null) {
                            if (previousAlt != null) {
                                if (!text.equals(previousAlt)) {
                                    content.append(text).append(' ');
                                }
                                previousAlt = null;
                            } else {
                                content.append(text).append(' ');
                            }
                        }
                    }
                }

            }
        }

        // Empty output gives null. With trimResult, text that trims to nothing also gives null;
        // otherwise the text keeps the trailing space that each part adds.
        if (content.length() == 0) {
            result = null;
        } else if (trimResult()) {
            if ((result = content.toString().trim()).isEmpty()) {
                result = null;
            }
        } else {
            result = content.toString();
        }
    }

    @Override
    public String toString() {
        return null;
    }
}
