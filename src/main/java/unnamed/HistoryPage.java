/*
 * Renders the history area: a root page with three fixed entries, directory listings below the
 * offline and online trees, and a page of logged file-not-found header pairs. The root and
 * directory paths share renderListing, which hands the directory case to the file listing base
 * class. Result views come from ResultListingPage.renderResults and call back into writeHeader and
 * writeExtras here. writeHeader rebuilds html from scratch and works out the section type from
 * filter or section, so those fields must be set before it runs.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.StringTokenizer;

// Generates the HTML history pages
public final class HistoryPage extends ResultListingPage {

    // Lists the history sections, or the directory below the given path
    @Override
    public final String renderListing(String filterPath, File historyDirectory) {
        filter = filterPath.isEmpty() ? null : filterPath;
        section = null;
        // At the root, each of the three rows links to its log only if that file exists. The
        // file-not-found row has no ls link.
        if (filter == null) {
            writeHeader();
            html.append("<table cellpadding='0' cellspacing='0'>");
            String title = Messages.getString(406) + ": ";
            html.append("<tr><th><a href='/history/online/'>ls</a></th><th>");
            if (TrafficLog.onlineLogFile.isFile()) {
                html.append("<a href='/history/online'><img src='/49.png' title='").append(title).append("Online' alt='Online'></a></th><td><a href='/history/online'>Online</a>");
            } else {
                html.append("<img src='/49.png' title='").append(title).append("Online' alt='Online'></th><td>Online");
            }
            html.append("</td></tr><tr>\n<th><a href='/history/offline/'>ls</a></th><th>");
            if (TrafficLog.offlineWorkFile.isFile()) {
                html.append("<a href='/history/offline'><img src='/50.png' title='").append(title).append("Offline' alt='Offline'></a></th><td><a href='/history/offline'>Offline</a>");
            } else {
                html.append("<img src='/50.png' title='").append(title).append("Offline' alt='Offline'></th><td>Offline");
            }
            html.append("</td></tr><tr>\n<th></th><th>");
            if (TrafficLog.notFoundFile.isFile()) {
                html.append("<a href='/history/fileNotFound'><img src='/51.png' title='").append(title).append("File Not Found' alt='File Not Found'></a></th><td><a href='/history/fileNotFound'>File Not Found</a>");
            } else {
                html.append("<img src='/51.png' title='").append(title).append("File Not Found' alt='File Not Found'></th><td>File Not Found");
            }
            html.append("</td></tr></table></main>");

            HtmlPages.appendFooter(html, "/", null);
            return html.toString();
        }

        // The base method sets filter and section again and calls writeHeader, which picks online
        // or offline from the path prefix.
        return super.renderListing(filter, historyDirectory);
    }

    // Generates the page header with navigation controls
    @Override
    protected final void writeHeader() {
        int section_type;
        // Without a filter, the type comes from section: offline is 1, online 2 and fileNotFound
        // 3, and any other section is cleared. With a filter, only the offline/ and online/
        // prefixes count, and any other filter is dropped so no breadcrumb is built from it.
        if (filter == null) {
            if ("offline".equals(section)) {
                section_type = 1;
            } else {
                if ("online".equals(section)) {
                    section_type = 2;
                } else {
                    if ("fileNotFound".equals(section)) {
                        section_type = 3;
                    } else {
                        section_type = -1;
                        section = null;
                    }
                }
            }
        } else if (filter.startsWith("offline/")) {
            section_type = 1;
        } else if (filter.startsWith("online/")) {
            section_type = 2;
        } else {
            section_type = -1;
            filter = null;
        }

        StringBuilder title = new StringBuilder(30).append(Messages.getString(406));
        // Case 3 comes last, so it needs no break.
        switch (section_type) {
            case 1: {
                title.append(": Offline");

            }
            break;

            case 2: {
                title.append(": Online ");
            }
            break;

            case 3: {
                title.append(": File Not Found");
            }
        }

        // A new builder replaces any earlier output, so writeHeader has to be the first writer of
        // each page.
        html =
                new StringBuilder(10000).append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n<title>").append(title);
        // The escaped section name is added to the title for online pages, and for offline pages
        // only inside a filter.
        if (section != null) {
            if (((section_type == 1) && (filter != null)) || (section_type == 2)) {
                html.append(" ").append(escapeHtml(section));
            }
        }
        html.append("</title>\n<link rel='stylesheet' type='text/css' href='/6.css'>\n<link rel='shortcut icon' href='/favicon.png'>\n");
        if (3 == section_type) {
            html.append("<style type='text/css'><!--\nmain h1{white-space:nowrap;}\nmain th{margin:0px;padding:0px 10px;font-style:normal;font-weight:bold;vertical-align:top;text-align:right;}\n\n--></style>");
        }

        writeHeadline(404);

        // Without a filter, the title links to the help page. With one, a breadcrumb is built
        // whose links grow one segment at a time, so offline/a/b yields links to offline/,
        // offline/a/ and offline/a/b/.
        if (filter == null) {
            html.append("<a href='");
            state.appendDocumentationUrl(html, ColumnNames.optionHelp, ColumnNames.urlHistoryHelp);
            html.append("' title='").append(Messages.getString(431)).append("'>").append(title).append("</a>");
        } else {
            html.append("<a href='/history/'>").append(Messages.getString(406)).append("</a>: ");
            StringTokenizer tokens = new StringTokenizer(filter, "/");
            // The filter here starts with offline/ or online/, so the first token always exists.
            StringBuilder link = new StringBuilder(tokens.nextToken()).append('/');
            html.append("<a href='/history/").append(escapeHtml(link.toString())).append("'>").append((section_type == 1) ? "Offline" : "Online").append("</a> / ");
            while (tokens.hasMoreTokens()) {
                String segment;
                link.append(segment = tokens.nextToken()).append('/');
                html.append("<a href='/history/").append(escapeHtml(link.toString())).append("'>").append(escapeHtml(segment)).append("</a> / ");
            }
        }

        // The view selector is left out of the file-not-found page and of pages without a section.
        if ((section != null) && (3 != section_type)) {
            writeViewSelector();
        }

        // Closes the headline table and opens main, which the listing or writePageLinks closes
        // later.
        html.append("</td></tr></table><main>\n");
    }

    // Replaces HTML special characters with character references
    private static String escapeHtml(String text) {
        // Section names and path segments pass through this before reaching the title, the links
        // and the text; for example <x> becomes &lt;x&gt;.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    // Lists the logged file-not-found browser and server header pairs
    public final String renderFileNotFound() {
        // Setting section to fileNotFound with no filter makes writeHeader choose type 3. That
        // adds the header-table style and leaves out the view selector.
        filter = null;
        section = "fileNotFound";
        writeHeader();
        final Collection<HttpHeaders[]> items;
        // A null collection shows message 83, and an empty one shows message 82.
        if (null == (items = new ArchiveReader().readPairs(TrafficLog.notFoundFile))) {
            html.append(Messages.getString(83));
        } else {
            if (items.isEmpty()) {
                html.append(Messages.getString(82));
            } else {
                html.append("<table cellpadding='0' cellspacing='0'>\n");

                // The first array element holds the browser headers; the second, when present,
                // holds the server headers.
                items.forEach((headersArray) -> {
                    html.append("<tr><th>Browser: </th><td>");
                    headersArray[0].appendTo(html);
                    html.append("</td></tr>\n");
                    if (headersArray.length > 1) {
                        html.append("<tr><th>Server: </th><td>");
                        headersArray[1].appendTo(html);
                        html.append("<br></td></tr>\n");
                    }
                });
                html.append("</table>");
            }
        }

        html.append("</main>\n");
        HtmlPages.appendFooter(html, "/", null);
        return html.toString();
    }

    // Outputs the load option for the offline section
    @Override
    protected final void writeExtras() {
        // The load link appears only on the offline section page itself, not inside a filtered
        // path.
        if ((filter == null) && ("offline".equals(section))) {
            html.append("<h1>").append(Messages.getString(407)).append("</h1><div>\n<ul><li><a href='/history/offline?load'>").append(Messages.getString(386)).append("</a></li></ul></div>\n");
        }
    }
}
