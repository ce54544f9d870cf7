/*
 * Builds paged result pages from an archived record file, adding view selection to the sorting and
 * paging of FileListingPage. renderResults reads the view and sort choices, lets the subclass
 * write the header, and turns the records into one item per cache key. It then sorts the items by
 * the stored sort index, cuts out the current page and hands it to a renderer chosen by the view.
 * The view and sort choices are written to shared AppConfig state, so later pages reuse them.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

// Abstract base class for paged result listings with sorting and pagination
public abstract class ResultListingPage extends FileListingPage {

    public final String renderResults(String filterPath, String sectionName, String sourceName, File databaseFile, UrlRule2[] rules, MultiOptionMap params) {
        filter = filterPath.isEmpty() ? null : filterPath;
        section = sectionName;
        readViewParams(params);
        writeHeader();
        // total starts at 0, so writePageLinks prints no links when no records are listed.
        total = 0;

        Collection<TimestampedRequest> items;
        // A null collection shows message 83, and an empty one shows message 82.
        if (null == (items = new ArchiveReader().readRecords(databaseFile))) {
            html.append(Messages.getString(83));
        } else {
            if (items.isEmpty()) {
                html.append(Messages.getString(82));
            } else {
                final Map<String, AbstractFileItem> urlMap = new HashMap<>();
                items.forEach((container) -> {
                    Url source = container.url;
                    // The key, the cached flag, the cache file and the extension read below all
                    // come from these three calls.
                    ContentProcessor exchange = new ContentProcessor(source, state.allDirs, null, rules, 0, null);
                    exchange.process();
                    exchange.resolve();
                    exchange.checkCache();
                    String url = exchange.key;
                    // Records that share a key are merged: the first one seen is kept and later
                    // ones are dropped.
                    if (!urlMap.containsKey(url)) {
                        AbstractFileItem fileItem = new UrlEntry(container);

                        // Only a cached entry gets a file, and the size and date comparators place
                        // items without a file after those with one.
                        if (exchange.cached) {
                            fileItem.file = exchange.cacheFile;
                        }

                        fileItem.sourceName = exchange.extension;
                        urlMap.put(url, fileItem);
                    }
                });

                final UrlEntry[] array = new UrlEntry[urlMap.size()];
                urlMap.values().toArray(array);
                Comparator comparator;
                // Sort index 0 orders by size, 1 by date, and any other value by name.
                switch (state.dbSort) {
                    case 0: {
                        comparator = lengthComparator;
                    }
                    break;

                    case 1: {
                        comparator = dateComparator;
                    }
                    break;

                    default: {
                        comparator = nameComparator;
                    }
                }

                Arrays.sort(array, comparator);
                applyPaging(array.length);
                writeExtras();
                // Copies the half-open page slice: for 45 items, hits 20 and start 25, applyPaging
                // gives start 20 and end 40, so 20 items are copied.
                final UrlEntry[] items2 = new UrlEntry[end - start];
                System.arraycopy(array, start, items2, 0, items2.length);

                // Titles are refreshed for every view except 3, which uses renderDetailTable.
                if (view != 3) {
                    new PageFetcher().refreshTitles(items2, view);
                }

                SummaryHtmlRenderer renderer = new SummaryHtmlRenderer(html, rules, sourceName);
                switch (view) {
                    case 1: {
                        renderer.renderPlain(items2);
                    }
                    break;

                    case 2: {
                        renderer.renderTable(items2);
                    }
                    break;

                    case 3: {
                        renderer.renderDetailTable(items2);
                    }
                    break;

                    default: {
                        renderer.renderDetailed(items2);
                    }
                }
            }
        }
        // Page links and the footer are written on every path, even when there are no records.
        writePageLinks();

        return html.toString();
    }

    // Writes extra content between the header and the results
    protected abstract void writeExtras();

    // Reads view parameters from request and applies them to current state
    protected final void readViewParams(MultiOptionMap params) {
        readSortParams(params, Persistable.sortNames, state.dbSort);
        // The chosen sort becomes the stored default for later pages.
        state.dbSort = sortIndex;
        String option = params.findString("view");
        // A missing or unknown view name keeps the previous state.dbView.
        for (int index = Persistable.viewNames.length; index-- > 0;) {
            if (Persistable.viewNames[index].equals(option)) {
                state.dbView = index;
                break;
            }
        }
        view = state.dbView;
    }

    // Outputs the view selector form with mode and sort dropdowns
    protected final void writeViewSelector() {
        html.append("</td>\n<td><form method='get' action='' accept-charset='UTF-8'>");
        writeHitSelector();

        FileListingPage instance = this;
        // The labels line up with Persistable.viewNames by index. The loop runs from the end, so
        // options appear in reverse order, and the current view is selected.
        String[] names = new String[]{Messages.getString(71), Messages.getString(72), Messages.getString(73), Messages.getString(74)};
        instance.html.append("<select name='view' title='").append(Messages.getString(75)).append("'>");
        for (int index = Persistable.viewNames.length; index-- > 0;) {
            instance.html.append("<option value='").append(Persistable.viewNames[index]).append('\'');
            if (index == instance.view) {
                instance.html.append(" selected='selected'");
            }
            instance.html.append('>').append(names[index]).append("</option>");
        }
        instance.html.append("</select>");

        // The three sort labels are paired with the sort keys by index in writeSortSelector.
        writeSortSelector(new String[]{Messages.getString(64), Messages.getString(66), Messages.getString(69)});
        html.append("<input type='submit' value='").append(Messages.getString(63)).append("' title='").append(Messages.getString(62)).append("'></form>");
    }
}
