/*
 * Walks the parsed page's nodes in order and attaches link titles, image alt and title texts, and
 * link text to ResourceNode entries of a map keyed by link key. A link start tag picks the current
 * entry, and later tags and text nodes add labels and text to it. The matching end tag clears the
 * entry again.
 */
package unnamed;

import java.net.URL;
import java.util.HashMap;

public final class TaskRegistry extends HtmlLinkCollector {
  TaskRegistry() {
    super(null);
  }

  final void parse(HashMap tasks) {
    ContentProcessor link;
    String attr;
    ResourceNode task = null;
    // key of the parsed page itself: links back to it (e.g. "#top") label no task
    final String ROOT = createProcessor(url.spec).key;
    
    for (DocPart node : nodes) {
      switch (node.getKind()) {
        case 1:
          Element2 tag;
          int tagId;
          if ((tagId = (tag = (Element2) node).tagId) == -1) {
            break;
          }
          
          switch (tagId) {
            case 2: // link
              tagId = 0;
              link = toLink(tag);
              // Any link tag resets the current entry: it becomes the map entry for the link's
              // key, or null when the link does not resolve, has no entry, or points back to the
              // page itself.
              if ((link != null) && ((task = (ResourceNode) tasks.get(link.key)) != null)) {
                if (!task.entry.key.equals(ROOT)) {
                  if ((attr = tag.getAttribute("title")) != null) {
                    task.addLabel(normalizeText(attr));
                  }
                }
                else {
                  task = null;
                }
              }
              else if (link == null) {
                task = null;
              }
              break;
            case 15: // img
              tagId = 0;
              if (task != null) {
                attr = tag.getAttribute("title");
                String alt = tag.getAttribute("alt");
                if (alt != null) {
                  alt = normalizeText(alt);
                }
                
                if (attr != null) {
                  attr = normalizeText(attr);
                }
                
                // Alt text equal to the title is kept once, as text; a non-empty alt is appended
                // in brackets, so text Save with alt Icon gives Save [Icon], while alt save is
                // skipped.
                if (alt != null) {
                  if (alt.equals(attr)) {
                    attr = null;
                  }
                  
                  // the alt text is appended in brackets unless one text already contains the other
                  if (!alt.isEmpty()) {
                    if (task.text == null) {
                      task.text = new StringBuilder(30).append('[').append(alt).append(']').toString();
                    }
                    else {
                      String lowerAlt = alt.toLowerCase();
                      String lowerText;
                      if (!(lowerText = task.text.toLowerCase()).contains(lowerAlt) && !lowerAlt.contains(lowerText)) {
                        task.text = task.text + new StringBuilder(30).append(" [").append(alt).append(']').toString();
                      }
                    }
                  }
                }
                
                if (attr != null) {
                  task.addLabel(attr);
                }
              }
              break;
            default:
              break;
          }
          
          // Link and img tags set tagId to 0 so their titles are not added a second time here;
          // other tags after a link, except tag 18, contribute their title as a label.
          if ((tagId != 18) && (tagId != 0) && (task != null) && ((attr = tag.getAttribute("title")) != null)) {
            task.addLabel(normalizeText(attr));
          }
          
          break;
        case 2:
          // Closing the link ends attachment, so text after it is not added to the entry.
          if (((EndTag) node).isTag(2)) {
            task = null;
          }
          break;
        case 3:
          if (task != null) {
            attr = normalizeText(node.toString());
            // the text is appended unless one text already contains the other
            if (!attr.isEmpty()) {
              if (task.text == null) {
                task.text = attr;
                break;
              }
              String lowerAttr = attr.toLowerCase();
              String lowerText;
              // Example: text Open file followed by file is skipped, while Open file followed by
              // settings gives Open file settings.
              if (!(lowerText = task.text.toLowerCase()).contains(lowerAttr) && !lowerAttr.contains(lowerText)) {
                task.text = task.text + " " + attr;
              }
            }
          }
          break;
        default:
          break;
      }
    }
  }

  private ContentProcessor toLink(Element2 tag) {
    String uriString;
    // Only a non-blank href, resolved against baseUrl, with an http, https or ftp protocol yields
    // a link; any exception while resolving, such as an unknown protocol, gives null.
    if (((uriString = tag.getAttribute("href")) != null) && (!(uriString = uriString.trim()).isEmpty())) {
      try {
        final URL resolved = new URL(baseUrl, uriString);
        final String protocol = resolved.getProtocol();
        if ("http".equals(protocol) || "ftp".equals(protocol) || "https".equals(protocol)) {
          ContentProcessor candidate = createProcessor(resolved.toString());
          // Blocked targets are dropped.
          if (!candidate.isBlocked()) {
            return candidate;
          }
        }
      }
      catch (Exception err) {
        uriString.startsWith("tel:");
      }
    }
    
    return null;
  }
}
