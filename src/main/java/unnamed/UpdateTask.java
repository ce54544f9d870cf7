/*
 * Runs an update job over the pages queued for it, in one of two modes chosen by whether the job
 * has an update folder. Without one, each queued page and the style sheets and links it references
 * are served from their cache files, and new links are queued for the next pass. With one, pages
 * are fetched, compared with the stored copy, written when changed, and a report file (plus an
 * optional missing-files report) is kept. The constructor replaces options.directories for the run
 * and keeps the old array in savedFiles, and completeRun puts it back. processQueue drains
 * pendingTasks in passes, and links found during a pass go into a fresh map for the next pass.
 */
package unnamed;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Fetches queued pages of an update job and writes the update report.
 */
public final class UpdateTask extends CacheSession {
    /**
     * The archive directory array the options held before construction; completeRun writes it back
     * into options.directories whichever mode ran.
     */
    private final File[] savedFiles;

    /**
     * Sets the archive directories for the update job and opens the reports.
     */
    UpdateTask(final UpdateSettingsPanel parent, final UpdateConfig2 update, final boolean clean) {
        super(parent, update, "/update/");
        this.mainButton.setText(Messages.getString(176));

        // Logged before the archive directories are changed, so the options text still shows the
        // surf options as they were given.
        this.log(2,
                new StringBuilder(100).append(Messages.getString(282)).append(' ').append(this.options).append(
                        '\n').append(Messages.getString(264)).append(' ').append(update.cacheFile).append('\n').toString());

        // Set archive directories depending on mode
        this.savedFiles = this.options.directories;
        // processQueue and completeRun branch on this same null test; in cache mode only the cache
        // folder is searched, while update mode lists the update folder first and the cache folder
        // second.
        if (update.updateFile == null) {
            this.options.directories = new File[]{update.cacheFile};

        } else {
            this.log(2, new StringBuilder(50).append(Messages.getString(262)).append(' ').append(
                    update.updateFile).append('\n').toString());

            // clean update directory
            if (clean) {
                // deleteContents empties the folder but leaves the folder itself, so the report
                // opened below can still be created under it.
                this.deleteContents(update.updateFile);
            }

            // Open report file
            try {
                // Any failure in this block, from opening the file to writing the header, disables
                // the buttons and sets state 4; processQueue only loops while state is 1, so no
                // page is then processed.
                this.openOutputFile("report/update/"); //$NON-NLS-1$

                new PathUtils();
                final StringBuilder header = LicenseManager.createRegisterHeader("MM3-WebAssistant Update ", 1); //$NON-NLS-1$

                // Header lines end in CR LF and a blank line closes the header; both archive paths
                // are written relative to the data directory.
                header.append("updateSet=").append(update.name) //$NON-NLS-1$
                        .append("\r\nsurfSet=").append(this.options.name) //$NON-NLS-1$
                        .append("\r\ncacheArchiv=").append(PathUtils.relativePath(defaults.dataDir, update.cacheFile)) //$NON-NLS-1$
                        .append("\r\nupdateArchiv=").append(PathUtils.relativePath(defaults.dataDir, update.updateFile)) //$NON-NLS-1$
                        .append("\r\n\r\n"); //$NON-NLS-1$
                this.outputStream.write(header.toString().getBytes(StandardCharsets.UTF_8));
            } catch (final Exception e) {
                // The message names the report folder plus the job's folder name.
                this.logException(Messages.format(178, new Object[]{new StringBuilder(32).append("report/update/").append(update.folderName).toString()}), e); //$NON-NLS-1$
                // A partly written report file is removed; a failing delete is ignored so the
                // cleanup below still runs.
                if ((this.outputFile != null)) {
                    try {
                        this.outputFile.delete();
                    } catch (final Exception f2) {
                    }
                }
                // With these null, completeRun skips the flush and close and has no report file to
                // delete.
                this.outputFile = null;
                this.outputStream = null;
                this.setButtonEnabled(this.mainButton, false);
                this.setButtonEnabled(this.autoScrollBox, false);
                this.setButtonEnabled(this.skipButton, false);
                // The same state completeRun ends with; processQueue's loops need state 1, so the
                // run does no work.
                this.state = 4;
            }

            // Open missing files report
            if (defaults.historyFileNotFound) {
                // openTempFile can leave tempStream null, which the next test checks before the
                // header is written.
                this.openTempFile("report/update/fileNotFound/"); //$NON-NLS-1$

                if (this.tempStream != null) {
                    // Shorter than the main report header: it names only the two settings sets and
                    // no archive paths.
                    final StringBuilder header = LicenseManager.createRegisterHeader("MM3-WebAssistant Update ", 1); //$NON-NLS-1$

                    header.append("updateSet=").append(update.name) //$NON-NLS-1$
                            .append("\r\nsurfSet=").append(this.options.name) //$NON-NLS-1$
                            .append("\r\n\r\n"); //$NON-NLS-1$
                    try {
                        this.tempStream.write(header.toString().getBytes(StandardCharsets.UTF_8));
                    } catch (final Exception e) {
                        // Unlike the main report, this message uses logFileName rather than the
                        // job's folder name.
                        this.logException(Messages.format(178, new Object[]{new StringBuilder(32).append("report/update/").append(
                                this.logFileName).toString()}), e); //$NON-NLS-1$
                        if ((this.tempFile != null)) {
                            try {
                                this.tempFile.delete();
                            } catch (final Exception f2) {
                            }
                        }
                        // Only the missing-files report is dropped; the main report and the run go
                        // on, and completeRun then has no temp file to keep or delete.
                        this.tempFile = null;
                        this.tempStream = null;
                    }
                }
            }

            // Archive directories for update mode
            this.options.directories = new File[]{update.updateFile, update.cacheFile};
        }

        // Maximum ages for checking cached pages
        if (update.checkCache) {
            // Converted to milliseconds from the validated first interval field; when checkCache
            // is off, maxAge keeps the value it already had.
            this.maxAge = parent.firstIntervalValidator.parsedSpec.toMillis();
        }
        if (update.checkUpdate) {
            // Same for the update archive age from the second interval field, used only when
            // checkUpdate is on.
            this.otherAge = parent.secondIntervalValidator.parsedSpec.toMillis();
        }
        if (update.checkCache || update.checkUpdate) {
            // pageAge takes the larger of the two; for example maxAge 86,400,000 and otherAge
            // 604,800,000 give 604,800,000.
            this.pageAge = Math.max(this.maxAge, this.otherAge);
        }
    }


    /**
     * Fetches queued pages until the queue is empty or the task stops.
     */
    @Override
    public final void processQueue() {
        // Both branches share the pass structure; the first serves pages from cache files through
        // client.serveFile, the second fetches them with fetchPage and may write them to the
        // update archive.
        if (((UpdateConfig2) this.job).updateFile == null) {
            // A pass starts only while state is 1 and something is queued; a state change made
            // during a pass stops the next entry and the next pass.
            while ((this.state == 1) && !(this.pendingTasks.isEmpty())) {
                // Only an alias of this; every field below is this task's own.
                UpdateTask copyOfUpdateTask = this;

                // The pass walks the former pending map while new links go into an empty one, so a
                // page found now is handled in the next pass and not during this iteration.
                copyOfUpdateTask.completedTasks = copyOfUpdateTask.pendingTasks;
                copyOfUpdateTask.pendingTasks = new TreeMap<>(pathComparator);

                // Counts down by one per entry, exceptions included, and is handed to logNumbered
                // for the running number.
                int queueLength = copyOfUpdateTask.completedTasks.size();
                // pass is read then incremented, so the logged number is that of the pass now
                // starting.
                copyOfUpdateTask.log(0, Messages.format(170,
                        new Object[]{Integer.toString(copyOfUpdateTask.pass++), Integer.toString(queueLength)}));

                final Iterator<ResourceNode> cursor = copyOfUpdateTask.completedTasks.values().iterator();
                // The state is checked before each entry, so a stop takes effect between pages
                // rather than inside one.
                while ((copyOfUpdateTask.state == 1) && cursor.hasNext()) {
                    try {
                        final ResourceNode entry = cursor.next();
                        // The do loop repeats while currentTask is not null; followRedirect sets
                        // it to the redirect target, and the other outcomes below set it to null.
                        copyOfUpdateTask.currentTask = entry.entry;
                        do {
                            copyOfUpdateTask.currentUrl = copyOfUpdateTask.currentTask.url;
                            copyOfUpdateTask.logNumbered(queueLength, copyOfUpdateTask.verbose ? null : ""); //$NON-NLS-1$

                            // Cleared so a rule matched for the previous page does not carry into
                            // selectAction for this one.
                            copyOfUpdateTask.matchedRule = null;
                            final int action;
                            // Codes 5 and 32 are logged as accepted or rejected without any
                            // request; every other code serves the cached file.
                            if ((action = copyOfUpdateTask.selectAction(entry)) == 5) {
                                copyOfUpdateTask.logAccepted();
                            } else if (action == 32) {
                                copyOfUpdateTask.logRejected();

                            } else {
                                // Send request
                                copyOfUpdateTask.httpResponse =
                                        copyOfUpdateTask.client.serveFile(copyOfUpdateTask.currentTask.cacheFile, "keep-alive"); //$NON-NLS-1$

                                // Get response header
                                switch (copyOfUpdateTask.httpResponse.statusCode) {
                                    case 200: // 200 Ok

                                        // Check content type
                                        final int matchAction;
                                        // Checked again now that the response is known; 10 logs
                                        // accepted, 32 rejected, and only other codes process the
                                        // page.
                                        if ((matchAction = copyOfUpdateTask.selectRetryAction(entry, action)) == 10) {
                                            copyOfUpdateTask.logAccepted();
                                        } else if (matchAction == 32) {
                                            copyOfUpdateTask.logRejected();

                                        } else {
                                            // Recorded before the links are read, so a link back
                                            // to this page is classed as already visited.
                                            copyOfUpdateTask.visitedUrls.add(copyOfUpdateTask.currentTask.key);

                                            // Parse page if result html
                                            if ("text/html".equals(copyOfUpdateTask.httpResponse.contentType) //$NON-NLS-1$
                                                    && !copyOfUpdateTask.currentTask.isSkipped()) {
                                                // Set referer for queing new links
                                                copyOfUpdateTask.referer = copyOfUpdateTask.currentUrl.spec;

                                                final EncodedText content = copyOfUpdateTask.client.readBody();
                                                // After parse and collectLinks, taskRegistry.links
                                                // holds the page's links and taskRegistry.response
                                                // the text parsed next for CSS URLs.
                                                copyOfUpdateTask.taskRegistry.parse(content, copyOfUpdateTask.currentUrl, copyOfUpdateTask.options);
                                                copyOfUpdateTask.taskRegistry.collectLinks();
                                                UpdateTask copyOfUpdateTask2 = copyOfUpdateTask;
                                                final TreeMap<String, ContentProcessor> cssUrls = new TreeMap<>(pathComparator);
                                                copyOfUpdateTask2.parseCssUrls(copyOfUpdateTask2.taskRegistry.response.toString(), cssUrls);
                                                // Kept only for the blank log line after the fetches
                                                // below.
                                                final boolean isImport = !cssUrls.isEmpty();

                                                // Read missing @import files
                                                final ContentProcessor pageTask = copyOfUpdateTask2.currentTask;
                                                // The page task and URL are saved because the
                                                // fetches below overwrite currentTask and
                                                // currentUrl; both are restored before links are
                                                // classed.
                                                final Url pageUrl = copyOfUpdateTask2.currentUrl;
                                                // collectTasks serves each CSS file found and
                                                // returns the URLs found inside those files, or the
                                                // same empty map when there were none.
                                                final Map<String, ContentProcessor> taskList = copyOfUpdateTask2.collectTasks(cssUrls);
                                                // Adds the page's cached links that are not yet
                                                // processed, so they are served in the same loop as
                                                // the CSS-referenced URLs.
                                                copyOfUpdateTask2.collectNew(copyOfUpdateTask2.taskRegistry.links, taskList);

                                                // Retrieve missing CSS @import / embedded URLs
                                                final Map<String, ContentProcessor> pendingUrls = taskList;
                                                UpdateTask copyOfUpdateTask3 = copyOfUpdateTask2;
                                                // Counts down per URL for the numbered verbose log.
                                                int queueLength_ = pendingUrls.size();
                                                if (queueLength_ != 0) {
                                                    // Each URL is served once from its cache file;
                                                    // nothing fetched here is parsed, so its own links
                                                    // are not followed.
                                                    for (final ContentProcessor task : pendingUrls.values()) {
                                                        try {
                                                            copyOfUpdateTask3.currentTask = task;
                                                            copyOfUpdateTask3.currentUrl = copyOfUpdateTask3.currentTask.url;
                                                            do {
                                                                if (copyOfUpdateTask3.verbose) {
                                                                    copyOfUpdateTask3.logNumbered(queueLength_, "    "); //$NON-NLS-1$
                                                                }
                                                                copyOfUpdateTask3.httpResponse =
                                                                        copyOfUpdateTask3.client.serveFile(copyOfUpdateTask3.currentTask.cacheFile, "keep-alive"); //$NON-NLS-1$

                                                                // Mark url visited
                                                                // (also sites in error)
                                                                copyOfUpdateTask3.visitedUrls.add(copyOfUpdateTask3.currentTask.key);

                                                                // A 200 only counts the page; other codes are logged
                                                                // in verbose mode.
                                                                switch (copyOfUpdateTask3.httpResponse.statusCode) {
                                                                    case 200: // 200 Ok
                                                                        copyOfUpdateTask3.pageCount++;
                                                                        break;
                                                                    case 302: // 302 Moved
                                                                        copyOfUpdateTask3.followRedirect(copyOfUpdateTask3.verbose);
                                                                        // continue jumps to the while test and skips the
                                                                        // null assignment, so a redirect target that
                                                                        // followRedirect accepted is served in the same
                                                                        // round.
                                                                        continue;
                                                                    default:
                                                                        if (copyOfUpdateTask3.verbose) {
                                                                            copyOfUpdateTask3.log(3, Messages.format(163,
                                                                                    new Object[]{Integer.toString(copyOfUpdateTask3.httpResponse.statusCode)}));
                                                                        }
                                                                }
                                                                // Any outcome but a redirect ends the do loop for
                                                                // this URL.
                                                                copyOfUpdateTask3.currentTask = null;
                                                            } while (copyOfUpdateTask3.currentTask != null);
                                                        } catch (final Exception e1) {
                                                            // A failing URL is logged and the loop goes on with
                                                            // the next one.
                                                            copyOfUpdateTask3.logException(null, e1);
                                                        }
                                                        queueLength_--;
                                                    }
                                                    // Shared request fields are cleared so the page's
                                                    // own handling below sees no response left from
                                                    // these fetches.
                                                    copyOfUpdateTask3.currentTask = null;
                                                    copyOfUpdateTask3.currentUrl = null;
                                                    copyOfUpdateTask3.httpRequest = null;
                                                    copyOfUpdateTask3.httpResponse = null;
                                                }
                                                // In verbose mode the numbered lines of the fetches
                                                // are closed with a line break, and only when
                                                // something was found.
                                                if (copyOfUpdateTask2.verbose && (isImport || !taskList.isEmpty())) {
                                                    copyOfUpdateTask2.log(2, "\r\n"); //$NON-NLS-1$
                                                }
                                                // Restores the page saved before the fetches, since
                                                // the rule lookup and link records below refer to
                                                // currentTask.
                                                copyOfUpdateTask2.currentTask = pageTask;
                                                copyOfUpdateTask2.currentUrl = pageUrl;

                                                // Compile task array
                                                final FilterList matchRule =
                                                        ((UpdateConfig2) copyOfUpdateTask2.job).domainFilter.findRule(copyOfUpdateTask2.currentTask);
                                                // Keyed by link key, so a link that appears twice on
                                                // the page yields one record, the last one written.
                                                final HashMap<String, ResourceNode> pageList = new HashMap<String, ResourceNode>();
                                                // Set when a new link is neither accepted nor
                                                // excluded by its rule; confirmDownload receives it
                                                // with the list.
                                                boolean failed = false;
                                                final Iterator<ContentProcessor> pageCursor = copyOfUpdateTask2.taskRegistry.links.iterator();
                                                while (pageCursor.hasNext()) {
                                                    final ContentProcessor pageAdd;
                                                    // Links without a cache file are left out, since
                                                    // this mode reads only cached pages.
                                                    if ((pageAdd = pageCursor.next()).cached) {
                                                        final String pageKey = pageAdd.key;
                                                        final ResourceNode pageEntry;
                                                        // Tests run in this order: failed (hits 2), visited
                                                        // (hits 3), already queued in this or the next pass
                                                        // (hits 1), then a new record with hits 0 or 1.
                                                        if (copyOfUpdateTask2.failedUrls.containsKey(pageKey)) {
                                                            // Mark url already failed
                                                            (pageEntry = new ResourceNode(matchRule, pageAdd, copyOfUpdateTask2.currentTask)).hits = 2;

                                                        } else if (copyOfUpdateTask2.visitedUrls.contains(pageKey)) {
                                                            // Mark url already visited
                                                            (pageEntry = new ResourceNode(matchRule, pageAdd, copyOfUpdateTask2.currentTask)).hits = 3;

                                                        } else {
                                                            // Read from new queue
                                                            ResourceNode pageEntry_ = (ResourceNode) copyOfUpdateTask2.completedTasks.get(pageKey);
                                                            // The current pass is searched first, then the queue
                                                            // being built for the next pass.
                                                            if (pageEntry_ == null) {
                                                                pageEntry_ = (ResourceNode) copyOfUpdateTask2.pendingTasks.get(pageKey);
                                                            }
                                                            if (pageEntry_ != null) {
                                                                // Reuse existing queue record
                                                                (pageEntry = pageEntry_).hits = 1;
                                                                // A reused record loses its title and labels.
                                                                pageEntry.title = null; // Reset link title
                                                                pageEntry.labels = null; // Reset labels

                                                            } else if (!(pageEntry =
                                                                    new ResourceNode(matchRule, pageAdd, copyOfUpdateTask2.currentTask)).isAccepted()
                                                                    && !pageEntry.isExcluded()) {
                                                                // Mark url for review
                                                                pageEntry.hits = 0;
                                                                // Only links needing review set this flag; failed,
                                                                // visited and accepted links leave it as it was.
                                                                failed = true;

                                                            } else {
                                                                // Mark url accepted
                                                                pageEntry.hits = 1;
                                                            }
                                                        }
                                                        // Add task to list
                                                        pageList.put(pageKey, pageEntry);
                                                    }
                                                }

                                                // Confirm task(s) by adding to queue
                                                copyOfUpdateTask2.confirmDownload(pageList, failed, matchRule);
                                                // queueSkipped is left out only when state is 3.
                                                if (copyOfUpdateTask2.state != 3) {
                                                    copyOfUpdateTask2.queueSkipped();
                                                }

                                                // Update log counter
                                                copyOfUpdateTask.successCount++;
                                            } else { // Content type not accepted
                                                // Reached for a response that is not HTML or a task
                                                // that is skipped; nothing is parsed.
                                                copyOfUpdateTask.failureCount++;
                                            }
                                        }
                                        // Ends the do loop for this entry after a 200.
                                        copyOfUpdateTask.currentTask = null;
                                        break;

                                    case 302: // 302 Moved
                                        // Always logs the target here; followRedirect leaves
                                        // currentTask null or sets it to an unprocessed cached
                                        // target, which the do loop then serves.
                                        copyOfUpdateTask.followRedirect(true);
                                        break;

                                    default:
                                        // Any other status is logged with its code and the entry
                                        // ends.
                                        copyOfUpdateTask.log(3, Messages.format(163,
                                                new Object[]{Integer.toString(copyOfUpdateTask.httpResponse.statusCode)}));
                                        copyOfUpdateTask.currentTask = null;
                                }
                            }
                        } while (copyOfUpdateTask.currentTask != null);
                    } catch (final Exception e1) {
                        // Log exception and continue with next entry
                        copyOfUpdateTask.logException(null, e1);
                    }
                    // Runs after the try, so the running number drops even when the entry threw.
                    queueLength--;
                }
                // Cleared after each pass so no request, response or task outlives it.
                copyOfUpdateTask.currentTask = null;
                copyOfUpdateTask.currentUrl = null;
                copyOfUpdateTask.httpRequest = null;
                copyOfUpdateTask.httpResponse = null;
            }

        } else {
            // Same pass and swap rules as the cache-only branch above.
            while ((this.state == 1) && !(this.pendingTasks.isEmpty())) {
                UpdateTask copyOfUpdateTask = this;

                copyOfUpdateTask.completedTasks = copyOfUpdateTask.pendingTasks;
                copyOfUpdateTask.pendingTasks = new TreeMap<>(pathComparator);

                int queueLength = copyOfUpdateTask.completedTasks.size();
                copyOfUpdateTask.log(0, Messages.format(170,
                        new Object[]{Integer.toString(copyOfUpdateTask.pass++), Integer.toString(queueLength)}));

                final Iterator<ResourceNode> cursor = copyOfUpdateTask.completedTasks.values().iterator();
                while ((copyOfUpdateTask.state == 1) && cursor.hasNext()) {
                    // Set when the connection store was used for the page
                    boolean storeUsed = false;
                    // storeUsed becomes true when the page's output file was read or written;
                    // after the entry, countdown runs only in that case and only when keepOpen is
                    // set.
                    try {
                        final ResourceNode entry = cursor.next();
                        copyOfUpdateTask.currentTask = entry.entry;
                        do {
                            copyOfUpdateTask.currentUrl = copyOfUpdateTask.currentTask.url;
                            // The numbered line uses the count that drops by one per entry.
                            copyOfUpdateTask.logNumbered(queueLength, copyOfUpdateTask.verbose ? null : ""); //$NON-NLS-1$

                            copyOfUpdateTask.matchedRule = null;
                            final int action;
                            // Codes 5 and 32 make no request; other codes reach fetchPage, whose
                            // second argument is bit 8 of entry.misses: misses 9 (binary 1001)
                            // gives true and misses 7 gives false.
                            if ((action = copyOfUpdateTask.selectAction(entry)) == 5) {
                                copyOfUpdateTask.logAccepted();

                            } else if (action == 32) {
                                copyOfUpdateTask.logRejected();

                            } else {
                                // Fetch page
                                copyOfUpdateTask.fetchPage(
                                        true,
                                        (entry.misses & 8) > 0);

                                // Get response header
                                switch (copyOfUpdateTask.httpResponse.statusCode) {
                                    // fetchPage has left its response in httpResponse, read here
                                    // the same way as in the cache-only branch.
                                    case 200: // 200 Ok

                                        // Check content type
                                        final int matchAction;
                                        // As above, 10 and 32 end processing without touching the
                                        // page.
                                        if ((matchAction = copyOfUpdateTask.selectRetryAction(entry, action)) == 10) {
                                            copyOfUpdateTask.logAccepted();
                                        } else if (matchAction == 32) {
                                            copyOfUpdateTask.logRejected();

                                        } else {
                                            // Visited is recorded before links are classed, so a
                                            // link back to this page gets hits 3.
                                            copyOfUpdateTask.visitedUrls.add(copyOfUpdateTask.currentTask.key);

                                            // Parse page if result html
                                            final boolean matchLink = !copyOfUpdateTask.currentTask.isSkipped();
                                            // matchLink is computed once and used again in the
                                            // non-HTML branch to decide whether a request line is
                                            // written.
                                            if ("text/html".equals(copyOfUpdateTask.httpResponse.contentType) //$NON-NLS-1$
                                                    && matchLink) {
                                                // Set referer for queing new links
                                                copyOfUpdateTask.referer = copyOfUpdateTask.currentUrl.spec;
                                                // Kept so writeRequest below runs against the page's
                                                // own URL.
                                                final Url pageUrl = copyOfUpdateTask.currentUrl;

                                                // Only a true value here writes the page's request
                                                // line.
                                                boolean save = false;
                                                // A cached page is parsed from the live response and
                                                // its links queued; otherwise the response is read
                                                // into the page's output file and compared with the
                                                // earlier body.
                                                if (copyOfUpdateTask.currentTask.cached) {
                                                    // Parse links from HTML page
                                                    // Compare content and queue list
                                                    copyOfUpdateTask.taskRegistry.parse(copyOfUpdateTask.client.readBody(), copyOfUpdateTask.currentUrl,
                                                            copyOfUpdateTask.options);
                                                    copyOfUpdateTask.taskRegistry.collectLinks();
                                                    save = copyOfUpdateTask.processPage();
                                                } else {
                                                    // Marked before the read, so countdown still runs
                                                    // after the entry even when the read fails.
                                                    storeUsed = true;
                                                    // Compare stored content and queue list
                                                    final EncodedText content = copyOfUpdateTask.connection.readToBuffer(copyOfUpdateTask.currentTask.getOutputFile());
                                                    // readToBuffer may give null, in which case the page
                                                    // is not compared and save stays false.
                                                    if (content != null) {
                                                        save = copyOfUpdateTask.saveIfChanged(content);
                                                    }
                                                }
                                                if (save) {
                                                    // fetchAll in processPage cleared currentUrl
                                                    copyOfUpdateTask.currentUrl = pageUrl;
                                                    // At this point referer holds the page's own spec,
                                                    // set just above.
                                                    copyOfUpdateTask.writeRequest(copyOfUpdateTask.referer);
                                                }

                                                // Update log counter
                                                copyOfUpdateTask.successCount++;

                                            } else {
                                                // Content type not accepted
                                                if (!copyOfUpdateTask.currentTask.cached) {
                                                    // A page that is not HTML or is skipped, and has no
                                                    // cache file, is still downloaded to its output
                                                    // file; its request is written only when it is not
                                                    // skipped.
                                                    copyOfUpdateTask.savePage();
                                                    storeUsed = true;
                                                    if (matchLink) {
                                                        copyOfUpdateTask.writeRequest(copyOfUpdateTask.currentUrl.spec);
                                                    }
                                                }
                                                // Counted whether or not the page was saved.
                                                copyOfUpdateTask.failureCount++;
                                            }
                                        }
                                        // Cleared so later entries do not inherit this page's
                                        // referer.
                                        copyOfUpdateTask.referer = null;
                                        copyOfUpdateTask.currentTask = null;
                                        break;

                                    case 302: // 302 Moved
                                        // The open connection is closed before handleRedirect
                                        // starts the next request.
                                        if (copyOfUpdateTask.connection != null) {
                                            copyOfUpdateTask.connection.close();
                                        }
                                        copyOfUpdateTask.handleRedirect(true);
                                        // The referer for the next round is whatever URL
                                        // handleRedirect left in currentUrl.
                                        copyOfUpdateTask.referer = copyOfUpdateTask.currentUrl.toString();
                                        break;

                                    case 401: // 401 Authorization required
                                        // Authorization and proxy authentication are handled
                                        // elsewhere; the do loop goes on while they leave
                                        // currentTask set.
                                        copyOfUpdateTask.handleUnauthorized(true);
                                        break;
                                    case 407: // 407 Authentication required
                                        copyOfUpdateTask.handleProxyAuth(true);
                                        break;
                                    default:
                                        // Other status codes and, below, exceptions both go
                                        // through sendErrorResponse; for a status the exception
                                        // argument is null.
                                        copyOfUpdateTask.sendErrorResponse(true, null);
                                        copyOfUpdateTask.currentTask = null;
                                }
                            }
                        } while (copyOfUpdateTask.currentTask != null);
                    } catch (final Exception e1) {
                        // Log exception and continue with next entry
                        copyOfUpdateTask.sendErrorResponse(true, e1);
                    }
                    // Drops even after an exception, keeping the running number in step with the
                    // entries.
                    queueLength--;
                    // countdown runs only for entries that read or wrote the store, and only when
                    // the job keeps its connection open.
                    if (storeUsed && ((UpdateConfig2) copyOfUpdateTask.job).keepOpen) {
                        copyOfUpdateTask.countdown();
                    }
                }
                // Clears the shared fields after the pass, referer included in this mode.
                copyOfUpdateTask.referer = null;
                copyOfUpdateTask.currentTask = null;
                copyOfUpdateTask.currentUrl = null;
                copyOfUpdateTask.httpRequest = null;
                copyOfUpdateTask.httpResponse = null;
            }
        }
    }

    /**
     * Closes the reports, restores the archive directories and logs the result.
     */
    @Override
    public final void completeRun() {
        // The report stream exists only in update mode; it is flushed and closed with errors
        // ignored, then the session is finished and cookies dumped.
        if (((UpdateConfig2) this.job).updateFile != null) {
            if (this.outputStream != null) {
                try {
                    this.outputStream.flush();
                    this.outputStream.close();
                } catch (final Exception f) {
                }
            }
            this.finishSession();
            this.dumpCookies();
        }

        // Restore saved archive directories
        this.options.directories = this.savedFiles;

        // Runs after options.directories is set back to the saved array, so the surf options hold
        // their own folders again in either mode.
        this.reportFailures();

        // Write summary
        this.logSummary();

        // The cache-only mode writes no report, so there is nothing for the main button to open.
        if (((UpdateConfig2) this.job).updateFile == null) {
            this.setButtonEnabled(this.mainButton, false);
        } else {
            this.log(2, Messages.format(158, new Object[]{Integer.toString(this.writeCount)}));
            // The report is kept only when at least one page was written; its link is the base URL
            // plus the update path and the job's folder name, and the button is relabelled to open
            // it.
            if (this.writeCount > 0) {
                final StringBuilder string_;
                (string_ = defaults.baseUrlWith("/update/")).append(((UpdateConfig2) this.job).folderName); //$NON-NLS-1$
                this.log(2, Messages.format(157, new Object[]{string_}));
                this.setButtonEnabled(this.mainButton, true);
                this.mainButton.setText(Messages.getString(171));

            } else {
                // Nothing written
                this.setButtonEnabled(this.mainButton, false);
                // outputFile is null when opening the report failed in the constructor, so there
                // is nothing to delete.
                if (this.outputFile != null) {
                    this.outputFile.delete();
                }
            }
            // The missing-files report is kept only when errorCount is above zero; with errorCount
            // 0 it is deleted.
            if (this.tempFile != null) {
                // Keep log file if modified by failed requests
                if (this.errorCount == 0) {
                    this.tempFile.delete();
                } else {
                    final StringBuilder string_;
                    (string_ = defaults.baseUrlWith("/update/fileNotFound/")).append(((UpdateConfig2) this.job).folderName); //$NON-NLS-1$
                    this.log(2, Messages.format(157, new Object[]{string_}));
                }
            }
        }

        // Unlock job
        ((UpdateConfig2) this.job).readOnly = false;

        // Called after the job's readOnly flag is cleared, so the refreshed state sees the job
        // unlocked.
        this.config.updateEnabledState();

        // State 4 ends the run; the constructor uses the same value when the report cannot be
        // opened.
        this.state = 4;

        // Close if action "exit" is set
        if (this.config.cacheConfigStore.containsKey("exit")) {
            // Runs only when the stored settings hold an exit key.
            this.config.close();
        }
    }


    /*
     * Retrieves StyleSheet files referenced by @import
     * @param map parsed css links
     * @return links found in the fetched files
     */
    private Map collectTasks(final TreeMap map) {
        // size_ counts down per file for the numbered verbose log.
        int size_;
        // With no CSS URLs the given map itself is returned, not a copy.
        if ((size_ = map.size()) == 0) {
            return map;
        }

        // URLs found inside the served files are collected here, ordered by path; a path found
        // twice keeps one entry.
        final TreeMap outHash = new TreeMap<>(pathComparator);
        for (final ContentProcessor task : (Collection<ContentProcessor>) map.values()) {
            try {
                this.currentTask = task;
                this.currentUrl = this.currentTask.url;
                do {
                    if (this.verbose) {
                        this.logNumbered(size_, "    "); //$NON-NLS-1$
                    }
                    // Served from the cache file, as in the cache-only mode of processQueue.
                    this.httpResponse = this.client.serveFile(this.currentTask.cacheFile, "keep-alive"); //$NON-NLS-1$

                    // Mark url visited (also sites in error)
                    this.visitedUrls.add(this.currentTask.key);

                    switch (this.httpResponse.statusCode) {
                        case 200: // 200 Ok
                            // Only 200 bodies are scanned; the URLs found go to outHash and are
                            // not served here, so one level of references is followed.
                            this.parseCssUrls(this.client.readBody().toString(), outHash);
                            this.pageCount++;
                            break;

                        case 302: // 302 Moved
                            this.followRedirect(this.verbose);
                            // continue jumps to the while test, serving a redirect target in the
                            // same round when followRedirect set one.
                            continue;
                        default:
                            if (this.verbose) {
                                this.log(3, Messages.format(163,
                                        new Object[]{Integer.toString(this.httpResponse.statusCode)}));
                            }
                    }
                    // Any other outcome ends the do loop for this file.
                    this.currentTask = null;
                } while (this.currentTask != null);
            } catch (final Exception e) {
                // A failing file is logged and the next one is tried.
                this.logException(null, e);
            }
            size_--;
        }
        // Shared request fields are cleared before the caller restores the page's own task and
        // URL.
        this.currentTask = null;
        this.currentUrl = null;
        this.httpRequest = null;
        this.httpResponse = null;

        return outHash;
    }


    /*
     * Copy missing new links to tree map
     */
    private void collectNew(final ArrayList list, final Map map) {
        // Only cached links not yet processed are added, under their key; a key already in the map
        // is overwritten.
        list.forEach((Consumer<ContentProcessor>) oneLink -> {
            if (oneLink.cached) {
                final String pageKey = oneLink.key;
                if (!UpdateTask.this.isProcessed(pageKey)) {
                    map.put(pageKey, oneLink);
                }
            }
        });
    }


    /*
     * Compares the stored page with the previous response and queues its links
     * @return true if the page is to be saved
     */
    private boolean saveIfChanged(final EncodedText newText) {
        // The previous body is read from the client's stream when one is open; a failing read
        // leaves oldText null.
        EncodedText oldText = null;

        // Get old content from web client
        if (this.client.stream != null) {
            try {
                oldText = this.client.readBody();
            } catch (final Exception ignore) {
            }
        }

        boolean escape = false;
        boolean add = false;
        // escape is true when the old and new bytes are equal; add is true only when they differ
        // and findTargets finds its targets in the old text.
        if (oldText != null) {
            add = !(escape = Arrays.equals(oldText.bytes, newText.bytes)) &&
                    this.taskRegistry.findTargets(oldText);
        }

        boolean saveText = false;
        try {
            // The new text is parsed even when it is unchanged, so processPage below still queues
            // its links.
            this.taskRegistry.parse(newText, this.currentUrl, this.options);
            this.taskRegistry.collectLinks();
            if (!escape) {
                // Saved when the bytes differ and either add is false, as with no old text, or
                // hasUnseenText reports text not seen before; identical bytes leave saveText false
                // at this step.
                saveText = !add || this.taskRegistry.hasUnseenText();
            }
            // In verbose mode the message appears only when saving was decided before processPage;
            // the second check below logs only in non-verbose mode.
            if (this.verbose && saveText) {
                this.log(3, Messages.getString(169));
            }
        } catch (final Exception e) {
            // A parse failure returns false without running processPage.
            this.logException(null, e);
            return false;
        }

        // Save page if link list modified
        if (this.processPage()) {
            // A true result from processPage forces a save even for unchanged bytes.
            saveText = true;
        }
        if (!this.verbose && saveText) {
            this.log(3, Messages.getString(169));
        }
        return saveText;
    }


    /*
     * Compiles the task array from the parsed links and confirms
     * the task(s) by adding to queue
     */
    private boolean processPage() {
        // One rule, found for the page itself, is given to every link record built below.
        final FilterList matchRule = ((UpdateConfig2) this.job).domainFilter.findRule(this.currentTask);

        // Keyed by link key, so a link that appears twice yields one record, the last one written.
        final HashMap<String, ResourceNode> pageList = new HashMap<String, ResourceNode>();
        // Set when any new link is neither accepted nor excluded, and passed on to
        // confirmDownload.
        boolean failed = false;

        final Iterator<ContentProcessor> pageCursor = this.taskRegistry.links.iterator();
        while (pageCursor.hasNext()) {
            final ContentProcessor pageAdd;
            // Only links with a cache file are classed; others are left out of the list.
            if ((pageAdd = pageCursor.next()).cached) {
                final String pageKey = pageAdd.key;
                final ResourceNode pageEntry;
                // Tests run in this order: failed (hits 2), visited (hits 3), already queued (hits
                // 1), then a new record with hits 0 or 1.
                if (this.failedUrls.containsKey(pageKey)) {
                    // Mark key already failed
                    (pageEntry = new ResourceNode(matchRule, pageAdd, this.currentTask)).hits = 2;

                } else if (this.visitedUrls.contains(pageKey)) {
                    // Mark key already visited
                    (pageEntry = new ResourceNode(matchRule, pageAdd, this.currentTask)).hits = 3;

                } else {
                    // Read from new queue
                    ResourceNode pageEntry_ = (ResourceNode) this.completedTasks.get(pageKey);
                    // The current pass is searched first, then the queue for the next pass.
                    if (pageEntry_ == null) {
                        pageEntry_ = (ResourceNode) this.pendingTasks.get(pageKey);
                    }
                    if (pageEntry_ != null) {
                        // Reuse existing queue record
                        (pageEntry = pageEntry_).hits = 1;
                        // A reused record loses its title and labels.
                        pageEntry.title = null; // Reset link title
                        pageEntry.labels = null; // Reset labels

                    } else if (!(pageEntry = new ResourceNode(matchRule, pageAdd, this.currentTask)).isAccepted() &&
                            !pageEntry.isExcluded()) {
                        // Mark url for review
                        pageEntry.hits = 0;
                        failed = true;

                    } else {
                        // Mark url accepted
                        pageEntry.hits = 1;
                    }
                }
                // Add task to list
                pageList.put(pageKey, pageEntry);
            }
        }

        // Confirm task(s) by adding to queue
        this.confirmDownload(pageList, failed, matchRule);

        // fetchAll runs after the list is confirmed; its result is what the caller uses to decide
        // whether to save.
        final boolean done = this.fetchAll();

        // queueSkipped is left out only when state is 3; the same result is returned either way.
        if (this.state == 3) {
            return done;
        } else {
            this.queueSkipped();
            return done;
        }
    }


    /*
     * Follows the Location header of a 302 response
     */
    private void followRedirect(final boolean logAction) {
        String value;
        // A relative Location such as ../x.html is resolved against the current task's URL; when
        // that fails the raw value is kept.
        if ((value = this.httpResponse.getValue("Location")) != null) {
            // Resolve location relative to the current URL
            try {
                value = new URL(new URL(this.currentTask.url.spec), value).toString();
            } catch (final Exception ignore) {
            }
        }

        // Logs the target after the arrow; with no Location header the target logged is null.
        if (logAction) {
            this.log(3, " > ");//$NON-NLS-1$
            this.log(2, value);
        }

        // Without a Location header the redirect cannot be followed and the do loop ends.
        if (value == null) {
            this.currentTask = null;

        } else {
            this.currentUrl = new Url(value);

            // A rule mode of 0 is replaced by 1 for the new task; every other setting comes from
            // the surf options.
            final ContentProcessor newTask = new ContentProcessor(this.currentUrl, this.options.directories,
                    this.options.ruleArray, this.options.ruleListArray, (this.options.ruleMode == 0) ? 1 : this.options.ruleMode, this.options.ruleSets);
            newTask.process();
            // A skipped or invalid target ends the do loop without being served.
            if (newTask.isSkipped() || !newTask.isValid()) {
                this.currentTask = null;
            } else {
                newTask.resolve();
                // checkCache sets cached; an uncached target is dropped because this path serves
                // only cache files.
                newTask.checkCache();
                if (!newTask.cached) {
                    this.currentTask = null;
                } else {
                    // A target already processed is dropped, which stops pages that redirect to
                    // each other from looping.
                    this.currentTask = this.isProcessed(newTask.key) ? null : newTask;
                }
            }
        }
    }


    /*
     * @return content of the current page, read into its cache file
     */
    @Override
    public final EncodedText fetchContent() {
        final EncodedText text;

        // The response is stored into the page's file while it is read. The message is logged in
        // verbose mode.
        text = this.connection.readToBuffer(this.currentTask.getOutputFile());
        // The same message savePage and saveIfChanged log.
        if (this.verbose) {
            this.log(3, Messages.getString(169));
        }
        return text;
    }


    /*
     * Stores the response of the current page into its cache file
     */
    @Override
    public final void savePage() {
        // The response goes straight to the page's output file; nothing is returned or parsed.
        this.connection.download(this.currentTask.getOutputFile());
        if (this.verbose) {
            this.log(3, Messages.getString(169));
        }
    }


    /*
     * Deletes the contents of a folder recursively
     */
    private void deleteContents(final File folder) {
        final File[] list;
        // listFiles gives null for a non-directory or a failed listing, which ends the call
        // without deleting anything.
        if ((list = folder.listFiles()) == null) {
            return;
        }

        // Delete files first
        int index_ = list.length;
        // Files are deleted first and their slots set to null, so the second pass sees only
        // directories and files whose delete threw.
        while (index_-- > 0) {
            try {
                if (!list[index_].isDirectory()) {
                    list[index_].delete();
                    // Mark as handled
                    list[index_] = null;
                }
            } catch (final Throwable f) {
            }
        }

        // Remove subdirectories recursively
        index_ = list.length;
        // Each remaining entry is emptied by recursion, then deleted; the top folder itself is
        // kept and every error is ignored.
        while (index_-- > 0) {
            if (list[index_] != null) {
                try {
                    this.deleteContents(list[index_]);
                    list[index_].delete();
                } catch (final Throwable f) {
                }
            }
        }
    }
}
