package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Extracts links, includes, stylesheets and document metadata from HTML
 * content.
 *
 * <p>This class inherits from HtmlParser to retrieve the HTML tag list.
 *
 */
public class HtmlLinkCollector extends HtmlParser
{
    public Url url;
    public EncodedText response;
    /**
     * Set by collectLinks and possibly replaced by a base tag; relative references resolve against
     * it.
     */
    public URL baseUrl = null;
    public WebAssistantSettings settings;
    public ArrayList links = new ArrayList();
    public ArrayList includes = new ArrayList();
    public ArrayList stylesheets = new ArrayList();
    public ArrayList embeds = new ArrayList();
    /**
     * Only the first hashCount entries are valid; findTargets(EncodedText) sets both, and isNewHash
     * compares against them.
     */
    public int[] hashes;
    public int hashCount;

    private final Transfer transfer;
    private final AppConfig config = AppConfig.INSTANCE;
    private String title;
    private boolean flag = false;
    /**
     * Created anew by each collectLinks call; collectCssUrls and addLink rely on it being set.
     */
    private HashSet seen;
    private HtmlEntities entities = new HtmlEntities();
    private String prefix; // prefix of blocked-link warnings
    /** Ids of the tags that take an end tag, ascending (dumpTags). */
    static final int[] BLOCK_TAG_IDS = EndTag.BLOCK_TAG_IDS;


    /**
     * Constructs a {@code HtmlLinkCollector} with the specified transfer context.
     * @param transfer transfer context
     */
    public HtmlLinkCollector(Transfer transfer)
    {
        // prefix is built only with a transfer, and addLink reads it only in that case.
        this.transfer = transfer;
        if (transfer != null) {
            this.prefix = transfer.newLogLine(100).append(
                Messages.getString(1062)).toString();
        }
    }

    /**
     * Resets per-document state and parses the response. The url and settings stored here are read
     * later by collectLinks and createProcessor.
     */
    public final boolean parse(EncodedText response, Url url,
        WebAssistantSettings settings)
    {
        this.response = response;
        this.url = url;
        this.settings = settings;
        this.title = null;
        this.flag = false;

        links.clear();
        embeds.clear();
        includes.clear();
        stylesheets.clear();

        try {
            return tryCharsets();
        }
        catch (Exception e) {
            // reset the document nodes
            super.nodes = EMPTY_NODES;
            throw e;
        }
    }

    /**
     * Decodes and parses the response, trying the response's own charset first, then a charset
     * found while parsing, then storing ISO-8859-1. Returns true when the bytes were parsed and
     * the charset used is stored in the response. Returns false when a declared charset fails or
     * the sniffer recognizes another format. Exceptions from the default-charset parse are not
     * caught here.
     */
    protected final boolean tryCharsets()
    {
        setCharset(response.charsetName);

        if (charset != null) {
            String value;
            if ((value = TextUtils.decodeStrict(response.bytes, charset)) != null)
            {
                // A parse failure falls through to the reset below.
                try {parse(value);
                    response.setCharsetName(charset);
                    return true;
                } catch (Exception ex) {} // do nothing
            }
            // Strict decoding or parsing failed, so this charset is dropped and the document's own
            // declaration gets its turn.
            charset = null;
            response.setCharsetName(null);
        }

        // try the charset defined in the HTML document
        String str = response.toString(); // default charset
        parse(str); // create document in memory

        // charset is null before this parse, so a value here was found while parsing the document
        // itself.
        if (charset != null) {
            // For these two charsets the text already parsed is kept without a second decode.
            if ("ISO-8859-1".equals(charset) || "US-ASCII".equals(charset)) {
                response.setCharsetName(charset);
                return true; // correct charset
            }
            // re-parse the document with the declared charset
            String value;
            // A declared charset that fails strict decoding or re-parsing makes the result false.
            if ((value = TextUtils.decodeStrict(response.bytes, charset)) != null)
            {
                try {parse(value);
                    response.setCharsetName(charset);
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            }
            return false;
        }

        try {
            // detect other formats using the local content sniffer
            if (ContentTypeSniffer.detectContentType(str.toLowerCase()) != null)
                return false;
            // no other format detected, so assume Latin-1
            response.setCharsetName("ISO-8859-1"); //$NON-NLS-1$
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Scans the attributes values for URLs defined using the CSS 'url()'
     * function.  In order not to mistake other text for a URL, it only
     * accepts 'url' that follows a property (':') or at-rule ('@') marker.
     */
    private void collectCssUrls(String code)
    {
        char ch1, ch2;
        int scriptSize = code.length(), pos = 0, limit, marker;

        while ((pos = code.indexOf("url", pos)) != -1)
        {
            marker = pos;
            ch1 = ' ';
            // Walks back to the nearest delimiter. Only ':' or '@' makes this a url() reference:
            // "background: url(x.png)" stops at ':', "@import url(a.css)" at '@', while "x;url(y)"
            // is ignored. marker keeps the delimiter's index for the "@import" test below.
            while (marker > 0) {
                if ((ch1 = code.charAt(--marker)) == ':' || ch1 == '@'
                    || ch1 == ';' || ch1 == '{' || ch1 == '}' || ch1 == '(' || ch1 == ')')
                {
                    break;
                }
            }
            pos += 3; // length of "url"

            if (ch1 == ':' || ch1 == '@') {
                limit = pos;
                ch1 = ' ';

                // find the first letter after a space
                while (limit < scriptSize && (ch1 = code.charAt(limit++)) <= ' ');

                if (ch1 == '(') {
                    pos = limit;
                    ch1 = ' ';

                    // find the start of the argument
                    while (pos < scriptSize && (ch1 = code.charAt(pos)) <= ' ') {
                        ++pos;
                    }
                    // A quoted argument ends at the same quote, an unquoted one at ')'.
                    if (ch1 == '"' || ch1 == '\'') {
                        ++pos;
                        ch2 = ch1;
                    }
                    else {
                        ch2 = ')';
                    }
                    limit = pos;
                    while (limit < scriptSize && code.charAt(limit++) != ch2);

                    String location;
                    try {
                        // data: URIs are skipped; other references must resolve to http, https or
                        // ftp and not be blocked.
                        if (!(location = code.substring(pos, limit - 1).trim()).startsWith("data:")) { //$NON-NLS-1$
                            URL include = new URL(baseUrl, location);
                            String protocol = include.getProtocol();
                            ContentProcessor include2;
                            if (("http".equals(protocol) //$NON-NLS-1$
                                    || "ftp".equals(protocol) //$NON-NLS-1$
                                    || "https".equals(protocol)) //$NON-NLS-1$
                                    && !(include2 = createProcessor(include.toString())).isBlocked())
                            {
                                include2.process();
                                include2.resolve();

                                if (!seen.contains(include2.key)) {
                                    seen.add(include2.key);

                                    // Only a reference right after "@import" is a stylesheet; in
                                    // "@font-face{src: url(f.woff)}" the walk stops at ':', so it
                                    // becomes an include.
                                    if (code.substring(marker).startsWith("@import")) { //$NON-NLS-1$
                                        this.stylesheets.add(include2);
                                    } else {
                                        this.includes.add(include2);
                                    }
                                }
                            }
                        }
                        // Jumps past the whole argument, data: URIs included, so a "url" inside it
                        // is not scanned again. After an exception pos stays just after "url", and
                        // the search resumes inside the argument.
                        pos = limit;
                    }
                    catch (Exception ex) {/* do nothing */}
                }
            }

            if (pos >= scriptSize) {
                break; // done scanning
            }
        }
    }

    /**
     * Scans the document.  If it's a valid HTML file, creates a representation
     * of the HTML object structure in main memory and records the hash codes
     * of its text nodes.
     * @param response encoded response (in)
     * @return {@code true} if it's an HTML document
     */
    public boolean findTargets(EncodedText response)
    {
        this.response = response;
        try {
            if (tryCharsets()) {
                // Room for nodes.length / 2 + 1 hashes, e.g. 4 slots for 7 parts. More non-blank
                // text parts than that throw here, and the catch below then clears the hashes and
                // returns false.
                int hashList[] = new int[super.nodes.length / 2 + 1],
                    p = 0, hash;

                for (DocPart node: super.nodes) {
                    if (node instanceof TextNode)
                        if ((hash = hashOf(node.toString())) != 0)
                            hashList[p++] = hash;
                }
                // hashes and hashCount are replaced together; only non-blank text parts are
                // recorded.
                hashes = hashList;
                hashCount = p;
                return true;
            }
        }
        catch (Exception ex) {}// do nothing

        hashes = null;
        hashCount = 0;
        return false;
    }

    /**
     * Returns the hash code of the non-blank characters of the decoded text,
     * taken in reverse order; returns 0 if there are none.
     */
    protected final int hashOf(String input)
    {
        String text = entities.decodeEntities(input);
        int p = text.length();
        StringBuilder buffer = new StringBuilder(p);
        char ch;

        // Whitespace and control characters are dropped, so " a b " and "ab" both hash as "ba" and
        // reflowed text matches. A non-blank text whose hash is 0 counts as blank.
        while (p-- > 0) {
            if ((ch = text.charAt(p)) > ' ') {
                buffer.append(ch);
            }
        }
        if (buffer.length() > 0)
        {
            return buffer.toString().hashCode();
        }
        return 0;
    }

    /**
     * True only for non-blank text whose hash is not among the first hashCount recorded hashes.
     * With hashCount 0 the array is never read, so after a failed scan every non-blank text counts
     * as new.
     */
    private boolean isNewHash(String content)
    {
        int p, checksum;
        if ((checksum = hashOf(content)) == 0) {
            return false;
        }
        for (p = hashCount; p-- > 0;) {
            if (hashes[p] == checksum) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts hyperlink URLs, includes, stylesheets and embedded resources
     * from the parsed document.
     */
    public final void collectLinks()
    {
        boolean javaScript = this.flag;

        // Duplicates are tracked by processor key across all four lists, afresh for each call.
        seen = new HashSet();
        // Relative references resolve against the page URL without its query. If that URL is
        // illegal, nothing is collected.
        try {baseUrl = new URL(url.getUrlWithoutQuery());}
        catch (Exception ex) {return;} // illegal URL

        for (DocPart node: super.nodes) {
            try {
    	        switch (node.getKind()) {

                    case 5: {
                        // Script parts of a kind other than 22 are scanned as CSS.
                        if (((ScriptNode) node).kind != 22) {
                            collectCssUrls(node.toString());
                            continue; // not JavaScript
                        }
                        // This raw JavaScript code may contain 'location.href' and
                        // '.src' assignments; these URLs are collected but not rewritten.
                        String script = node.toString();
                        int hrefPos, srcPos, classId, urlEnd,
                            scriptPos = 0,
                            scriptSize = script.length();
                        char ch1, ch2;
                        // Collects only statements like location.href = "x.html"; (to links) or
                        // img.src = 'a.png'; (to includes): an '=', then a quoted string, then
                        // ';'. Whichever pattern comes first is handled next; 13 and 4 are the
                        // lengths of "location.href" and ".src". A continue still advances, since
                        // scriptPos is already past the match.
                        do {
                            hrefPos = script.indexOf("location.href", scriptPos); // anchor
                            srcPos = script.indexOf(".src", scriptPos); // img, video etc.
                            if (hrefPos != -1 && srcPos != -1) {
                                if (hrefPos < srcPos) { // anchor
                                    classId = 0;
                                    scriptPos = hrefPos + 13;
                                }
                                else {
                                    classId = 1; // included
                                    scriptPos = srcPos + 4;
                                }
                            }
                            else if (hrefPos != -1) { // anchor
                                classId = 0;
                                scriptPos = hrefPos + 13;
                            }
                            else if (srcPos != -1) {
                                classId = 1; // included
                                scriptPos = srcPos + 4;
                            }
                            else {
                                break; // not a reference to another document
                            }

                            // find '=' (follows a space, if at all)
                            ch1 = ' ';
                            while (scriptPos < scriptSize && (ch1 = script.charAt(scriptPos++)) <= ' ');
                            if (ch1 != '=') continue;

                            // find the start of the argument
                            ch2 = ' ';
                            while (scriptPos < scriptSize && (ch2 = script.charAt(scriptPos++)) <= ' ');

                            if (ch2 != '"' && ch2 != '\'') {
                                continue; // not a reference to another document
                            }

                            // find the end of the argument
                            urlEnd = scriptPos;
                            while (urlEnd < scriptSize && script.charAt(urlEnd++) != ch2);

                            // ensure the statement contains only this argument
                            int next = urlEnd;
                            while (next < scriptSize && (ch1 = script.charAt(next++)) <= ' ');
                            // Rejects anything after the closing quote other than ';', e.g. "a" +
                            // b;.
                            if (ch1 != ';') {
                                continue;
                            }

                            try {
                                URL include = new URL(baseUrl, script.substring(scriptPos, urlEnd - 1));
                                String protocol = include.getProtocol();
                                ContentProcessor include2;
                                if (("https".equals(protocol) //$NON-NLS-1$
                                        || "http".equals(protocol) //$NON-NLS-1$
                                        || "ftp".equals(protocol)) //$NON-NLS-1$
                                        && !(include2 = createProcessor(include.toString())).isBlocked())
                                {
                                    include2.process();
                                    include2.resolve();

                                    if (!seen.contains(include2.key)) {
                                        seen.add(include2.key);

                                        if (classId == 0) {
                                            this.links.add(include2);
                                        }
                                        else {
                                            this.includes.add(include2);
                                        }
                                    }
                                }
                                // Only a fully processed statement moves past the ';'. After an
                                // exception the scan resumes just after the opening quote.
                                scriptPos = next;
                            } catch (Exception ex) {} // do nothing
                        } while (scriptPos < scriptSize);
                        break;
                    }
                    case 1: {
                        Element2 elem = (Element2) (node);

                        String code;
                        // Inline styles are scanned for every element, including unknown tags
                        // skipped below.
                        if ((code = elem.getAttribute("style")) != null) //$NON-NLS-1$
                        {
                            collectCssUrls(code);
                        }
                        int tagId;
                        if ((tagId = elem.tagId) == -1) {
                            continue; // skip unknown tag
                        }

                        if (4 == tagId) {
                            if ((code = elem.getAttribute("href")) != null) { //$NON-NLS-1$
                                try {
                                    // Later relative URLs resolve against the new base, which may
                                    // itself be relative to the previous one. References before
                                    // this tag keep the old base, and a malformed href keeps the
                                    // previous base.
                                    baseUrl = new URL(baseUrl, code); // override the default base URL
                                }
                                catch (Exception ex) { /* malformed URL */ }
                            }
                        }
                        else if (2 == tagId || 3 == tagId) {
                            this.addLink(elem, "href", 0); //$NON-NLS-1$
                        }
                        else if (10 == tagId || 14 == tagId || 17 == tagId)
                        {
                            this.addLink(elem, "src", 3); //$NON-NLS-1$
                        }
                        else if (15 == tagId || 22 == tagId || 16 == tagId)
                        {
                            this.addLink(elem, "src", 1); //$NON-NLS-1$
                        }
                        else if (18 == tagId) {
                            // The icon check comes first, so an icon link stays an include even if
                            // its type mentions CSS. The type test also catches type="text/css"
                            // without rel="stylesheet".
                            if (elem.attrEquals("rel", "shortcut icon")
                                    || elem.attrEquals("rel", "icon")
                                    || elem.attrEquals("rel", "apple-touch-icon"))
                            {
                                this.addLink(elem, "href", 1); //$NON-NLS-1$
                            }
                            else if (elem.attrEquals("rel", "stylesheet")
                                || ((code = elem.getAttribute("type")) != null && code.toLowerCase().contains("css")))
                            {
                                this.addLink(elem, "href", 2); //$NON-NLS-1$
                            }
                            else if (elem.attrEquals("rel", "canonical")) {
                                this.addLink(elem, "href", 0); //$NON-NLS-1$
                            }
                            else if (elem.attrEquals("rel", "alternate")) {
                                this.addLink(elem, "href", 0); //$NON-NLS-1$
                            }
                            else if (elem.attrEquals("rel", "amphtml")) {
                                this.addLink(elem, "href", 0); //$NON-NLS-1$
                            }
                            else if (elem.attrEquals("rel", "publisher")) {
                                // nothing to collect
                            }
                        }
                        else if (19 == tagId)
                        {
                            // Detect "refresh" resources, whether or not there is a delay
                            try {
                                if ("refresh".equalsIgnoreCase((elem).getAttribute("http-equiv"))
                                    && (code = (elem).getAttribute("content")) != null)
                                {
                                    // Expects content like "5; url=next.html": ';' is at 1 and '='
                                    // is searched from index 5, found at 6. The text between must
                                    // trim to "url", and everything after '=' is the target.
                                    int classId = code.indexOf(';');
                                    if (classId != -1 && (classId = code.indexOf('=', classId + 4)) != -1) {
                                        if ("url".equalsIgnoreCase(code.substring(code.indexOf(';') + 1, classId).trim())) {
                                            URL include = new URL(baseUrl, code.substring(classId + 1));
                                            String protocol = include.getProtocol();
                                            if (!"http".equals(protocol) //$NON-NLS-1$
                                                    && !"ftp".equals(protocol) //$NON-NLS-1$
                                                    && !"https".equals(protocol)) //$NON-NLS-1$
                                                continue; // socket-based URL or illegal resource

                                            ContentProcessor include2 = createProcessor(include.toString());
                                            if (include2.isBlocked())
                                                continue;
                                            include2.process();
                                            include2.resolve();

                                            if (seen.contains(include2.key)) {
                                                continue;
                                            }
                                            seen.add(include2.key);
                                            this.links.add(include2);
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) {/* do nothing */}
                        }
                        else if (8 == tagId) {
                            this.addLink(elem, "href", 0); //$NON-NLS-1$
                            this.addLink(elem, "src", 1); //$NON-NLS-1$
                        }
                        break;
                    } // end case tag
                } // end switch
            } catch (Exception e) {
                // A failure on one part skips only that part.
                continue;
            }
        } // end for
    }

    /**
     * Resolves the attribute and adds it to links (0), includes (1), stylesheets (2) or embeds
     * (3). Empty values, schemes other than http, https and ftp, and already-seen keys add
     * nothing.
     */
    private void addLink(Element2 elem, String attrName, int classId)
    {
        String value;
        if ((value = (elem).getAttribute(attrName)) == null
                || (value = value.trim()).isEmpty()
                || (classId == 1 && (value.startsWith("data:image/gif;base64,")))) { //$NON-NLS-1$
            return; // no value, or an inline GIF image
        }
        try {
            URL href = new URL(baseUrl, value);
            String protocol = href.getProtocol();

            if (!"http".equals(protocol) //$NON-NLS-1$
                    && !"ftp".equals(protocol) //$NON-NLS-1$
                    && !"https".equals(protocol)) //$NON-NLS-1$
            {
                return; // socket-based URL or illegal resource
            }
            ContentProcessor include2 = createProcessor(href.toString());
            // Blocked references are marked on the element and never added. A warning is written
            // only in strict mode and only with a transfer, the one case in which prefix was
            // built.
            if (include2.isBlocked())
            {
                (elem).markBlocked(attrName);
                // blocked links are only logged when the option is set
                if (!this.config.strictMode) {
                    return;  // simply don't follow
                }
                try {
                    if (this.transfer != null) {
                        StringBuilder buffer;
                        (buffer= new StringBuilder(250)).append(prefix);
                        buffer.append(include2.url);
                        buffer.append(" > ").append(include2.label); //$NON-NLS-1$

                        // Falls back to the application log and keeps it on the transfer for later
                        // warnings.
                        if (this.transfer.log == null) {
                            this.transfer.log = AppHolder.app;
                        }
                        this.transfer.log.showWarning(buffer.append('\n').toString());
                    }
                }
                catch (Exception ex) {/* do nothing */}
                return;
            }

            include2.process();
            include2.checkCache();

            if (seen.contains(include2.key))
            {
                // A repeated anchor is not listed again, but its element still gets the
                // highlighted flag, so every copy is styled alike.
                if (classId == 0) {
                    (elem).highlighted = include2.cached;
                }
                return;
            }
            seen.add(include2.key);
                
            switch (classId) {
                case 0:
                    links.add(include2);
                    (elem).highlighted = include2.cached;
                    break;
                case 1:
                    includes.add(include2);
                    break;
                case 2:
                    stylesheets.add(include2);
                    break;
                case 3:
                    embeds.add(include2);
                    break;
            }
        } catch (Exception ex) {} // do nothing
    }


    /**
     * Entity-decodes the URL and replaces every character up to ' ', tabs and newlines included,
     * by "%20": "a b&amp;c" becomes "a%20b&c". Needs settings from parse(response, url, settings).
     * The processor is loaded before return, so callers can check isBlocked at once.
     */
    protected final ContentProcessor createProcessor(String urlStr) {
        String text = entities.decodeEntities(urlStr);
        int length = text.length();
        // Ten spare characters cover five replaced characters before the builder grows.
        StringBuilder buffer = new StringBuilder(length + 10);
        char ch;
        int p;

        for (p = 0; p < length; p++) {
            if ((ch = text.charAt(p)) <= ' ') {
                buffer.append("%20");
            } else {
                buffer.append(ch);
            }
        }
        ContentProcessor handler =
            new ContentProcessor(
                    new Url(buffer.toString()),
                    settings.directories,
                    settings.ruleArray,
                    settings.ruleListArray,
                    settings.ruleMode,
                    settings.ruleSets);

        handler.process();
        return handler;
    }

    /**
     * Returns the document title; returns an empty string if no title is found
     */
    public final String getTitle()
    {
        if (this.title == null) {
            // Set before scanning so a document without a title is not scanned again; only the
            // first 200 parts are looked at.
            this.title = ""; // avoid re-scanning
            int cutOff;
            // only look at the start of the document
            if ((cutOff = super.nodes.length) > 200) {
                cutOff = 200;
            }
            for (int p = 0; p < cutOff; p++) {
                DocPart node;
                if ((node = super.nodes[p]) instanceof Element2) {
                    if (((HtmlTag) node).matchesTagId(25)) {
                        if (p + 1 < super.nodes.length) {
                            readTitleAt(p + 1);
                        }
                        break;
                    }
                }
            }
        }
        return this.title;
    }

    /**
     * Reads a document title from the specified document part.
     * @param p index of document part
     */
    protected final void readTitleAt(int p)
    {
        // p must be a valid index; the highlight methods check p + 1 < size first. The title is
        // the raw text of that part, or empty if it is not text.
        DocPart node =  super.nodes[p];

        this.title = node instanceof TextNode
                ? node.toString()
                : ""; //$NON-NLS-1$ // explicitly no title defined
    }

    /**
     * Returns a cleanup string after HTML entity (inline char) decoding
     * and whitespace normalization.
     * @param val - intermediate string with entities to be replaced
     */
    protected final String normalizeText(String val) {
        String text = entities.decodeEntities(val);
        int length = text.length();
        StringBuilder buffer = new StringBuilder(length);
        char ch;
        int p, state = 0;

        // Soft hyphens vanish, and runs of whitespace, control characters and no-break spaces
        // become one space between words, none at either end: "  a \n b " gives "a b". state is 0
        // before the first word, 1 inside a word, 2 after whitespace following a word.
        for (p = 0; p < length; p++)
        {
            if ((ch = text.charAt(p)) == '\u00AD') {
                continue; // skip 'soft hyphen'
            }
            if (ch <= ' ' || ch == '\u00A0') {
                if (state > 0) {
                    state = 2; // don't insert space at start of word
                }
            }
            else {
                if (state == 2) buffer.append(' ');
                buffer.append(ch);
                state = 1; // word found
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the HTML text of the parsed document and stores it in the response.
     */
    @Override
    public final String getHtml()
    {
        String html = super.getHtml();
        // Also replaces the response text with the serialized document.
        response.setText(html);
        return html;
    }

    /**
     * Rewrites the HTML tag sequence, wrapping text that has not been seen
     * before in a highlighting span.
     * @param filterIndex -- index of the filter style
     */
    final void highlightSpans(int filterIndex)
    {
        boolean headerFound = false;
        int title = 0; // 0: no title yet, 1: title tag found, 2: title read
        Element2 elem;
        int capacity;
        DocPart node;

        // Runs before serialization so the filter style is part of the output.
        applyFilterStyle(filterIndex);

        StringBuilder buffer = new StringBuilder(
            (capacity = sourceLength) + capacity / 2); // expand some more
        for (int size = super.nodes.length,
            p1 = 0; p1 < size; p1++)
        {
            switch ((node = super.nodes[p1]).getKind()) {
                case 1:
                    elem = (Element2) node;
                    // Only the first title tag counts. title stays 1 until the next text part,
                    // which is then written plain and never highlighted.
                    if (title == 0 && elem.matchesTagId(25)) {
                        title = 1;
                        if (p1 + 1 < size) {
                            readTitleAt(p1 + 1);
                        }
                    }
                    else if (headerFound == false
                        && elem.matchesTagId(24))
                    {
                        headerFound = true; // text inside is not highlighted
                    }
                    elem.appendPlain(buffer);
                    continue;

                case 2:
                    // Only a matching end tag ends the unhighlighted region; it does not nest.
                    if (headerFound == true
                        && ((HtmlTag) node).matchesTagId(24))
                    {
                        headerFound = false;
                    }
                    node.appendPlain(buffer);
                    continue;

                case 3:
                    if (title == 1) {
                        title = 2; // get only the first line of text
                        break;
                    }
                    String text = node.toString();
                    if (!headerFound && this.isNewHash(text)) {
                        // htmlHeader is closed with a literal "</span>", so it has to open exactly
                        // one span for the markup to balance.
                        buffer.append(settings.htmlHeader).append(text).append("</span>"); //$NON-NLS-1$
                        continue;
                    }
                    buffer.append(text);
                    continue;

                default:
                    break;
            }
            node.appendPlain(buffer);
        }
        this.response.setText(buffer.toString());
    }

    /**
     * Rewrites the tag sequence, applying the visited style to each
     * highlighted element
     * @param filterIndex -- index of the filter style
     */
    final void applyVisitedStyle(int filterIndex)
    {
        applyFilterStyle(filterIndex);

        int capacity;
        StringBuilder buffer = new StringBuilder(
            (capacity = sourceLength) + capacity / 2); // expand some more
        // With title null, the first title tag reached sets it again; highlighted elements are not
        // checked for it.
        this.title = null; // allow for a possibly improved document title

        Element2 elem;
        DocPart node;
        for (int size = super.nodes.length,
            p = 0; p < size; p++)
        {
            if ((node = super.nodes[p]) instanceof Element2) {
                if ((elem = (Element2) node).highlighted) {
                    appendStyle(elem, settings.visitedStyle);
                }
                else if (this.title == null) {
                    if (elem.matchesTagId(25)) {
                        if (p + 1 < size) {
                            readTitleAt(p + 1);
                        }
                    }
                }
            }
            node.appendPlain(buffer);
        }
        response.setText(buffer.toString());
    }

    /**
     * Rewrites the tag structure, highlights visited elements and text
     * that has not been seen before
     * @param listIndex -- index of the filter style
     */
    final void highlightAll(int listIndex)
    {
        int capacity;
        StringBuilder buffer = new StringBuilder(
                        (capacity = sourceLength) + capacity / 2); // expand some more

        Element2 elem;
        boolean headerFound = false;
        int title = 0; // 0: no title yet, 1: title tag found, 2: title read
        String text;
        DocPart node;

        applyFilterStyle(listIndex);

        for (int size = super.nodes.length,
            p = 0; p < size; p++)
        {
            switch ((node = super.nodes[p]).getKind()) {
                case 1:
                    elem = (Element2) node;
                    // A highlighted element gets the visited style and is not checked as a title
                    // or as tag 24.
                    if (elem.highlighted)
                        appendStyle(elem, settings.visitedStyle);
                    else if (title == 0 && elem.matchesTagId(25)) {
                        title = 1;
                        if (p + 1 < size) {
                            readTitleAt(p + 1);
                        }
                    }
                    else if (headerFound == false
                        && elem.matchesTagId(24))
                    {
                        headerFound = true; // text inside is not highlighted
                    }
                    elem.appendPlain(buffer);
                    continue;

                case 2:
                    if (headerFound == true
                        && ((HtmlTag) node).matchesTagId(24))
                    {
                        headerFound = false;
                    }
                    node.appendPlain(buffer);
                    continue;

                case 3:
                    text = ((TextNode) node).toString();
                    if (title == 1) {
                        title = 2; // get only the first line of text
                        buffer.append(text);
                    }
                    else if (!headerFound && this.isNewHash(text)) {
                        buffer.append(settings.htmlHeader).append(text).append("</span>"); //$NON-NLS-1$
                    }
                    else {
                        buffer.append(text);
                    }
                    continue;

                default:
                    break;
            }
            node.appendPlain(buffer);
        }
        this.response.setText(buffer.toString());
    }

    /**
     * Highlights visited links and the words of the given list
     * @param highlightSeen - highlight visited anchors
     * @param wordList - an array of words to highlight
     * @param styleIndex -- index of the filter style
     */
    final void highlightWords(boolean highlightSeen, String wordList[], int styleIndex)
    {
        applyFilterStyle(styleIndex);

        int capacity;
        StringBuilder buffer;
        buffer = new StringBuilder(
            (capacity = sourceLength) + capacity / 2); // expand some more

        // opening tag of a highlighted word
        String startTag = new StringBuilder(25).append(
                "<b style='") //$NON-NLS-1$
                    .append(AppConfig.INSTANCE.matchStyle)
                    .append("'>").toString();
        int spanLength = startTag.length();

        this.title = null; // allow for a possibly improved document title

        int title = 0; // 0: no title yet, 1: title tag found, 2: title read
        boolean scriptTag = false;
        Element2 elem;
        DocPart node;
        for (int size = super.nodes.length,
                p = 0; p < size; p++)
        {
            switch ((node = super.nodes[p]).getKind()) {
                case 1:
                    elem = (Element2) node;
                    if (highlightSeen && elem.highlighted) {
                        appendStyle(elem, settings.visitedStyle);
                    }
                    else if (elem.matchesTagId(24))
                    {
                        scriptTag = true;
                    }
                    else if (title == 0 && elem.matchesTagId(25)) {
                        title = 1;
                        if (p + 1 < size) {
                            readTitleAt(p + 1);
                        }
                    }
                    elem.appendPlain(buffer);
                    continue;

                case 2:
                    if (((HtmlTag) node).matchesTagId(24)) {
                        scriptTag = false;
                    }
                    node.appendPlain(buffer);
                    continue;

                case 3: {
                    if (title == 1) {
                        title = 2; // get only the first line of text
                        break;
                    }
                    String text = node.toString();
                    if (scriptTag) {
                        buffer.append(text);
                        continue;
                    }
                    // Words are matched against this lowercase copy.
                    String lowerText = text.toLowerCase();
                    int span[];
                    if ((span = findNextWord(
                        wordList, lowerText, 0)) == null)
                    {
                        buffer.append(text);
                        continue;
                    }
                    int offset = 0;
                    StringBuilder marked = new StringBuilder(text);

                    do {
                        // Positions come from lowerText but are applied to text, so they line up
                        // only while lowercasing keeps the length. offset counts the characters
                        // already inserted: for "a cat" and the word "cat", span is {2, 5},
                        // startTag goes in at 2 and "</b>" at 5 plus the startTag length.
                        marked.insert(offset + span[0], startTag);
                        offset += spanLength;
                        marked.insert(offset + span[1], "</b>");
                        offset += 4;

                    } while ((span = findNextWord(
                        wordList, lowerText, span[1])) != null);

                    buffer.append(marked);
                    continue;
                }

                default:
                    break;
            }
            node.appendPlain(buffer);
        }
        response.setText(buffer.toString());
    }


    /**
     * Returns {start, end} of the earliest match of any word at or after index, or null. Words
     * must be lowercase and non-empty; an empty word matches at index itself, so the caller's loop
     * would never advance. On a tie the word with the highest list index wins, e.g. {"ab", "abc"}
     * in "xabc" gives {1, 4}.
     */
    private static int[] findNextWord(String wordList[], String text, int index)
    {
        int s = -1, val, score = text.length(), s1;

        for (int p = wordList.length; p-- > 0;) {
            if ((val = text.indexOf(wordList[p], index)) >= 0) {
                if (val < score) {
                    s = p;
                    score = val;
                }
            }
        }
        if (s != -1) {
            s1 = score + wordList[s].length();
            return new int[] {score, s1};
        }
        return null;
    }

    /**
     * Writes a listing of the collected links and of the document's tag
     * structure into the response.
     */
    public final void dumpTags()
    {
        if (super.nodes == null) {
            this.response.setText("empty HTML page"); //$NON-NLS-1$
            return;
        }
        int capacity = sourceLength;
        StringBuilder buffer = new StringBuilder(capacity);

    	if (!this.links.isEmpty())
        {
        	buffer.append("<h3>Links</h3><pre>"); //$NON-NLS-1$
        	appendLinks(buffer, this.links);
        	buffer.append("</pre>"); //$NON-NLS-1$
        }
    	if (!this.embeds.isEmpty())
        {
            // Embeds appear under this heading; stylesheets come before includes in the next
            // section.
            buffer.append("<h3>Links and Includes</h3><pre>"); //$NON-NLS-1$
            appendLinks(buffer, this.embeds);
            buffer.append("</pre>"); //$NON-NLS-1$
        }
    	if (!this.includes.isEmpty() || !this.stylesheets.isEmpty())
        {
            buffer.append("<h3>Includes</h3><pre>"); //$NON-NLS-1$
            if (!this.stylesheets.isEmpty())
            {
            	appendLinks(buffer, this.stylesheets);
            }
            if (!this.includes.isEmpty())
            {
            	appendLinks(buffer, this.includes);
            }
            buffer.append("</pre>"); //$NON-NLS-1$
        }
        buffer.append("<h3>Tags</h3><pre><p>"); //$NON-NLS-1$

        DocPart node;
        Element2 elem1 = new Element2(""); //$NON-NLS-1$
        String text, text1;
        EndTag endTag;
        Element2 elem2;
        boolean skip;
        // elem1 is the innermost open element whose tagLabel prefixes each listed line; it starts
        // at this empty root.
        elem1.link(null); // root element without a parent

        for (int scriptSize = super.nodes.length,
                p = 0; p < scriptSize; p++)
        {
            switch ((node = super.nodes[p]).getKind()) {
                case 1:
                    elem2 = (Element2) node;
                    elem2.link(elem1);

                    // For a block tag, another start tag of the same id before a matching end tag,
                    // or no end tag at all, marks the element unclosed, so it never becomes the
                    // current element.
                    if (elem2.tagId != -1 && !elem2.unclosed)
                    for (int offset = BLOCK_TAG_IDS.length, id, tagId; offset-- > 0;)
                    {
                        if ((id = BLOCK_TAG_IDS[offset]) <= (tagId = elem2.tagId))
                        if (id == tagId)
                        {
                            skip = true; // search for a matching end tag
                            for (int p1 = p + 1; p1 < scriptSize; p1++) {
                                if ((node = super.nodes[p1]) instanceof Element2) {
                                    if (((HtmlTag) node).matchesTagId(tagId)) {
                                        break;
                                    }
                                }
                                else if (node instanceof EndTag
                                    && ((HtmlTag) node).matchesTagId(tagId))
                                {
                                    skip = false;
                                    break;
                                }
                            }
                            elem2.unclosed = skip; // no end tag before the next tag of this kind
                        }
                    }
                    if (!elem2.unclosed) {
                        elem1 = elem2;
                    }
                    elem2.appendHtml(buffer);
                    break;

                case 2:
                    endTag = (EndTag) node;

                    buffer.append(elem1.tagLabel);
                    endTag.appendHtml(buffer);

                    // On a name mismatch both names are written as an error, and the current
                    // element still moves to closeTag. An end tag with no closeTag to move to, as
                    // at the root, is flagged instead.
                    if (elem1.closeTag != null) {
                        text = ((HtmlTag) elem1).name;
                        if (!(text1= endTag.name).equalsIgnoreCase(text)) {
                            buffer.append("<i class='error'>#ERROR expected: </i>" //$NON-NLS-1$
                            		+ "<b>").append(text).append("</b>" //$NON-NLS-1$ //$NON-NLS-2$
                            		+ "<i class='error'> found: </i>" //$NON-NLS-1$
                            		+ "<b>").append(text1) //$NON-NLS-1$
                            		.append("</b>" //$NON-NLS-1$
                            		+ "<i class='error'>  -----------------------------</i>\n\n"); //$NON-NLS-1$
                        }
                        elem1 = elem1.closeTag;
                    }
                    else {
                        buffer.append("\n<i class='error'>#ERROR -----------------------------</i>\n"); //$NON-NLS-1$
                    }
                    break;

                case 3:
                    text = node.toString().trim();

                    // Whitespace-only text is left out of the listing.
                    if (text.isEmpty()) {
                        continue;
                    }
                    buffer.append(elem1.tagLabel).append(' ').append(text).append('\n');
                    break;

                case 4:
                    buffer.append(elem1.tagLabel).append(' ');
                    node.appendHtml(buffer);
                    break;

                case 5:
                    buffer.append(elem1.tagLabel).append(' ');
                    node.appendHtml(buffer);
                    break;

                case 6:
                    buffer.append(elem1.tagLabel).append(' ');
                    node.appendHtml(buffer);
                    break;
            }
        }
        response.setText(buffer.append("</p></pre>").toString()); //$NON-NLS-1$
    }

    private void appendLinks(StringBuilder buffer, ArrayList list)
    {
        int size = list.size();
        ContentProcessor array[] = new ContentProcessor[size];
        list.toArray(array);
        // Sorts a copy, so the collected order is unchanged. ContentProcessor must be Comparable,
        // otherwise Arrays.sort throws ClassCastException.
        Arrays.sort(array); // sort the entries

        UrlRenderer renderer = new UrlRenderer(settings.ruleListArray, true);

        for (int p = 0; p < size; p++) {
            buffer.append("<a href='").append(array[p]) //$NON-NLS-1$
                	.append("'>") //$NON-NLS-1$
                	.append(renderer.escapeHtml(array[p].label))
                	.append("</a>\n"); //$NON-NLS-1$
        }
    }


    /**
     * Searches the start of the document for structural tags; reads the
     * title if the title tag comes first.
     * @return {@code true} if one of these tags is found
     */
    public final boolean checkSpecialTags()
    {
        int maxCount = super.nodes.length;
        DocPart node;

        // Only the first 50 parts are searched. Whichever of tags 13, 11, 5 or 25 comes first
        // decides, and only tag 25 reads the title.
        for (int tagId, p = 0, cutOff = maxCount > 50 ? 50 : maxCount;
            p < cutOff; p++)
        {
            if ((node = super.nodes[p]) instanceof Element2) {
                if (13 == (tagId = ((HtmlTag) node).tagId)
                    || 11 == tagId || 5 == tagId)
                {
                    return true;
                }
                if (25 == tagId) {
                    if (p + 1 < maxCount) {
                        readTitleAt(p + 1);
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Searches the document for text whose hash code was not recorded
     * during document scanning.
     * @return {@code true} if such text is found
     */
    public final boolean hasUnseenText()
    {
        String text;

        // Blank text never counts as unseen.
        for (DocPart node: super.nodes) {
            if (node instanceof TextNode)
                if (this.isNewHash((text = node.toString()))) {
                    return true;
                }
        }
        return false;
    }


    /**
     * Adds the CSS snippet of the specified filter to the style of the
     * first matching tag among the first ten document parts.
     * @param arrayIndex -- index of the filter style
     */
    private void applyFilterStyle(int arrayIndex)
    {
        String css;
        // arrayIndex must lie within filteredValues.
        if ((css = settings.filteredValues[arrayIndex]) == null) {
            return; // no style defined for this filter
        }
        Element2 _elem;
        DocPart node;

        // Only the first tag-13 element among the first ten parts gets the style.
        for (int maxCount = super.nodes.length,
                cutOff = maxCount > 10 ? 10 : maxCount, offset = 0; offset < cutOff; offset++)
        {
            if ((node = super.nodes[offset]) instanceof Element2) {
                if ((_elem = (Element2) node).matchesTagId(13)) {
                    appendStyle(_elem, css);
                    return;
                }
            }
        }
    }

    /**
     * Adds css to the element's style: sets it when absent, otherwise joins with ';', so
     * "color:red" and "margin:0" give "color:red;margin:0". An attribute with null css just takes
     * css.
     */
    private static void appendStyle(Element2 elem, String css)
    {
        StyleAttribute attr;
        if ((attr = elem.getStyleAttribute("style")) == null) { //$NON-NLS-1$
            (elem).setAttribute("style", css); //$NON-NLS-1$
        }
        else {
            String buffer = attr.value;
            attr.value = (buffer == null) ? css
                : new StringBuilder(100)
                        .append(buffer).append(';').append(css).toString();
        }
    }
}
