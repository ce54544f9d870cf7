/*
 * Crawls a site in passes to build a mirror. Each pass takes the pending queue, requests every
 * entry, stores the body and, for HTML pages, parses links and sorts them into the next pass's
 * queue, so the pass count follows link depth. The constructor writes a shared header to the
 * report file and, when enabled, to a file-not-found temp file. processQueue runs passes until the
 * queue empties, the state leaves 1, or a file, size or time limit stops it. completeRun closes
 * the report, logs results and posts the finishing UI work to the Swing event thread.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/* ------------------------------------------------------------------------ */
/**
 * The MirrorTask class implements mirror creation
 */
/* ------------------------------------------------------------------------ */

public final class MirrorTask extends CacheSession
{
   /* ------------------------------------------------------------------------ */
   /**
    * Creates a new MirrorTask engine
    *
    * @param  appConfig  application configuration
    * @param  settings  mirror settings
    */

   MirrorTask(final MirrorConfigPanel appConfig, final MirrorSettings settings)
   {
      super(appConfig, settings, "/mirror/");
      this.mainButton.setText(Messages.getString(175));
      // The header is built once and written to both the report and the file-not-found file, as
      // CRLF lines ended by a blank line.
      final StringBuilder buffer = LicenseManager.createRegisterHeader("MM3-WebAssistant Mirror ", 1);
      buffer.append("mirrorSet=").append(settings.name).append("\r\n");
      buffer.append("surfSet=").append(this.options.name).append("\r\n");
      buffer.append("\r\n");
      final String header = buffer.toString();
      if (settings.reportEnabled)
      {
         try
         {
            this.openOutputFile("report/mirror/");
            this.outputStream.write(header.getBytes(StandardCharsets.UTF_8));
         }
         catch (final Exception e)
         {
            this.logException(Messages.format(178, new Object[] { "report/mirror/" + settings.folderName }), e);
            // A failed report open or write deletes the partial file and nulls both fields, so
            // processQueue writes no report lines and completeRun has nothing to close.
            if (this.outputFile != null)
            {
               try { this.outputFile.delete(); }
               catch (final Exception e2) { /* ignore - partially built report */ }
            }
            this.outputFile = null;
            this.outputStream = null;
         }
      }
      if (this.defaults.historyFileNotFound)
      {
         // openTempFile may leave tempStream null, which is checked before the header is written.
         this.openTempFile("report/mirror/fileNotFound/");
         if (this.tempStream != null)
         {
            try
            {
               this.tempStream.write(header.getBytes(StandardCharsets.UTF_8));
            }
            catch (final Exception e)
            {
               this.logException(Messages.format(178, new Object[] { "report/update/" + settings.folderName }), e);
               if (this.tempFile != null)
               {
                  try { this.tempFile.delete(); }
                  catch (final Exception e2) { /* ignore - partially built report */ }
               }
               // With tempFile null, completeRun skips the file-not-found branch.
               this.tempFile = null;
               this.tempStream = null;
            }
         }
      }
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final void processQueue()
   {
      final MirrorSettings settings = (MirrorSettings)this.job;
      // An unset limit becomes the type's maximum, so its comparison after each entry never
      // triggers.
      this.depthLimit = (settings.depthLimited ? settings.maxDepth : Integer.MAX_VALUE);
      this.fileLimit = (settings.fileLimited ? settings.maxFiles : Long.MAX_VALUE);
      // Example: maxSizeMb 1000 gives 1000 << 10 = 1,024,000, then << 10 again as a long gives
      // 1,048,576,000 bytes.
      this.sizeLimit = (settings.sizeLimited ? ((long)(settings.maxSizeMb << 10) << 10) : Long.MAX_VALUE);
      // An absolute deadline: 1000 minutes puts it 60,000,000 ms after this call.
      this.timeLimit = (settings.timeLimited ? (settings.maxMinutes * 60L * 1000L + System.currentTimeMillis()) : Long.MAX_VALUE);
      // Counters restart on each call, so limits count from this run only.
      this.filesDone = 0;
      this.bytesDownloaded = 0;
      while (this.state == 1 && !this.pendingTasks.isEmpty()) // active
      {
         // The current queue becomes completedTasks, and links found during this pass go into a
         // fresh pendingTasks ordered by pathComparator, to be worked on the next pass.
         this.completedTasks = this.pendingTasks;
         this.pendingTasks = new TreeMap<>(pathComparator);
         int taskNum = this.completedTasks.size();
         // pass is incremented after logging, so the depth check below sees the following pass
         // number.
         this.log(0, Messages.format(170, new Object[] { Integer.toString(this.pass++), Integer.toString(taskNum) }));
         // Report lines also need an open stream, so a failed report open turns them off.
         final boolean reportEnabled = (settings.reportEnabled && this.outputStream != null);
         final boolean reportVisited = (reportEnabled && settings.reportMode == 1);
         final Iterator<ResourceNode> entryIter = this.completedTasks.values().iterator();
         while (this.state == 1 && entryIter.hasNext())
         {
            // Set only when a body came over the network, so the countdown delay follows real
            // downloads only.
            boolean doDelay = false;
            try
            {
               final ResourceNode sourceEntry = entryIter.next();
               this.currentTask = sourceEntry.entry;
               // Repeats the request for the same entry while currentTask is non-null. Success and
               // error responses clear it; redirect and authentication handling leave it as their
               // handlers set it.
               do
               {
                  this.currentUrl = this.currentTask.url;
                  this.logNumbered(taskNum, this.verbose ? null : "");
                  this.matchedRule = null;
                  // A mask of 5 accepts the entry and 32 rejects it, both without sending a
                  // request.
                  int matchMask = this.selectAction(sourceEntry);
                  if (matchMask == 5)
                  {
                     this.logAccepted();
                     continue;
                  }
                  if (matchMask == 32)
                  {
                     this.logRejected();
                     continue;
                  }
                  // Bit 8 of the entry's misses is passed as fetchPage's second flag.
                  this.fetchPage(true, (sourceEntry.misses & 8) > 0); // send request to server
                  switch (this.httpResponse.statusCode)
                  {
                  case 200: // success
                     // A second decision made now that the response is known: 10 accepts and 32
                     // rejects.
                     matchMask = this.selectRetryAction(sourceEntry, matchMask);
                     if (matchMask == 10)
                     {
                        this.logAccepted();
                     }
                     else if (matchMask == 32)
                     {
                        this.logRejected();
                     }
                     else
                     {
                        // Marking the page visited before parsing makes links back to it get hits
                        // 3 below.
                        this.visitedUrls.add(this.currentTask.key);
                        ++this.filesDone;
                        final boolean skipped = this.currentTask.isSkipped();
                        // Only HTML pages that are not skipped are parsed for links; everything
                        // else is reported and stored.
                        if ("text/html".equals(this.httpResponse.contentType) && !skipped)
                        {
                           this.referer = this.currentUrl.spec; // referer for linked pages
                           final EncodedText encodedText;
                           // A cached page is read from the client without adding to the size
                           // count; otherwise the body is read into the output file and its length
                           // counted.
                           if (this.currentTask.cached)
                           {
                              encodedText = this.client.readBody();
                              if (reportVisited) this.writeRequest(this.referer);
                           }
                           else
                           {
                              encodedText = this.connection.readToBuffer(this.currentTask.getOutputFile()); // read page
                              doDelay = true;
                              this.bytesDownloaded += encodedText.bytes.length;
                              if (reportEnabled) this.writeRequest(this.referer);
                           }
                           this.taskRegistry.parse(encodedText, this.currentUrl, this.options);
                           this.taskRegistry.collectLinks();
                           // Beyond the depth limit, links are not sorted and fetchAll and
                           // queueSkipped run directly.
                           if (this.pass > this.depthLimit)
                           {
                              this.fetchAll();
                              this.queueSkipped();
                           }
                           else
                           {
                              // The rule found for the current page is attached to every link
                              // entry built in this loop.
                              final FilterList domainFilter = settings.domainFilter.findRule(this.currentTask);
                              final HashMap<String,ResourceNode> skipMap = new HashMap<>();
                              boolean pendingFound = false;
                              ResourceNode targetEntry;
                              ContentProcessor targetTask;
                              String linkUrl;
                              final Iterator<ContentProcessor> iter = this.taskRegistry.links.iterator();
                              while (iter.hasNext())
                              {
                                 targetTask = iter.next();
                                 linkUrl = targetTask.key;
                                 // Each link gets a hits value: 2 for failed URLs, 3 for visited
                                 // ones, 1 for entries already queued or new ones accepted or
                                 // excluded, and 0 for new undecided ones. A 0 sets pendingFound.
                                 if (this.failedUrls.containsKey(linkUrl))
                                 {
                                    targetEntry = new ResourceNode(domainFilter, targetTask, this.currentTask);
                                    targetEntry.hits = 2;
                                 }
                                 else if (this.visitedUrls.contains(linkUrl))
                                 {
                                    targetEntry = new ResourceNode(domainFilter, targetTask, this.currentTask);
                                    targetEntry.hits = 3;
                                 }
                                 else
                                 {
                                    targetEntry = (ResourceNode) this.completedTasks.get(linkUrl);
                                    if (targetEntry == null) targetEntry = (ResourceNode) this.pendingTasks.get(linkUrl);
                                    if (targetEntry != null)
                                    {
                                       // A reused queued entry has its title and labels cleared.
                                       targetEntry.hits = 1;
                                       targetEntry.title = null;
                                       targetEntry.labels = null;
                                    }
                                    else
                                    {
                                       targetEntry = new ResourceNode(domainFilter, targetTask, this.currentTask);
                                       if (targetEntry.isAccepted() || targetEntry.isExcluded()) targetEntry.hits = 1;
                                       else
                                       {
                                          targetEntry.hits = 0;
                                          pendingFound = true;
                                       }
                                    }
                                 }
                                 // Keyed by link URL, so a link that appears twice keeps only the
                                 // entry from its last occurrence.
                                 skipMap.put(linkUrl, targetEntry);
                              }
                              this.confirmDownload(skipMap, pendingFound, domainFilter);
                              // If confirmDownload leaves state at 3, no links from this page are
                              // fetched or queued.
                              if (this.state != 3)
                              {
                                 this.fetchAll();
                                 this.queueSkipped();
                              }
                           }
                           ++this.successCount;
                        }
                        else // binary file
                        {
                           // For non-HTML bodies, skipped entries are stored and counted but never
                           // written to the report.
                           if (this.currentTask.cached)
                           {
                              if (!skipped && reportVisited) this.writeRequest(this.currentUrl.spec);
                           }
                           else
                           {
                              // The body is stored into the cache file; the connection can then
                              // serve the next request.
                              this.connection.download(this.currentTask.getOutputFile());
                              doDelay = true;
                              // The size count uses the response's declared content length, not
                              // the bytes read.
                              this.bytesDownloaded += this.httpResponse.getContentLength();
                              if (!skipped && reportEnabled) this.writeRequest(this.currentUrl.spec);
                           }
                           ++this.failureCount;
                        }
                     }
                     this.referer = null;
                     this.currentTask = null; // break from request retry loop
                     break;
                  case 302: // redirect
                     // The connection is closed before the redirect is handled, and the referer
                     // for the repeated request becomes the current URL.
                     if (this.connection != null) this.connection.close();
                     this.handleRedirect(true);
                     this.referer = this.currentUrl.toString(); // set referer for next request
                     this.needsAuth = false;
                     if (this.currentTask != null) { }
                     break;
                  case 400: // syntax error
                  case 403: // forbidden
                  case 404: // file not found
                  case 405: // method not allowed
                  case 500: // server error
                  case 501: // not implemented
                  case 503: // service unavailable
                  case 505: // HTTP version not supported
                  // Every status not handled elsewhere falls here with the listed ones: an error
                  // response is sent and the retry loop ends.
                  default:
                     this.sendErrorResponse(true, null);
                     this.currentTask = null; // break from request retry loop
                     break;
                  // Neither 401 nor 407 clears currentTask here, so the loop repeats when the
                  // handler leaves it set.
                  case 401: // authorization required
                     this.handleUnauthorized(true);
                     break;
                  case 407: // proxy authentication required
                     this.handleProxyAuth(true);
                     break;
                  }
               }
               while (this.currentTask != null);
               this.needsAuth = false;
            }
            catch (final Exception e)
            {
               // Any exception is reported and processing moves to the next entry; the limit
               // checks below still run.
               this.sendErrorResponse(true, e);
            }
            // Counts down the entries left in this pass for logNumbered.
            --taskNum;
            // Limits are checked after each entry in the order files, size, time. The first one
            // hit sets state 2, which ends both loops with one message; a file limit of 1000 stops
            // right after the 1000th file.
            if (this.filesDone >= this.fileLimit)
            {
               this.state = 2;
               this.log(3, Messages.getString(238) + Messages.getString(246));
            }
            else if (this.bytesDownloaded > this.sizeLimit)
            {
               this.state = 2;
               this.log(3, Messages.getString(238) + Messages.getString(244));
            }
            else if (System.currentTimeMillis() > this.timeLimit)
            {
               this.state = 2;
               this.log(3, Messages.getString(238) + Messages.getString(241));
            }
            else if (doDelay && ((MirrorSettings)this.job).keepOpen) this.countdown();
         }
         // Request state is cleared after each pass.
         this.referer = null;
         this.currentTask = null;
         this.currentUrl = null;
         this.httpRequest = null;
         this.httpResponse = null;
      }
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final void completeRun()
   {
      // Close errors are ignored so completion continues.
      if (this.outputStream != null)
      {
         try
         {
            this.outputStream.flush();
            this.outputStream.close();
         }
         catch (final Exception ignored) { /*NOOP*/ }
      }
      this.finishSession();
      StringBuilder buffer;

      try
      {
         // saveBounds runs later on the Swing event thread through MirrorFinishRunnable.
         SwingUtilities.invokeLater(new MirrorFinishRunnable(this));
      }
      catch (final Exception ignored) { /*NOOP*/ }
      this.dumpCookies();
      this.reportFailures();
      this.logSummary();
      // With writeCount above zero, the report address is logged and the main button is relabelled
      // and enabled. Otherwise the button is disabled and any report file is deleted.
      if (this.writeCount > 0)
      {
         (buffer = this.defaults.baseUrlWith("/mirror/")).append(((MirrorSettings)this.job).folderName);
         this.log(2, Messages.format(157, new Object[] { buffer }));
         this.mainButton.setText(Messages.getString(171));
         this.setButtonEnabled(this.mainButton, true);
      }
      else
      {
         this.setButtonEnabled(this.mainButton, false);
         if (this.outputFile != null) this.outputFile.delete();
      }
      if (this.tempFile != null)
      {
         // The file-not-found file is kept, and its address logged, only when errorCount is
         // non-zero.
         if (this.errorCount == 0)
            this.tempFile.delete();
         else
         {
            (buffer = this.defaults.baseUrlWith("/mirror/fileNotFound/")).append(((MirrorSettings)this.job).folderName);
            this.log(2, Messages.format(157, new Object[] { buffer}));
         }
      }
      // State 4 is set and readOnly cleared before updateEnabledState refreshes the controls. If
      // cacheConfigStore holds an exit key, the config is closed.
      this.state = 4;
      ((MirrorSettings)this.job).readOnly = false;
      this.config.updateEnabledState();
      if (this.config.cacheConfigStore.containsKey("exit")) //$NON-NLS-1$
         this.config.close();
   }

   /* ------------------------------------------------------------------------ */
   /**
    * Reads stream contents into encoded text
    *
    * @return  encoded page text
    */

   @Override
   public final EncodedText fetchContent()
   {
      // Reads the body into the current entry's output file, like the uncached HTML branch of
      // processQueue, without adding to bytesDownloaded.
      return this.connection.readToBuffer(this.currentTask.getOutputFile());
   }

   /* ------------------------------------------------------------------------ */
   /**
    * Stores the response into the cache file and counts its length as downloaded
    */

   @Override
   public final void savePage()
   {
      // Counts the declared content length toward the size limit, as the uncached non-HTML branch
      // of processQueue does.
      this.connection.download(this.currentTask.getOutputFile());
      this.bytesDownloaded += this.httpResponse.getContentLength();
   }

   /* ================================ fields ================================ */

   private int depthLimit = Integer.MAX_VALUE;
   /**
    * Sum of HTML body lengths and declared lengths of other bodies in this run, compared with
    * sizeLimit by a strict greater-than.
    */
   private long bytesDownloaded = 0;
   private long sizeLimit = Long.MAX_VALUE;
   /**
    * Files accepted for storing in this run; stopping happens once it reaches fileLimit.
    */
   private long filesDone = 0;
   private long fileLimit = Long.MAX_VALUE;
   /**
    * Epoch milliseconds after which the run stops.
    */
   private long timeLimit = Long.MAX_VALUE;
}

/* ########################################################################## */
