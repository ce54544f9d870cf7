/*
 * Runs one prefetch worker. It fetches the URL of a queued entry through the inherited HTTP state
 * and, for successful responses, collects further links and hands them to the shared dispatcher.
 * After each entry it polls the dispatcher for the next one until none is left, then calls
 * updateActive(-1), which may start more workers. fetchAttempt decides for each URL whether to
 * serve it from cache, revalidate it with If-Modified-Since, fetch it fresh, or skip it because
 * another task holds the host key. A redirect repeats the inner loop with a new processor.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

//======================================================

final class DownloadTask
extends HttpRequestState {

  //===================================================

  /**
   * the current entry
   */
  private QueueEntry entry;

  /**
   * Field initialisers run after the superclass constructor, so this reads the settings that
   * super(entry.settings) has already stored.
   */
  private final
  ConnectionTracker tracker
    = settings.tracker;

  private EntityDecoder decoder
    = new EntityDecoder();

  //===================================================

  DownloadTask(
    QueueEntry entry) {

    super(entry.settings);

    kind = TransferKind.PREFETCH;

    this.entry = entry;
  }

  //===================================================

  /** Downloads the current entry, then further queued
  entries until the queue is empty. */
  public final void download() {

    do {
      // The entry's depth is kept here because the HTML branch passes it to cleanup reduced by
      // one.
      int offset = entry.depth;

      fetch = entry.processor;

      url = fetch.url;

      referer = entry.referer;
      options = entry.settings;

      boolean rerun = false;

      do {

      rerun = false;

    try {

      int mode;

      // A result of 0 means a response must be handled. 1 means the cache answered, -1 means an
      // incomplete body when forceFetch is set, and -2 means no host lock was taken.
      if ((mode = fetchAttempt()) == 0) {

        retries++;

        switch (response.statusCode) {

          case 200: {

            if (!"text/html".equals(
              response.contentType )) {

              // A prefetchable non-HTML body is scanned for url(...) links, which are queued with
              // mode 0 and no force flag. updateActive(0) then starts workers for them without
              // changing this task's own count.
              if (fetch.isPrefetchable()) {

                dispatcher.enqueue(
                  extractLinks(
                  writer.readToBuffer(
                  fetch.getOutputFile())
                    .toString()),
                  url.spec, options, 0, false);

                dispatcher.updateActive(0);
              }
              else {
                writer.download(
                  fetch.getOutputFile());
              }

            }
            else if (!fetch.skipParsing()) {

              if (session == null) {
                session = new HtmlLinkCollector(
                  this);
              }

              session.parse(

                writer.readToBuffer(
                  fetch.getOutputFile()),
                url, options);

              cleanup(offset -1);
            }
            else if (fetch.isPrefetchable()) {

              dispatcher.enqueue(
                extractLinks(
                  writer.readToBuffer(
                    fetch.getOutputFile())
                  .toString()),
                url.spec, options, 0, false);

              dispatcher.updateActive(0);
            }
            else {
              writer.download(
                fetch.getOutputFile());
            }

            if (settings.debug) {
              logRequest();
            }
          }
          break;

          case 302: {

            // The connection is closed before the redirect is followed, so the new request opens a
            // fresh one.
            writer.disconnect();

            String redirect =
              handleRedirect();

            if (redirect == null) {
              break;
            }

            // The host lock of the old processor is released before that processor is replaced;
            // otherwise its key would stay locked.
            tracker.release(fetch, null);

            referer = url.spec;

            url = new Url(redirect);

            // Unlike the processors built for extracted links, this one receives only the
            // directories and ruleListArray, with mode 1.
            fetch = new ContentProcessor(url,

              options.directories, null,
              options.ruleListArray,

              1, null);

            fetch.process();

            fetch.resolve();

            // Repeats the inner loop with the new URL while keeping the same queue entry and its
            // depth.
            rerun = true;

          } break;

          default: {
            if (settings.debug) {
              logMessage("",
                new StringBuilder(2+5)
                .append(" (")
                .append(response.statusCode)
                .append(')').toString());
            }
          }
        }
        dumpDetails();
      }

      // Skipped for -2, because in that case fetchAttempt took no host lock that would need
      // releasing.
      if (mode != -2) {
        tracker.release(fetch, response);
      }

    } // ---> try
    catch (Exception err) {
      if (settings.debug) {
        logException("", err);
      }
      // The response is discarded after an error, so the next attempt sees no earlier response and
      // uses the ten-minute expiry.
      response = null;
    }
      } while ( rerun );

    } while (
      (entry=dispatcher.poll()) != null );

    dispatcher.updateActive(-1);
  }

  //===================================================

  /** collects the http, https and ftp links of
  url(...) expressions in the given text */
  private Collection extractLinks(String html)
    throws MalformedURLException {

    // Keyed by processor key, so a link that appears several times in one text is queued once.
    Map result = new HashMap();

    URL base = new URL(url.spec);

    int pos = 0;

    int textEnd = html.length();

    while ((pos =
      html.indexOf("url",pos))
    != -1) {

      int left = pos;

      char lookup = ' ';

      // Walks back from "url" to the nearest of : @ ; { } ( ). Only ':' qualifies, so
      // "background:url(a.png)" is taken and "@import url(a.png)" is not.
      while (left > 0) {

        lookup = html.charAt(--left);

        if (lookup == ':'
        || lookup == '@'
        || lookup==';'
        || lookup=='{'
        || lookup=='}'
        || lookup=='('
        || lookup==')') {
          break;
        }
      }

      pos += 3;

      if (lookup != ':') {
        if (pos < textEnd) {
          continue;
        }
        break;
      }

      char ch = ' ';

      int pos1 = pos;

      // Skips whitespace after "url"; the first non-blank character must be '(' or the match is
      // dropped.
      while (pos1 < textEnd
      && (ch = html.charAt(pos1++)) <= ' ') {
      }

      if (ch != '(') {
        if (pos < textEnd) {
          continue;
        }
        break;
      }

      pos = pos1;

      ch = ' ';

      while (pos < textEnd) {
        ch = html.charAt(pos++);
        if ( ch > ' ' ) {
          break;
        }
      }

      char delim = ' ';

      // A quote opens a quoted value ended by the same quote; otherwise the value runs up to ')'.
      // In both cases substring(pos-1, right-1) starts at the value's first character, giving
      // "a.png" for url('a.png').
      if (ch == '"' || ch == '\'') {
        delim = ch;
        pos++;
      }
      else {
        delim = ')';
      }

      int right = pos;

      while (right < textEnd
      && html.charAt(right++) != delim) {
      }

      try {
        // Resolved against the page URL, so a relative path becomes absolute.
        URL child = new URL(

          base, html.substring(

          pos-1,right-1)

          .trim());

        String scheme = child.getProtocol();

        if ("https".equals(scheme)
        || "http".equals(scheme)
        || "ftp".equals(scheme)) {

          ContentProcessor proc =
          new ContentProcessor(
              new Url( decoder.decodeEntities(

              child.toString()) ),

              options.directories,
              options.ruleArray,
              options.ruleListArray,

              options.ruleMode,
              options.ruleSets);

          proc.process();

          // Blocked links are dropped, and of the rest only those not already cached are
          // collected.
          if (!proc.isBlocked()) {

            proc.resolve();

            proc.checkCache();

            if (!proc.cached) {

              result.put(proc.key, proc);
            }
          }
        }

        pos = right;
      }
      catch (Exception err_) {
      }

      if (pos >= textEnd) {
        break;
      }
    }

    return result.values();
  }

  //===================================================

  /** performs a single prefetch attempt */
  private int fetchAttempt()
  throws IOException {

    // Refreshes fetch.cached; every branch below depends on it.
    fetch.checkCache();

    if (isSpecialUrl()) {
      // A cached special URL outside /WebAssistant/search/ is answered from cache with a
      // keep-alive request and result 1; every other special URL gives -2.
      if ( !url
        .getDirectory()
        .startsWith(
          "/WebAssistant/search/")
      && fetch.cached ) {

        request = new HttpRequest(
          1,url);

        request.setConnection("keep-alive");

        applyCookies(false);

        return 1;
      }

      return -2;
    }

    if (!fetch.cached) {
      // Only the task that obtains the host key fetches. A concurrent task for the same key gets
      // -2 and leaves it alone.
      boolean lock =
        tracker.addHost(fetch.key);

      if (lock) {
/**
 * Datei kann gefetcht werden
 */
        prepareHeaders();

        try {

          prepareProtocol();

          // With forceFetch an incomplete body yields -1; without it any body counts as 0.
          return entry.forceFetch
            ? ( (/* complete */
             isDownloadable())
             ? 0 : -1) : 0;
        }
        catch (Exception err) {
          // The writer is closed before the exception is rethrown, so a failed setup leaves no
          // open stream behind.
          writer.close();
          throw err;
        }
      }
      else {
        return -2;
      }
    }

    request = new HttpRequest(1,url);
    request.setConnection("keep-alive");

    try {

    applyCookies(
      options.useRetries);

    long expire;

    // With no earlier response the expiry is 600000 ms (ten minutes). Otherwise a limit is chosen
    // by content type and raised to ten minutes; for example 300000 for text/html becomes 600000.
    if (response == null) {
      expire = 600000L;
    }
    else {

      final String contentType
        = response.contentType;

      expire = (contentType == null)
      ? options.sizeMin
      : ("text/html".equals(contentType)
      ? options.sizeLimit
      : options.sizeBase);

      if (expire < 600000L) {
        expire = 600000L;
      }
    }

    File file = fetch.cacheFile;

    long lastModified
      = file.lastModified();

    long now = System.currentTimeMillis();

    // A cache file modified within the expiry is served without any network access; for example
    // one written five minutes ago under a ten-minute expiry returns 1.
    if (lastModified + expire
    >= now) {
      return 1;
    }

/**
 * lock file for download
 */
    boolean lock =
      tracker.addHost(fetch.key);

    if (lock) {

      prepareHeaders();

/** special cache-aware header */
      String cacheModStamp = (response == null)
        ? null
        : response.getValue("Last-Modified");

      // The cached Last-Modified value turns the request into a conditional one.
      if (cacheModStamp != null) {

        request
          .set("If-Modified-Since",
                 cacheModStamp);
      }

      prepareProtocol();

      if (response.hasStatusCode(
        304)) {

        try {
          // Touching the file restarts the expiry window, so the next request within it needs no
          // network access.
          file.setLastModified(now);
        }
        catch (Exception err) {
        }
        return 1;
      }

      // The same Last-Modified value is also treated as unchanged, even when the status is not
      // 304.
      if (cacheModStamp != null
      && cacheModStamp.equals(
        response.getValue("Last-Modified"))) {

        try {
          file.setLastModified(now);
        }
        catch (Exception err) {
        }

        writer.close();
        return 1;
      }

      // Marks the cache as stale so that the new body is handled as a fresh download.
      fetch.cached = false;

      return entry.forceFetch
        ? ( (/* complete */
             isDownloadable())
        ? 0 : -1) : 0;
    }
    else {
      return -2;
    }
    }
    catch (Exception err) {

      if (writer != null) {
        writer.close();
      }
      throw err;
    }
  }

  //===================================================
}
