/*
 * Builds HTML pages that list files and directories, with shared pieces for sorting, hit counts
 * and paging. Subclasses supply writeHeader, which must create the html builder that every other
 * method appends to, so it runs first in each render. readSortParams has to run before
 * writeSortSelector, because it stores the sort keys the selector reads. applyPaging has to run
 * before writePageLinks, which reads total, start and hits. The chosen hit count is written back
 * to the shared AppConfig instance, and both the size and date comparators fall back to
 * nameComparator on ties.
 */
package unnamed;

import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Comparator;

// Abstract base class for paged file listings with sorting and pagination
public abstract class FileListingPage {

    // Values for the sort dropdown menu
    private String[] sortKeys;

    // Shared application settings
    protected final static AppConfig state = AppConfig.INSTANCE;

    // Reusable comparators for sorting by file properties
    public NameComparator nameComparator = new NameComparator();
    public ModifiedTimeComparator dateComparator = new ModifiedTimeComparator(this);
    /**
     * Items with a file sort before items without one, and the larger file comes first because the
     * difference is u minus t. Equal sizes, or two items without a file, fall back to name order.
     */
    public Comparator lengthComparator = (Comparator<AbstractFileItem>) (t, u) -> {
        if (t.file == null) {
            return (u.file == null) ? nameComparator.compare(t, u) : 1;
        }
        if (u.file == null) {
            return -1;
        }

        long diff;
        // The long difference is clamped to the int range before the cast, so a gap of
        // 3,000,000,000 bytes returns Integer.MAX_VALUE instead of a wrapped negative value.
        if (0L != (diff = u.file.length() - t.file.length())) {
            if (diff > Integer.MAX_VALUE) return Integer.MAX_VALUE;
            if (diff < Integer.MIN_VALUE) return Integer.MIN_VALUE;
            return (int) diff;
        }

        return nameComparator.compare(t, u);
    };

    /**
     * filter is the path below the listing root, or null at the root. section names the listed
     * section, or is null when there is none. Both steer the header and headline links.
     */
    public String filter, section;

    // Accumulates generated HTML output for the page
    public StringBuilder html;

    // Index of currently active sort criterion, page size, page bounds and view mode
    public int sortIndex, hits, start, end, view;

    // Total number of results
    int total;

    // Generates HTML directory listing for file browser display
    public String renderListing(String filterPath, File cacheDirectory) {
        // An empty path is stored as null, which the header treats as the listing root.
        filter = filterPath.isEmpty() ? null : filterPath;
        section = null;
        writeHeader();
        html.append("<table cellpadding='0' cellspacing='0'>");

        String[] fileNames;
        // When list() returns null, the page gets an empty table.
        if (null != (fileNames = cacheDirectory.list())) {
            // The case-insensitive order is shared by both passes, so directories and files each
            // appear alphabetically.
            Arrays.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
            int length = fileNames.length;
            for (int index = 0; index < length; index++) {
                String value = fileNames[index];
                if (new File(cacheDirectory, value).isDirectory()) {
                    try {
                        // Names are decoded as ISO-8859-1; a name that fails to decode is shown as
                        // it stands.
                        value = URLDecoder.decode(value, "ISO-8859-1");
                    } catch (Exception e) {
                    }
                    // directories are listed first; the file pass skips the cleared entries
                    fileNames[index] = null;
                    // The decoded name is escaped before it goes into both the href attribute and
                    // the link text.
                    value = escapeHtml(value);
                    html.append("<tr>\n<th><a href='").append(value).append("/'>ls</a></th><th><a href='").append(value).append("/'><img src='/14.png' alt='dir'></a></th><td><a href='").append(value).append("/'>").append(value).append("</a></td></tr>");
                }
            }

            html.append('\n');
            // Directory slots were set to null in the first pass, so only plain files reach this
            // loop.
            for (String name : fileNames) {
                if (name != null) {
                    String displayName = name;
                    try {
                        displayName = URLDecoder.decode(name, "ISO-8859-1");
                    } catch (Exception e) {
                    }
                    displayName = escapeHtml(displayName);
                    html.append("<tr><td></td><th><a href='").append(displayName).append("'><img src='/1.png' alt='file'></a></th><td><a href='").append(displayName).append("'>").append(displayName).append("</a></td></tr>\n");
                }
            }
        }
        html.append("</table></main>");
        HtmlPages.appendFooter(html, "/", null);
        return html.toString();
    }

    // Replaces HTML special characters with character references
    private static String escapeHtml(String text) {
        // Escapes the five characters that could end text or a quoted attribute; for example a&'b
        // becomes a&amp;&#39;b.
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

    // Generates the page header with navigation controls and sort options
    protected abstract void writeHeader();

    // Outputs the common headline row with back button and delete option
    protected final void writeHeadline(int resourceId) {
        html.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'>\n<tr id='headline'><td>&nbsp;&nbsp;<a href='");
        // At the root of an unsectioned listing, the back icon uses message 54 and leads to ../.
        // Otherwise it is a cd .. link to ../, or to ./ when a section is shown.
        if ((filter == null) && (section == null)) {
            html.append("../'><img src='/20.png' alt='").append(Messages.getString(54)).append("' title='").append(Messages.getString(54));
        } else {
            html.append((section == null) ? "../" : "./").append("'><img src='/17.png' alt='cd ..' title='cd ..");
        }
        html.append("'></a>&nbsp;&nbsp;");

        // The delete link, labelled by resourceId, appears only while a section is shown;
        // otherwise a plain icon takes its place.
        if (section != null) {
            html.append("<a href='?report=del'><img src='/38.png' alt='").append(Messages.getString(resourceId)).append("' title='").append(Messages.getString(resourceId)).append("'></a>");
        } else {
            html.append("<img src='/39.png'>");
        }
        html.append("&nbsp;&nbsp;");
    }

    // Reads sort parameters from request and applies them to current state
    protected final void readSortParams(MultiOptionMap params, String[] sortNames, int defaultSortIndex) {
        sortKeys = sortNames;
        sortIndex = defaultSortIndex;
        String sortName;
        if ((sortName = params.findString("sort")) != null) {
            // Searches the keys from the end; a missing or unknown sort name keeps
            // defaultSortIndex.
            for (int index = sortKeys.length; index-- > 0;) {
                if (sortKeys[index].equals(sortName)) {
                    sortIndex = index;
                    break;
                }
            }
        }

        // The hit count falls back to the stored AppConfig value and is written back to it, so a
        // later request without a hit parameter keeps the same page size.
        hits = params.getNonNegativeInt("hit", state.dbHit);
        state.dbHit = hits;
        start = params.getNonNegativeInt("start", 0);
    }

    // Outputs the hit count selector dropdown
    protected final void writeHitSelector() {
        boolean match = false;
        html.append("<input type='hidden' name='start' value='").append(start).append("'><select name='hit' title='").append(Messages.getString(78)).append("'>");
        // The loop runs from the end, so options appear as 10, 25, 50, 100, 200, 500 and then 0,
        // which is labelled with message 76 and means all results.
        int[] options = new int[]{0, 500, 200, 100, 50, 25, 10};
        for (int index = options.length; index-- > 0;) {
            html.append("<option value='").append(options[index]).append('\'');
            if (hits == options[index]) {
                match = true;
                html.append(" selected='selected'");
            }
            html.append('>').append(options[index] == 0 ? Messages.getString(76) : Integer.toString(options[index])).append("</option>");
        }
        // A hit count outside the preset list, such as 30 from the request, gets its own selected
        // option so the form keeps it.
        if (!match) {
            html.append("<option value='").append(hits).append("' selected='selected'>").append(hits).append("</option>");
        }
        html.append("</select>");
    }

    // Outputs the sort criterion selector dropdown
    protected final void writeSortSelector(String[] labels) {
        html.append("<select name='sort' title='").append(Messages.getString(70)).append("'>");
        // sortKeys comes from readSortParams, and labels must line up with it by index; options
        // are written in reverse key order.
        int index = sortKeys.length;
        while (index-- > 0) {
            html.append("<option value='").append(sortKeys[index]).append('\'');
            if (index == sortIndex) {
                html.append(" selected='selected'");
            }
            html.append('>').append(labels[index]).append("</option>");
        }
        html.append("</select>");
    }

    // Calculates pagination boundaries based on total results and page size
    protected final void applyPaging(int totalCount) {
        total = totalCount;
        // A page size of 0 shows everything on one page from 0 to total. hits is set to total so
        // writePageLinks prints no links.
        if (hits == 0) {
            start = 0;
            hits = end = total;
            return;
        }
        // start is rounded down to a page boundary; with hits 20, a start of 47 becomes 40.
        start = start / hits * hits;
        // A start past the end moves to the last page: with total 45, hits 20 and start 60, start
        // becomes 44 and then 40. With total 0 it becomes 0.
        if (start >= total) {
            start = total - 1;
            start = (start < 0) ? 0 : start / hits * hits;
        }

        // end is capped at total; for total 45 and start 40 it is 45 rather than 60.
        end = start + hits;
        if (end > total) {
            end = total;
        }
    }

    // Outputs pagination links between result pages
    protected final void writePageLinks() {
        // Links appear only when there is more than one page. For total 45 and hits 20 the loop
        // gives pages 1, 2 and 3 at starts 0, 20 and 40, with the current page as plain text.
        if (total > hits) {
            html.append("<center>");
            // On the first page the previous arrow is plain text.
            if (start - hits < 0) {
                html.append("&lt; ");
            } else {
                html.append("<a href='?start=").append(start - hits).append("'>&lt; </a>");
            }

            int p = 1;
            for (int i = 0; i < total; i += hits, p++) {
                if (i == start) {
                    html.append(p).append(' ');
                } else {
                    html.append("<a href='?start=").append(i).append("'>").append(p).append("</a> ");
                }
            }

            // On the last page the next arrow is plain text.
            if (start + hits >= total) {
                html.append(" >");
            } else {
                html.append("<a href='?start=").append(start + hits).append("'> ></a>");
            }
            html.append("</center>");
        }
        // The main element and the footer are closed even when no links are written.
        html.append("</main>\n");
        HtmlPages.appendFooter(html, "/", null);
    }
}
