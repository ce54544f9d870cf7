/*
 * Turns a parsed page into an HTML snippet while leaving out each word whose hash also occurs in a
 * reference document. findTargets parses the reference and stores the non-zero hashOf values of
 * its text nodes in hashes, plus the title and alt attributes of tags with id 15. buildSnippet
 * then walks the page nodes in order and tests each word's hash against that list. It collects the
 * remaining text as Fragment objects, grouped per open link, fills the match counts of a
 * PageResult and writes the joined fragments to its suffix. followLink turns a finished link
 * fragment into an href, using the base URL tracked during the walk.
 */
package unnamed;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds a text snippet of a page, leaving out the words
 * collected from a reference document by {@link #findTargets}.
 */
public final class SnippetExtractor extends HtmlLinkCollector {
    /**
     * Character limit for fragment text: 0 means only the name and counts are filled and no suffix
     * is built, and Integer.MAX_VALUE means no shortening.
     */
    private final int maxLength;

    public SnippetExtractor(int maxLength) {
        super(null);
        this.maxLength = maxLength;
    }
    
    @Override
    public final boolean findTargets(EncodedText raw) {
        response = raw;
        
        try {
            if(this.tryCharsets()) {
                // Two slots per node are enough because a tag with id 15 adds at most two hashes
                // (title and alt) and any other node at most one. The field nodes is read here,
                // before the local copy below is declared.
                int [] idx = new int[nodes.length * 2];
                int countTextNodes = 0;
                DocPart [] nodes = this.nodes;
                int count = nodes.length;
                DocPart token;
                Element2 tagData;
                // Walks the nodes from last to first; the order does not matter because hashes is
                // only searched for membership.
                while(count-- > 0) {
                    token = nodes[count];
                    switch(token.getKind()) {
                    case 1: // start tag
                        tagData = (Element2) token;
                        if(tagData.isTag(15)) {
                            String title = tagData.getAttribute("title");
                            int wordIdx;
                            // A hash of 0 counts as no word and is never stored; buildSnippet also
                            // skips zero hashes before searching.
                            if(title != null && (wordIdx = hashOf(title)) != 0)
                                idx[countTextNodes++] = wordIdx;
                            String altText = tagData.getAttribute("alt");
                            if(altText != null && (wordIdx = hashOf(altText)) != 0)
                                idx[countTextNodes++] = wordIdx;
                        }
                        break;
                    case 3: // text
                        int wordIdx = hashOf(token.toString());
                        if(wordIdx != 0)
                            idx[countTextNodes++] = wordIdx;
                    }
                }
                // hashes is only partly filled, so every search in buildSnippet is bounded by
                // hashCount, not by hashes.length.
                this.hashes = idx;
                hashCount = countTextNodes;
                return true;
            }   
        }
        catch(Exception e) {
            // continue
        }
        
        // parsing failed
        hashes = null;
        // When tryCharsets returns false or any exception occurs, no target list is left, and
        // buildSnippet then excludes nothing because its searches run over zero entries.
        hashCount = 0;
        return false;
    }
    
    /**
     * Fills result.name, totalLength, matchedLength and suffix from the nodes currently held,
     * using the hashes left by the last findTargets call. Fragments go into a LinkedHashSet, which
     * keeps page order. Because Fragment equality is by text, the set drops a fragment whose text
     * was already added, even when it carries a link.
     */
    public final void buildSnippet(PageResult result, File [] localDirs) {
        Fragment fragment;
        Element2 openLink;
        DocPart token;
        Set<Fragment> fragments = new LinkedHashSet<Fragment>();
        
        int titleState = 0; // 0: before <title>, 1: inside <title>, 2: after <title>
        // total of word characters
        int totalChars = 0;
        // characters of the words that are not excluded
        int hitWordChars = 0;
        Element2 tagData;
        String label;
        int valueId;
        // During the walk fragment is non-null only while a tag with id 2 is open, and openLink is
        // then that start tag, so followLink never gets a null element.
        openLink = null;
        fragment = null;
        
        try {
        	// Starting base for relative links; if the URL can't be built, the previous value of
        	// baseUrl stays.
        	baseUrl = new URL(url.getUrlWithoutQuery());
        }
        catch (Exception e) {
         // continue
        }
        
        int count = nodes.length;
        DocPart [] eventArr = nodes;
        int pos = 0;
        for(; pos < count; pos++) {
            token = eventArr[pos];
            
            switch(token.getKind()) {
            case 1: // start tag
                tagData = (Element2) token;
                
                // After a tag with id 25, 4, 2 or 15 is handled, valueId is set to 0 so the
                // generic title block below skips it. A tagId of -1 stays -1, so such tags still
                // reach that block.
                if((valueId = tagData.tagId) != -1) {
                    if(titleState == 0 && valueId == 25) {
                        titleState = 1;
                        // The bounds check keeps readTitleAt from getting an index past the last
                        // node when the title tag ends the node list.
                        if(pos + 1 < count)
                            readTitleAt(pos + 1);
                        valueId = 0;
                    }
                    else if(4 == valueId) {
                        valueId = 0;
                        // A tag with id 4 replaces the base URL for all later links; a missing or
                        // blank href is ignored.
                        label = tagData.getAttribute("href");
                        if(label != null
                                && ! (label = label.trim()).isEmpty()) {
                            try {
                                // resolves relative links against the current base URL
                                baseUrl = new URL(baseUrl, label);
                            }
                            catch (Exception e) {
                                // continue
                            }
                        }
                    }
                    else if(2 == valueId) {
                        valueId = 0;
                        // a new link closes an unfinished one
                        if(fragment != null && fragment.text != null) {
                            followLink(openLink, fragment, localDirs);
                            fragments.add(fragment);
                        }
                        openLink = tagData;
                        fragment = new Fragment();
                    }
                    else if(15 == valueId) {
                        valueId = 0;
                        String title = tagData.getAttribute("title");
                        String altText = tagData.getAttribute("alt");
                        int wordIdx;
                        
                        if(altText != null && (wordIdx = hashOf(altText)) != 0) {
                            // the title is left out if it repeats the alt text
                            if(altText.equals(title))
                                title = null;
                            
                            // Linear search of the target hashes; a match sets wordIdx to 0, which
                            // suppresses the alt text.
                            int i = hashCount;
                            while(i-- > 0) {
                                if(hashes[i] == wordIdx) {
                                    wordIdx = 0;
                                    break;
                                }
                            }

                            if(wordIdx != 0) {
                                // Alt text is shown in square brackets, so alt "logo" becomes
                                // [logo] after normalizeText.
                                label = new StringBuilder(30).append('[')
                                        .append(normalizeText(altText))
                                        .append(']').toString();

                                // if a link is open add the text to it
                                if(fragment != null) {
                                    fragment.appendText(label);
                                }
                                else {
                                    Fragment frag = new Fragment(label);
                                    if(! fragments.contains(frag))
                                        fragments.add(frag);
                                }
                            }
                        }
                        
                        if(title != null && (wordIdx = hashOf(title)) != 0) {
                            int i = hashCount;
                            while(i-- > 0) {
                                if(hashes[i] == wordIdx) {
                                    wordIdx = 0;
                                    break;
                                }
                            }
                            // The title is also dropped when its normalized form equals the raw
                            // alt text.
                            if(wordIdx != 0 && ! (label = normalizeText(title)).equals(altText)) {
                                if(fragment != null) {
                                    fragment.appendTitle(label); // {...}
                                }
                                else {
                                    // Outside a link the title becomes its own fragment in braces,
                                    // such as {Help}; inside a link it goes to the link's title
                                    // attribute instead.
                                    Fragment frag = new Fragment(new StringBuilder(30).append('{').append(label).append('}').toString());
                                    if(! fragments.contains(frag)) {
                                        fragments.add(frag);
                                    }
                                }
                            }
                        }
                    }
                }
                
                // mouse-over text of other tags
                if(valueId != 18 && valueId != 0 && (label = tagData.getAttribute("title")) != null) {
                    // Reached for every start tag not handled above except id 18, including tags
                    // with tagId -1. The title goes through the same exclusion test and placement
                    // as for tag 15.
                    int wordIdx = hashOf(label);
                    if(wordIdx != 0) {
                        int i = hashCount;
                        while(i-- > 0) {
                            if(hashes[i] == wordIdx) {
                                wordIdx = 0;
                                break;
                            }
                        }
                        if(wordIdx != 0) {
                            label = normalizeText(label);
                            // if a link is open append the title to it
                            if(fragment != null) {
                                fragment.appendTitle(label); // {...}
                            }
                            else {
                                Fragment frag = new Fragment(new StringBuilder(30).append('{').append(label).append('}').toString());
                                if(! fragments.contains(frag))
                                    fragments.add(frag);
                            }
                        }
                    }
                } // mouse over
                break; // tag event end
            case 2: // end tag
                // Closing a tag with id 2 flushes its fragment and clears both link variables, so
                // later text becomes standalone fragments.
                if(((EndTag) token).isTag(2)) {
                    if(fragment != null && fragment.text != null) {
                        followLink(openLink, fragment, localDirs);
                        fragments.add(fragment);
                    }
                    fragment = null;
                    openLink = null;
                }
                break;
            case 3: // text node
                // Only the first text node after the title tag is skipped; later text nodes are
                // processed normally.
                if(titleState == 1) {
                    // the text of <title> is skipped
                    titleState = 2;
                    break;
                }
                String word = token.toString();
                
                // Words with a zero hash add nothing to either count.
                if((valueId = hashOf(word)) != 0) {
                    boolean isExcluded = false;
                    int i = hashCount;
                    while(i-- > 0) {
                        if(hashes[i] == valueId) {
                            isExcluded = true;
                            break;
                        }
                    }
                    
                    if(isExcluded) {
                        // Excluded words add their raw length to the total but nothing to the
                        // hits, so the ratio measures the share of text not found in the
                        // reference.
                        totalChars += word.length();
                    }
                    else {
                        word = normalizeText(word);

                        // Kept words count with their normalized length in both totals.
                        totalChars += word.length();
                        // if a link is open add the text to it
                        if(fragment != null) {
                            fragment.appendText(word);
                        }
                        else {
                            // A standalone word equal to an earlier fragment's text is dropped by
                            // the set but is still counted in hitWordChars.
                            fragments.add(new Fragment(word));
                        }
                        hitWordChars += word.length();
                    }
                }
                break;
            default:
                break;
            }
        }
        
        // Flushes a link that is still open when the nodes run out.
        if(fragment != null && fragment.text != null) {
            followLink(openLink, fragment, localDirs);
            fragments.add(fragment);
        }
        
        result.name = getTitle();
        // With no counted text, totalLength keeps its default of 1, so the comparators' division
        // by totalLength never divides by zero.
        if(totalChars > 0)
            // text length used to sort files by match ratio
            result.totalLength = totalChars;
        
        result.matchedLength = hitWordChars;
        
        if(maxLength == 0) {
            return;
        }

        // shorten the text if it contains many search terms
        if(maxLength != Integer.MAX_VALUE && hitWordChars >= maxLength) {
        	String txt;
        	int sp, spaceIdx;
            for(Fragment frag : fragments) {
        		txt = frag.text;
                // Example with maxLength 100: a 150-character text whose first space from index
                // 100 on is at 110 is cut to 110 characters. A 120-character text with no such
                // space is kept, as 120 is not above 130. A 200-character text with that space at
                // 140 is cut at the last space at or before index 100, or at 100 if there is none.
                if((sp = txt.length()) >= this.maxLength) {
                	spaceIdx = txt.indexOf(' ', this.maxLength);
                    if(spaceIdx != -1 || sp > this.maxLength + 30) {
                        if(spaceIdx != -1 && spaceIdx <= this.maxLength + 30) {
                            txt = txt.substring(0, spaceIdx);
                        }
                        else {
                            // shorten the string to keep visible text within a limit
                        	spaceIdx = txt.lastIndexOf(' ', this.maxLength);
                            txt = txt.substring(0, spaceIdx != -1 ? spaceIdx : this.maxLength);
                        }
                        // The marker is added only to text that was actually cut.
                        frag.text = txt + " <b>...</b> ";
                    }
                }
            }
        }
        
        StringBuilder html = new StringBuilder(1000);
        boolean afterLinks = false;
        
        // append the result strings to the snippet
        for(Fragment frag : fragments) {
            // Consecutive link fragments are separated by "- "; a plain fragment resets the flag,
            // so the separator never follows plain text.
            if(frag.href != null) {
                if(afterLinks) html.append("- ");
                afterLinks = true;
            }
            else {
                afterLinks = false;
            }
            if(frag.href == null) {
                html.append(frag.text).append(' ');
            }
            else {
                String href = frag.href;
                // The href and title are written into single-quoted attributes, so apostrophes are
                // replaced by &#x27;.
                if(href.indexOf('\'') != -1)
                    href = TextUtils.replaceChar(href, '\'', "&#x27;");
                html.append("<a href='").append(href);
                if(frag.title != null) {
                    if(frag.title.indexOf('\'') != -1)
                        frag.title = TextUtils.replaceChar(frag.title, '\'', "&#x27;");
                    
                    html.append("' title='").append(frag.title);
                }
                
                // Links whose target followLink found cached get class 'l'.
                if(frag.highlighted)
                    html.append("' class='l'>");
                else
                    html.append("'>");
                
                html.append(frag.text).append("</a> ");
            }
        }
        
        result.suffix = html.toString();
    }
    
    /**
     * Gives a finished link fragment its href by resolving the trimmed href attribute against
     * baseUrl. http, https and ftp targets are looked up through a ContentProcessor over localDirs
     * and the settings rules, and mailto targets are used as written. Other protocols, a blank
     * href, a skipped lookup or any exception leave href null, so the fragment is rendered as
     * plain text. On success a non-blank link title is appended to the fragment's title.
     */
    private void followLink(Element2 linkData, Fragment fragment, File [] localDirs) {
        String label;
        if((label = linkData.getAttribute("href")) != null
                && ! (label = label.trim()).isEmpty()) {
            try {
                // resolves relative links against the base URL
                URL url = new URL(baseUrl, label);
                String protocol = url.getProtocol();
                // For these protocols a ruleMode of 0 is passed to the ContentProcessor as 1.
                if("https".equals(protocol) || "http".equals(protocol) || "ftp".equals(protocol)) {
                    // find the archived page
                    ContentProcessor pageHelper = new ContentProcessor(new Url(url.toString()),
                            localDirs,
                            settings.ruleArray,
                            settings.ruleListArray,
                            settings.ruleMode == 0 ? 1 : settings.ruleMode,
                                    settings.ruleSets
                            );
                    pageHelper.process();
                    if(! pageHelper.isSkipped()) {
                        // resolve and checkCache run only when process did not skip the page;
                        // after them url.spec gives the href and cached the highlight.
                        pageHelper.resolve();
                        pageHelper.checkCache();
                        fragment.href = pageHelper.url.spec;
                        fragment.highlighted = pageHelper.cached;
                        // is there a mouse-over text?
                        if((label = linkData.getAttribute("title")) != null && ! (label = normalizeText(label)).isEmpty()) {
                            fragment.appendTitle(label);
                        }
                    }
                    return;
                }
                if("mailto".equals(protocol)) {
                    fragment.href = url.toString();
                    // is there a mouse-over text?
                    if((label = linkData.getAttribute("title")) != null && ! (label = normalizeText(label)).isEmpty()) {
                        fragment.appendTitle(label);
                    }
                }
                return;
            }
            catch (Exception e) {
                return;
            }
        }
    }
}
