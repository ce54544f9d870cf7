/*
 * Answers one browser request read from a socket: readRequest parses the request line, headers and
 * body, then serve normalizes the Connection headers, builds a ContentProcessor and either renders
 * the application's own pages in handleSpecialRequest or resolves the URL against the cache.
 * validateCache then decides whether the cached copy, a conditional check or a full upstream fetch
 * answers, and sendResponse picks a sender by status code and content type; HTML may be parsed,
 * compared with an earlier copy and highlighted. The steps share inherited fields (request,
 * response, url, fetch, writer, cookies, retries) plus cacheState and searchTerms, so readRequest
 * must run before serve.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import lombok.SneakyThrows;

public class ClientSession extends Transfer {

  /**
   * True only when the session was built by the two-argument constructor; readRequest then parses
   * into a SecureRequest instead of an HttpRequest, and sendNotFoundLogged passes it to the
   * resource page. It is not tied to the HTTP Connection header, which serve handles on its own.
   */
  private boolean keepAlive;
  /**
   * Kept for the session's lifetime: isLocalClient reads its remote and local addresses, and
   * closeConnection closes it after both streams.
   */
  final Socket socket;
  final InputStream input;
  protected final OutputStream output;
  /**
   * Static, so it counts parsed requests across all sessions; readRequest increments it only after
   * the headers and any body are read, so input that ends before a request line is not counted.
   */
  static int requestCount = 0;
  /**
   * Static count of upstream requests issued by validateCache, both full reloads and
   * If-Modified-Since checks; it is bumped after prepareProtocol returns, so a request that throws
   * is not counted.
   */
  static int revalidations = 0;

  /**
   * Gets a chance at local requests in serve once handleSpecialRequest declines; when its
   * handleRequest returns true the cache and upstream path is skipped.
   */
  private final AssistantPage assistant = new AssistantPage(this);


  // RESPONSE
  // =================================================================
  private int cacheState;
  /**
   * Words to highlight in the next HTML body, set by handleSpecialRequest from a "mark" query;
   * sendContent uses them ahead of any other marking and resets them to null afterwards. The
   * cacheState field beside it holds the marking mode: 0 for none, 1 when the body is to be
   * compared with an earlier copy, 2 when a cached copy is being served without a new download.
   */
  private String[] searchTerms;


  // CREATE SESSION
  // =================================================================

  protected ClientSession(Socket requestSocket) throws IOException {
    // Both constructors bind the session to the site settings current at creation; readRequest
    // sets options from settings.currentSite again for each request it reads.
    super(AppConfig.INSTANCE.currentSite);

    kind = TransferKind.BROWSER;
    socket = requestSocket;

    // The streams are fetched once and used for every read and write of the session; only
    // closeConnection closes them.
    input = requestSocket.getInputStream();
    output = requestSocket.getOutputStream();

    keepAlive = false;
  }

  /**
   * The value of keepAliceFlag is never read: choosing this overload is what sets keepAlive to
   * true.
   */
  protected ClientSession(Socket requestSocket, byte keepAliceFlag) throws IOException {
    super(AppConfig.INSTANCE.currentSite);

    kind = TransferKind.BROWSER;
    socket = requestSocket;
    input = requestSocket.getInputStream();
    output = requestSocket.getOutputStream();
    keepAlive = true;
  }


  // SERVE REQUEST
  // =================================================================

  public final void serve() {

    // prolog
    count++;

    Transfer session = this;
    Header value, keepAlive;
    // idx collects one bit per header state: 1 for a Connection value other than keep-alive, 2 for
    // Connection: keep-alive, 4 for a Proxy-Connection other than keep-alive, 8 for
    // Proxy-Connection: keep-alive. For example "Connection: keep-alive" with "Proxy-Connection:
    // close" gives 2|4 = 6, which the switch below turns into Connection: close.
    int idx = 0;

    // remember authorization parameters
    if ((RuleRegistry.instance != null) && ((value = session.request.find("Authorization")) != null))
      RuleRegistry.instance.putValue(session.url, value.value.toString());

    // The header value is rewritten to the lower-case form so it is forwarded in one spelling
    // whatever capitalization the browser used; idx |= 0 leaves the Connection bits clear.
    if ((keepAlive = session.request.find("Connection")) == null) { idx |= 0; }
    else if ("keep-alive".equals(keepAlive.getLowerCaseValue())) { idx |= 2; keepAlive.value = "keep-alive"; }
    else { idx |= 1; }  // any other value

    // The Proxy-Connection state is recorded in idx whether or not keepProxyConnection is set;
    // without that option the header is then removed from the request.
    if ((keepAlive = session.request.find("Proxy-Connection")) != null) {
      if (session.options.keepProxyConnection) {
        if ("keep-alive".equals(keepAlive.getLowerCaseValue())) { keepAlive.value = "keep-alive"; idx |= 8; }
        else { idx |= 4; }
      }
      else {
        if ("keep-alive".equals(keepAlive.getLowerCaseValue())) idx |= 8;
        else idx |= 4;
        session.request.removeAll("Proxy-Connection");
      }
    }

    // Only the listed combinations change the request; others, such as 2 (keep-alive alone), 10
    // (keep-alive in both) or 5, pass through untouched. With no Connection header (0, 4, 8) one
    // is added, keep-alive only when Proxy-Connection asked for it. Case 9 removes
    // Proxy-Connection, which matters only when keepProxyConnection kept it.
    switch (idx) {
      case 0:   // Connection token not present
      case 4:   // Proxy-Connection: close
        session.request.addConnection("close");
        break;

      case 6:   // Connection: keep-alive, Proxy-Connection: close
        session.request.setConnection("close");
        break;

      case 8:   // Proxy-Connection: keep-alive
        session.request.addConnection("keep-alive");
        break;

      case 9:   // other Connection value, Proxy-Connection: keep-alive
        session.request.removeAll("Proxy-Connection");
        break;
    }

    // boundary of a multipart/form-data POST request
    String postBoundary = null;
    String contentType;

    // Only an exact "multipart/form-data" type after HeaderField parsing yields a boundary; any
    // other Content-Type leaves postBoundary null for the ContentProcessor.
    if ((contentType = request.getValue("Content-Type")) != null) {
      HeaderField data = new HeaderField(false, contentType);
      if ("multipart/form-data".equals(data.value))
        postBoundary = data.getParameter("boundary");
    }

    // fetch is rebuilt for every served request from the request method, URL and current option
    // set; everything below reads cache location and rule results from it.
    fetch = new ContentProcessor(request.method, url, postBoundary, options.directories, options.ruleArray, options.ruleListArray, options.ruleMode, options.ruleSets);

    // Evaluation is short-circuited: a true from handleSpecialRequest ends serving; otherwise
    // localRequest is assigned and a local request goes to the assistant first. The fetch path
    // runs for a non-local request or a local one the assistant declined, and localRequest is
    // always assigned inside because entering needs handleSpecialRequest to return false.
    boolean localRequest; if ((!handleSpecialRequest()) && ((!(localRequest = fetch.isLocalRequest())) || (!assistant.handleRequest(url)))) {

      fetch.process();

      // A request blocked by the rules gets the logged 404 page, and the tracker release below is
      // skipped for it.
      if (fetch.isBlocked()) {
        sendNotFoundLogged();
      }
      else {

        // resolve and checkCache run in this order and before anything reads fetch.cached or
        // fetch.cacheFile, which both the special-URL branch and validateCache rely on.
        fetch.resolve();
        fetch.checkCache();

        try {

          // Local special URLs never go upstream: a cached copy is sent as is, otherwise the
          // browser is redirected to the URL's base with lsComandDir appended.
          if (localRequest && isSpecialUrl()) {

            if (fetch.cached) {
              applyCookies(false);
              sendResponse();
            }
            else {
              StringBuilder redirectUrl = new StringBuilder(200);
              url.appendBase(redirectUrl);
              redirect(redirectUrl.append(settings.lsComandDir));
            }

          }

          else if (validateCache())
            sendResponse();

        }
        catch (Exception e) {
          // Any exception while answering, including the unchecked IOExceptions rethrown by the
          // SneakyThrows helpers, only marks the request Connection as close; nothing further is
          // written to the client here.
          session.request.setConnection("close");
        }

        // Reached on both the success and failure paths of the try, after the reply has been
        // written.
        settings.tracker.release(fetch, response);
      }
    }

    // Runs for every request, including those answered by handleSpecialRequest or the assistant.
    dumpDetails();
  }


  // CACHE VALIDATION
  // =================================================================


  protected boolean validateCache() throws IOException {

    // retries starts at 0, which sendContent maps to the fresh-cache result unless a later step
    // changes it; response is cleared so the null check below sees only what is set after this
    // point.
    retries = 0;
    response = null;

    // offline: map URL to static file
    if (!options.autoProxy) {

      // Offline mode maps the URL to stored files only. A directory gets a redirect to the same
      // URL with a trailing slash and false, so serve sends nothing more; a file not in the cache
      // gets the 404 page.
      if (fetch.isDirectory) {
        StringBuilder buf = new StringBuilder(100);
        buf.append(url).append('/');
        redirect(buf);
        return false;
      }

      else if (!fetch.cached) {
        sendNotFound();
        return false;
      }

      else {
        // Marking mode 1 in offline mode needs both the highlight option and an expiresPath to
        // compare against; otherwise it is 0.
        cacheState = options.highlight && (options.expiresPath != null) ? 1 : 0;
        applyCookies(options.useRetries);
        return true;
      }
    }

    // expTime is a maximum age in milliseconds, added below to the cache file's modification time;
    // 0 forces a full reload. cacheLen -1 disables the content-length comparison.
    long expTime = 0;
    long cacheLen = -1;
    boolean waitForExpires;
    Transfer session = this;
    String host = fetch.host;
    ConnectionTracker tracker = session.settings.tracker;
    // addHost returning false means the host is in use; the loop retries once a second. After more
    // than 30 failed tries, about 31 seconds, it calls release and continues without the host; as
    // soon as addHost succeeds it breaks.
    if (!tracker.addHost(host)) {
      // wait up to 30 seconds for the host
      for (int loops=0; true; ) {
        try { Thread.sleep(1000); } catch (Exception e) { /* ignore */ }
        if (++loops > 30)
          tracker.release(fetch, null);
        else if (!tracker.addHost(host))
          continue;
        break;
      }
      // The cache is checked again after waiting, so the decision below uses the state found when
      // the wait ended.
      session.fetch.checkCache();
    }
    // Whatever applyCookies leaves in response is the cached reply; if it stays null, expTime
    // stays 0 and the URL is fetched in full.
    applyCookies(options.useRetries);

    // max cache age by content type
    if (response == null) {
      waitForExpires = false;
    }
    else {
      // The maximum age is chosen by the cached content type: sizeMin when the type is missing,
      // sizeLimit for text/html, sizeBase for everything else. cacheLen is captured only for HTML
      // with logEnabled, or other types with gifSizeCheck, for the length check during
      // revalidation.
      String type = response.contentType;
      if (type == null) {
        expTime = options.sizeMin;
      }
      else if ("text/html".equals(type)) {
        expTime = options.sizeLimit;
        if (options.logEnabled) cacheLen = response.getContentLength();
      }
      else {
        expTime = options.sizeBase;
        if (options.gifSizeCheck) cacheLen = response.getContentLength();
      }
      waitForExpires = session.options.highlight;
    }
    // Mode 1 asks sendContent to compare the new body with the old copy; it can only be set when a
    // cached response exists.
    cacheState = waitForExpires ? 1 : 0;

    if ((expTime == 0) || request.hasValue("Pragma", "no-cache") || request.hasValue("Cache-Control", "max-age=0")) {
      try {
        // If-Modified-Since is dropped so the upstream server has to send the whole body rather
        // than a 304.
        request.removeAll("If-Modified-Since");
        prepareRequestHeaders();
        prepareProtocol();
        revalidations++;
        // retries records the outcome for the marking code: 3 when a cached copy is being
        // replaced, 1 when none existed. Clearing fetch.cached makes the send methods read the
        // upstream body through writer instead of cookies.
        retries = fetch.cached ? 3 : 1;
        fetch.cached = false;
        return true;
      }
      catch (Exception e) {
        // On failure the upstream writer is closed first. Then, in order: authentication failures
        // get the login page, a ServerResponseException is relayed or shown, a cached copy is
        // served with mode 2, and anything else becomes a 404 page with the reason.
        if (writer != null) session.writer.close();
        if (e instanceof AuthException) {
          sendAuthRequired(e);
          return false;
        }
        if (e instanceof ServerResponseException) {

          // Without a status code the error page is sent; with one, the upstream status and
          // headers from writer.response are written followed by the exception detail as body, and
          // false tells serve not to send again.
          ServerResponseException sre = (ServerResponseException) e;
          if (sre.hasNoCode()) {
            sendErrorPage(sre);
          }
          else {
            // send the original body
            if (session.settings.showBody)
              logException(null, sre);
            response = session.writer.response;
            flushBuffer();
            if (sre.detail != null)
              writeBytes(sre.detail.getBytes());
            output.flush();
          }
          return false;
        }
        // With a cached copy, failing to reach the server is not shown to the user: the cached
        // response is served and mode 2 marks it as coming from the cache.
        if (fetch.cached) {
          if (session.settings.showBody)
            logException(Messages.getString(1069), e);
          response = cookies.response;
          cacheState = 2;
          return true;
        }

        // Marking is turned off because only an error page follows.
        cacheState = 0;
        StringBuilder buf = new StringBuilder(100);
        // The reason line is the numeric status followed by the message, e.g. status 503 gives
        // "503 " then hse.getMessage().
        if (e instanceof HttpStatusException) {
          HttpStatusException hse = (HttpStatusException) e;
          if (session.settings.showBody)
            logMessage(hse.getMessage(), hse.detail);
          buf.append(hse.statusCode).append(' ').append(hse.getMessage());
        }
        else {
          buf.append(Messages.getString(415));
          if (session.settings.showBody)
            logException(Messages.getString(415), e);
        }
        sendNotFoundPage(buf.toString(), false);
        if (session.settings.historyOnline)
          TrafficLog.instance.logOnline(request);
        return false;
      }
    }

    // If-Modified-Since
    else {
      // Reaching here implies a cached response exists, because a null response leaves expTime 0
      // and takes the branch above.
      File cacheFile = fetch.cacheFile;
      long modified = cacheFile.lastModified();
      long now = System.currentTimeMillis();

      // cached copy is still fresh
      if ((modified + expTime >= now) && (!response.hasStatusCode(302))) {
        cacheState = 2;
        return true;
      }

      try {
        String lastModified;
        // The conditional header reuses the cached Last-Modified; without one, lastModified stays
        // null, so only the 304 and length checks below can keep the cached copy.
        if ((lastModified = response.getValue("Last-Modified")) != null)
          request.set("If-Modified-Since", lastModified);
        prepareRequestHeaders();
        prepareProtocol();
        revalidations++;

        // From here response holds the upstream reply. A 304, an unchanged Last-Modified or an
        // equal content length each count as unchanged: the cache file's time is renewed so the
        // freshness window restarts, retries becomes 1, mode 2 is set and the cached response is
        // restored.
        if (response.hasStatusCode(304)) {
          try { cacheFile.setLastModified(now); }
          catch (Exception e) { /* ignore */ }

          retries = 1;
          cacheState = 2;
          response = cookies.response;
        }

        else if ((lastModified != null) && lastModified.equals(response.getValue("Last-Modified"))) {
          try { cacheFile.setLastModified(now); }
          catch (Exception e) { /* ignore */ }

          retries = 1;
          cacheState = 2;
          session.writer.close(); // discard body
          response = cookies.response;
        }
        else if ((cacheLen != -1) && (cacheLen == response.getContentLength())) {
          touchFile(cacheFile);
          retries = 1;
          cacheState = 2;
          session.writer.close(); // discard body
          response = cookies.response;
        }

        // modified: download again
        else {
          // A changed resource is downloaded again; retries 3 marks a replaced cached copy.
          fetch.cached = false;
          retries = 3;
        }
      }
      catch (Exception cause) {
        // When cookies is set, the writer is closed and mode 2 marks a cached reply; otherwise
        // marking is switched off. Authentication and server-response errors are then reported,
        // and any other error falls back to the cached response with a true result.
        if (cookies != null) {
          if (writer != null)
            session.writer.close();
          cacheState = 2;
        }
        else
          cacheState = 0;
        if (cause instanceof AuthException) {
          sendAuthRequired(cause);
          return false;
        }
        if (cause instanceof ServerResponseException) {

          ServerResponseException sre = (ServerResponseException) cause;
          if (sre.hasNoCode()) {
            sendErrorPage(sre);
          }
          else {
            // send the original body
            if (session.settings.showBody)
              logException(null, sre);
            response = session.writer.response;
            flushBuffer();
            if (sre.detail != null)
              writeBytes(sre.detail.getBytes());
            output.flush();
          }
          return false;
        }
        if (session.settings.showBody)
          logException(Messages.getString(1069), cause);
        response = cookies.response;
      }
      return true;
    }
  }


  // SEND RESPONSE
  // =================================================================

  private void sendResponse() throws IOException {

    // method 3: send headers only
    if (request.hasMethod(3)) {
      // Request method code 3 gets headers only, through sendNotModified.
      sendNotModified();
      return;
    }

    // The status decides the sender; 399 is handled as a directory listing, which requires writer
    // to be an FtpClient. 407 and every status not listed relay the upstream body through
    // sendBody.
    switch (response.statusCode) {

      case HttpURLConnection.HTTP_OK: {
        String mime = response.contentType;
        // text/html goes through the parser unless fetch.skipParsing() says otherwise;
        // application/xhtml+xml always does; text/xml is buffered without parsing; every other
        // type is streamed by sendFile.
        if ("text/html".equals(mime) && (!fetch.skipParsing())) sendContent();
        else if ("application/xhtml+xml".equals(mime)) sendContent();
        else if ("text/xml".equals(mime)) sendXml();
        else sendFile();
        if (settings.showPages)
          logRequest();
        return;
      }
      case HttpURLConnection.HTTP_PROXY_AUTH:
        sendBody();
        return;
      case HttpURLConnection.HTTP_MOVED_TEMP:
        sendMoved();
        return;
      case 399:   // directory listing
        sendDirectoryListing();
        if (settings.showPages)
          logRequest();
        return;
      default:
        sendBody();
    }
  }


  // SEND HTML
  // =================================================================

  private void sendContent() throws IOException {

    boolean excluded = false;
    // links to cached pages are marked online or offline as the surf set says
    boolean markLinks = super.options.autoProxy ? super.options.proxyEnabled : super.options.directEnabled;

    // A URL matching excludeFilter is sent without marking and without the special-tag handling
    // below.
    if ((super.options.excludeFilter != null) && fetch.matches(super.options.excludeFilter)) {
      cacheState = 0;
      excluded = true;
    }

    // Fast path: with no link marking, mode 0, no search terms and rule processing off (autoProxy
    // off, ruleMode <= 0 or limit <= 0), the body is streamed unchanged like any other file.
    if ((!markLinks) && (cacheState == 0) && ((!super.options.autoProxy) || ((super.options.ruleMode <= 0) || (super.options.limit <= 0))) && (searchTerms == null)) {
      sendFile();
      if (settings.historyOffline && (!fetch.cached))
        TrafficLog.instance.logOffline(request);
      return;
    }

    // The link collector is created lazily and reused afterwards.
    if (session == null)
      session = new HtmlLinkCollector(this);

    // The comparison step loads an earlier copy: from expiresPath for method code 1 when the cache
    // file lies under the first cache directory, or the old cached body when mode 1 is active and
    // a new download is under way. Mode 1 survives only if findTargets accepts that body; a
    // missing body or an exception gives 0.
    if (cacheState != 0)
      try {

        EncodedText body = null;

        if ((super.options.expiresPath != null) && request.hasMethod(1)) {

          // A plain string prefix test of the two paths.
          if (fetch.cacheFile.toString().startsWith(super.options.directories[0].toString())) {

            // A second processor maps the same URL under expiresPath and runs process, resolve and
            // checkCache in the same order as the main fetch.
            ContentProcessor previous = new ContentProcessor(request.method, url, super.options.expiresPath, super.options.ruleArray, super.options.ruleListArray, super.options.ruleMode, super.options.ruleSets);
            previous.process();
            previous.resolve();
            previous.checkCache();

            if (previous.cached) {

              FileResponseSource source = new FileResponseSource();
              // Only a 200 from the stored file yields a body; the source is closed in both cases.
              int code = source.serveFile(previous.cacheFile, "keep-alive").statusCode;
              if (code == HttpURLConnection.HTTP_OK)
                body = source.readBody();

              source.close();
            }
          }
        }

        else if ((cacheState == 1) && (!fetch.cached))
          body = cookies.readBody();

        // keep state only if the body matches the cached copy
        cacheState = ((body != null) && session.findTargets(body)) ? 1 : 0;
      }
      catch (Exception e) {
        cacheState = 0;
      }

    // get response body
    EncodedText body;

    // The body comes from the cache, from writer while being stored into the archive output file,
    // or from writer in memory. Bits 8 and 4 of retries record the last two cases for the result
    // code below.
    if (fetch.cached)
      body = cookies.readBody();

    else if (fetch.isArchived()) {
      retries |= 8;
      body = writer.readToBuffer(fetch.getOutputFile());
    }
    else {
      retries |= 4;
      body = writer.readBody();
    }

    // isTitle stays false if parsing throws, which skips all marking; parser exceptions are
    // swallowed below so the body is still sent.
    boolean isTitle = false;
    try {
      isTitle = session.parse(body, url, options);
      session.collectLinks();

      // Marking runs only when the URL is not excluded and checkSpecialTags returns true; a page
      // without a title is only logged with its charset.
      if ((!excluded) && session.checkSpecialTags()) {
        if (isTitle) {
          // result maps retries to a marking level: 0 gives 3 (fresh cache), 1 gives 2
          // (revalidated unchanged), any value with bit 2 set gives 1, others 0. For example a
          // replaced copy downloaded in memory has 3|4 = 7, bit 2 set, so 1; a first download has
          // 1|4 = 5, bit 2 clear, so 0.
          int result = (retries == 0) ? 3 : ((retries == 1) ? 2 : (retries & 2) != 0 ? 1 : 0);
          // Search terms take precedence over comparison marking, which takes precedence over
          // plain link marking; the terms are cleared after one use.
          if (searchTerms != null) {
            session.highlightWords(markLinks, searchTerms, result);
            searchTerms = null;
          }
          else if (cacheState == 1) {
            if (markLinks) session.highlightAll(result);
            else session.highlightSpans(result);
          }
          else if (markLinks) {
            session.applyVisitedStyle(result);
          }
        }
        else {
          // The log text reads " (" plus the message, then ": " and the charset when
          // body.charsetName is not null, then ")".
          StringBuilder buf = new StringBuilder(50).append(" (").append(Messages.getString(1045));
          String type = body.charsetName;
          if (type != null) buf.append(": ").append(type);
          buf.append(')');
          if (settings.showBody)
            logMessage(null, buf.toString());
        }
      }
    }
    catch (Throwable e) {
      // parser errors
    }

    // The body is sent fully buffered, so Content-Length is set to its real byte count and the
    // transfer and content encodings are removed; the connection value follows the request.
    response.setContentLength(body.bytes.length);
    response.setConnection(request.getConnection());
    response.removeAll("Transfer-Encoding");
    response.removeAll("Content-Encoding");

    try {
      // Write failures are ignored so cleanup and the offline history log still run.
      flushBuffer();
      writeBytes(body.bytes);
    }
    catch (Exception e) { /* ignore */ }

    cleanup(super.options.limit);
    if (settings.historyOffline && (!fetch.cached))
      TrafficLog.instance.logOffline(request);
  }


  // SEND XML
  // =================================================================

  private void sendXml() {

    // Cached XML is streamed straight from cookies with its stored headers; only a downloaded body
    // is buffered and given new headers.
    if (fetch.cached) {
      flushBuffer();
      cookies.writeBody(output);
      return;
    }

    EncodedText body;
    if (fetch.isArchived()) {
      retries |= 8;
      body = writer.readToBuffer(fetch.getOutputFile());
    }
    else {
      retries |= 4;
      body = writer.readBody();
    }

    // Same header rewrite as in sendContent: real byte length, no transfer or content encoding.
    response.setContentLength(body.bytes.length);
    response.setConnection(request.getConnection());
    response.removeAll("Transfer-Encoding");
    response.removeAll("Content-Encoding");

    try {
      flushBuffer();
      writeBytes(body.bytes);
    }
    catch (Exception e) { /* ignore */ }
  }


  // SEND BODY
  // =================================================================

  private void sendBody() throws IOException {

    // This path relays only upstream bodies, so a cached copy that reaches it gets the 404 page.
    if (this.fetch.cached) {
      sendNotFound();
      return;
    }

    int size;

    // Chunked text is buffered and resent with an exact length and Connection: close; chunked
    // non-text is streamed after writer.disconnect() with Content-Encoding removed while
    // Transfer-Encoding stays.
    if (response.hasValue("Transfer-Encoding", "chunked")) {

      if (response.contentTypeStartsWith("text/")) {

        EncodedText body = this.writer.readBody();

        // set Content-Length and remove unpacking directives
        response.setContentLength(body.bytes.length);
        response.removeAll("Content-Encoding");
        response.removeAll("Transfer-Encoding");
        response.setConnection("close");

        flushBuffer();
        writeBytes(body.bytes);
      }

      else {

        this.writer.disconnect();
        response.removeAll("Content-Encoding");
        flushBuffer();
        this.writer.writeBody(output);
      }
    }
    else if ((size = response.getContentLength()) == 0) {
      flushBuffer();
    }
    else if (size != -1) {

      response.setConnection(request.getConnection());

      // A ProxyTunnel writer already holds its body in data.body, so the length is set from it, or
      // removed when there is none; Keep-Alive is dropped and the connection closed.
      if (this.writer instanceof ProxyTunnel) {

        ProxyTunnel data = (ProxyTunnel) this.writer;

        response.setConnection("close");
        response.removeAll("Keep-Alive");
        if (data.body != null)
          response.setContentLength(data.body.length);
        else
          response.removeAll("Content-Length");

        flushBuffer();
        if (data.body != null)
          writeBytes(data.body);
      }

      else {
        response.setConnection("close");
        flushBuffer();
        this.writer.writeBody(output);
      }

      output.flush();
    }

    // unknown length
    else if (response.contentTypeStartsWith("text/")) {

      EncodedText body = this.writer.readBody();

      response.setContentLength(body.bytes.length);
      response.setConnection("close");

      flushBuffer();
      writeBytes(body.bytes);
    }

    else {

      this.writer.disconnect();
      flushBuffer();
      try {
        if (false) {
          throw (IOException) null;
        }
        this.writer.writeBody(output);
      }
      catch (IOException e) { e.printStackTrace(); }
    }

    // History and details logging happen after the body on every branch past the cached check.
    if (settings.historyOnline)
      TrafficLog.instance.logOnline(request);
    if (settings.showBody)
      logMessage("", new StringBuilder(" (").append(response.statusCode).append(')').toString());
  }


  // SEND FILE
  // =================================================================

  private void sendFile() throws IOException {

    // Cached files are streamed from cookies with their stored headers.
    if (this.fetch.cached) {
      flushBuffer();
      cookies.writeBody(output);
      return;
    }

    // checkFilter becomes true only when the headers were written without an exception.
    boolean checkFilter = false;

    try {
      flushBuffer();
      checkFilter = true;
    }
    catch (Exception e) { /* ignore */ }

    // headers sent: write the body
    if (checkFilter) {
      if (this.fetch.isArchived()) {
        retries |= 8;
        // An archived URL is written to the client and to the output file in one pass; the last
        // argument is true only with limit 0 and streamArchive.
        this.writer.transfer(output, fetch.getOutputFile(), ((options.limit == 0) && (options.streamArchive)));
      }
      else {
        retries |= 4;
        this.writer.writeBody(output);
      }
    }
    else {
      // When the headers could not be sent, an archived body is still downloaded into the output
      // file so the copy is kept, and the connection is marked to close.
      if (this.fetch.isArchived()) {
        retries |= 8;
        this.writer.download(fetch.getOutputFile());
      }
      response.setConnection("close");
    }
  }


  // SEND DIRECTORY LISTING
  // =================================================================

  private void sendDirectoryListing() {

    // Reached for status 399 only, which requires writer to be an FtpClient.
    NamedEntry[] dirs = ((FtpClient) writer).listDirectory();

    StringBuilder buf = new StringBuilder(2000).append(
      "<!doctype html>\n" +
      "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n" +
      "<link rel='shortcut icon' href='");

    settings.appendUrlPath(buf, "/favicon.png");
    buf.append("' rel='shortcut icon'><title>").append(url).append("</title>" +
      "<style type='text/css'><!--\n" +
      "table{text-align:left;}td{margin:0px; padding:0px 0px 0px 10px;}.r{text-align:right;}\n--></style></head><body><table>");

    // The parent link is omitted at the root directory.
    if (!"/".equals(url.getDirectory()))
      buf.append("<tr><td><a href='..'>..</a></td></tr>");

    // folders first
    for	(NamedEntry dir : dirs) {
      // Two passes list entries with closed set first, as folders with a trailing slash and size
      // 0, then the rest with rank shown when positive; each pass keeps the order of
      // listDirectory, and a label fills the third column when present.
      if (dir.closed) {
        buf.append("<tr><td><a href='").append(dir.getName()).append("/'>").append(dir).append("/</a></td><td class='r'>0</td><td>");
        if (dir.label != null) buf.append(dir.label);
        buf.append("</td></tr>");
      }
    }

    for	(NamedEntry dir : dirs) {
      if (!dir.closed) {
        buf.append("<tr><td><a href='").append(dir.getName()).append("'>").append(dir).append("</a></td><td class='r'>");
        if (dir.rank > 0) buf.append(dir.rank);
        buf.append("</td><td>");
        if (dir.label != null) buf.append(dir.label);
        buf.append("</td></tr>");
      }
    }
    String html = buf.append("</table></body></html>").toString();

    response.statusCode = HttpURLConnection.HTTP_OK;
    response.setContentLength(html.length());
    response.setConnection(request.getConnection());
    sendHtml(html);
  }


  // UTILS
  // =================================================================


  final void readRequest() throws IOException {
    String requestLine, line;

    // options is refreshed from the settings for each request read.
    options = settings.currentSite;
    LineReader in = new LineReader(input);
    // End of input before a request line throws EOFException, so no request object is created.
    if ((requestLine = in.readLine()) == null)
      throw new EOFException(null);

    // keepAlive picks the request class.
    request = keepAlive ? new SecureRequest(this) : new HttpRequest();
    // Header lines are added until readLine returns null; the body, if one is declared, is then
    // read from input directly.
    while ((line = in.readLine()) != null)
      request.addHeaderLine(line);
    // url is derived from the trimmed request line through the parsed request.
    url = request.findValue(requestLine.trim());

    int size;
    // Up to Content-Length bytes are read, looping over short reads until done or end of stream.
    // For a declared 1000 bytes of which 600 arrive, a 600-byte copy is stored with the incomplete
    // flag true.
    if ((size = request.getContentLength()) > 0) {

      try {
        int count = 0, read;
        byte[] buf = new byte[size];

        while (size > 0) {
          read = input.read(buf, count, size);
          if (read == -1)
            break;
          count += read;
          size -= read;
        }

        if (count == buf.length) {
          request.setBody(buf, false);
        }
        else {
          // incomplete body
          byte[] data = new byte[count];
          System.arraycopy(buf, 0, data, 0, count);
          request.setBody(data, true);
        }
      }
      catch (Exception e) {
        // A read failure leaves no body and removes Content-Length from the request.
        request.removeAll("Content-Length");
      }
    }

    requestCount++;
  }

  @SneakyThrows
  final void flushBuffer() {
    // Writes the status line and headers serialized by response.toBytes and flushes; SneakyThrows
    // lets an IOException escape unchecked, so the surrounding catch (Exception) blocks see it.
    byte[] data = response.toBytes();
    output.write(data);
    output.flush();
  }

  @SneakyThrows
  final void writeBytes(byte[] data) {

    // Bodies over 16368 bytes are written in pieces of that size with a shorter final piece: 40000
    // bytes go out as 16368, 16368 and 7264. A body of exactly 16368 bytes takes the single-write
    // path.
    int size = data.length, count, idx;

    // large bodies are written in chunks of 16368 bytes
    if (size > 16368) {
      count = 16368;
      idx = 0;
      while (true) {
        output.write(data, idx, count);
        idx += count;
        int rest = size - idx;
        if (rest == 0)
          break;
        if (rest < 16368)
          count = rest;
      }
    }
    else
      output.write(data, 0, size);

    output.flush();
  }

  private void sendHtml(String html) {
    byte[] data = html.getBytes(StandardCharsets.UTF_8);
    sendBytesWithCharset(data, "text/html", "UTF-8");
  }

  final void sendBytes(byte[] data, String mime) {
    sendBytesWithCharset(data, mime, null);
  }

  @SneakyThrows
  private void sendBytesWithCharset(byte[] data, String mime, String charset) {

    // Each byte reply replaces response with a new 200; the Connection value is copied from the
    // request, or close when no request was parsed.
    response = new HttpResponse(200);

    if (mime != null)
      response.setContentType(mime, charset);

    response.addConnection(request != null ? request.getConnection() : "close");
    response.setContentLength(data.length);

    flushBuffer();
    writeBytes(data);
  }

  final void sendText(String body) {
    sendStatusBytes(HttpURLConnection.HTTP_OK, body.getBytes(StandardCharsets.UTF_8), "text/html", "UTF-8");
  }

  final void sendStatusText(int statusCode, String body) {
    sendStatusBytes(statusCode, body.getBytes(StandardCharsets.UTF_8), "text/html", "UTF-8");
  }

  @SneakyThrows
  final void sendStatusBytes(int statusCode, byte[] data, String type, String encoding) {

    response = new HttpResponse(statusCode);
    response.setContentType(type, encoding);
    response.addConnection(request != null ? request.getConnection() : "close");
    response.setContentLength(data.length);
    response.add("Pragma", "no-cache");
    response.add("Cache-Control", "no-cache");
    flushBuffer();
    writeBytes(data);
  }

  @Override
  public final void appendDetails(StringBuilder builder) {
    // log is filled from AppHolder.app on first use.
    if (log == null) log = AppHolder.app;
    log.print(builder.append('\n').toString());
  }

  @Override
  public String toString() {
    return null;
  }

  // modify headers: user-agent, referer, cookie
  private void prepareRequestHeaders() {
    // With useNames, nameMode 1 replaces User-Agent with defaultName; other modes append it after
    // one space, so "Agent/1" with default "X" becomes "Agent/1 X". A missing header gets
    // defaultName alone or after a generic Mozilla prefix.
    if (options.useNames) {
      Header value;
      if ((value = request.find("User-Agent")) == null)
        request.add("User-Agent", (options.nameMode == 1) ? options.defaultName : "Mozilla/5.0 (compatible) " + options.defaultName);
      else
        value.value = options.nameMode == 1 ? options.defaultName : new StringBuilder(120).append(value.value).append(' ').append(options.defaultName).toString();
    }

    // drop referers from other domains
    String referer;
    // With useCache, a Referer is kept only if it contains the URL's domain followed by a dot; for
    // domain "example" the text "example." must appear in it.
    if (options.useCache && (referer = request.getValue("Referer")) != null && (!referer.contains(new StringBuilder(20).append(url.domain).append('.').toString())))
      request.removeAll("Referer");

    // Cookies are sent upstream only when useTimeouts is set.
    if (!options.useTimeouts)
      request.removeAll("Cookie");

    request.removeCacheHeaders();

    // no conditional request headers but 'If-Modified-Since'
    request.removeAll("If-Match");
    request.removeAll("If-None-Match");
    request.removeAll("If-Unmodified-Since");
    request.removeAll("If-Range");
    request.removeAll("Range");

    request.removeAll("Keep-Alive");

    // keep only gzip and deflate
    String acceptedEncodings = request.getValue("Accept-Encoding");

    // The list is scanned by hand: commas and spaces end a token, ASCII letters are kept in lower
    // case and every other character is dropped. So "gzip, deflate, br" yields gzip, deflate and
    // one extra coding and is rewritten to "gzip,deflate", while "gzip;q=1.0" becomes the token
    // "gzipq", counted as extra.
    if (acceptedEncodings != null) {

      boolean gzip = false, deflate = false, additionalCodings = false;

      StringBuilder token = new StringBuilder();
      for (int i=0, l=acceptedEncodings.length(); i < l; i++) {
        char c;
        if ((c=acceptedEncodings.charAt(i)) == ',' || c == ' ') {
          if (token.length() > 0) {
            String type = token.toString();
            if ("gzip".equals(type)) gzip = true;
            else if ("deflate".equals(type)) deflate = true;
            else additionalCodings = true;
            token.setLength(0);
          }
        }
        else if (c >= 'a' && c <= 'z') {
          token.append(c);
        }
        else if (c >= 'A' && c <= 'Z') {
          token.append((char) (c + 32));
        }
      }
      if (token.length() > 0) {
        String type = token.toString();
        if ("gzip".equals(type)) gzip = true;
        else if ("deflate".equals(type)) deflate = true;
        else additionalCodings = true;
      }
      // The header is rewritten only when an unknown coding appeared; a list of just gzip and
      // deflate is left as sent, and a list with neither becomes an empty value.
      if (additionalCodings) {
        token.setLength(0);
        if (gzip) {
          token.append("gzip");
          if (deflate)
            token.append(',');
        }
        if (deflate)
          token.append("deflate");

        request.set("Accept-Encoding", token.toString());
      }
    }
  }

  final boolean isLocalClient() {

    if (0 == settings.access) {
      byte[] addr = socket.getInetAddress().getAddress();
      if (((addr[0] == 127) && (addr[1] == 0) && (addr[2] == 0) && (addr[3] == 1)))
        return true;

      try {
        byte[] local = InetAddress.getLocalHost().getAddress();
        if (((addr[0] == local[0]) && (addr[1] == local[1]) && (addr[2] == local[2]) && (addr[3] == local[3])))
          return true;
        else
          return false;
      }
      catch (Exception e) {
        // fall back to the socket's local address
      }

      try {
        byte[] local = socket.getLocalAddress().getAddress();
        if (((addr[0] == local[0]) && (addr[1] == local[1]) && (addr[2] == local[2]) && (addr[3] == local[3])))
          return true;
        else
          return false;
      }
      catch (Exception e) {
        // not local
      }
    }
    else if (1 == settings.access) {

      // check LAN ranges
      int b1, b2, b3, b4;
      byte[] b = socket.getInetAddress().getAddress();
      b1 = b[0] & 255;
      b2 = b[1] & 255;
      b3 = b[2] & 255;
      b4 = b[3] & 255;

      IpRange[] ranges = settings.accessIps;
      if ((ranges != null) && (ranges.length != 0)) {
        for (int i = ranges.length; i-- > 0;) {
          IpRange range = ranges[i];
          if ((b1 >= range.startFirstOctet) && (b2 >= range.startSecondOctet) && (b3 >= range.startThirdOctet) && (b4 >= range.startFourthOctet))
            if ((b1 <= range.endFirstOctet) && (b2 <= range.endSecondOctet) && (b3 <= range.endThirdOctet) && (b4 <= range.endFourthOctet))
              return true;
        }
        return false;
      }
    }
    else {
      // Any other access value admits every client.
      return true;
    }

    return false;
  }

  public final void closeConnection() {

    // cookies is closed first, then writer if present, then both streams and the socket; each
    // stream and socket close ignores its own failure.
    cookies.close();
    if (writer != null)
      writer.close();

    try { input.close(); }
    catch (Exception e) { /* ignore */ }

    try { output.close(); }
    catch (Exception e) { /* ignore */ }

    try { socket.close(); }
    catch (Exception e) { /* ignore */ }
  }

  final boolean isReady() {
    // A connection is reusable only when both the parsed request and the last response ask for
    // keep-alive.
    return ((request != null && request.isKeepAlive()) && (response != null && response.isKeepAlive()));
  }


  // PARAMETER PARSING
  // =================================================================

  private static OptionMap parseQuery(String query) {

    // Keys and values are URL-decoded as UTF-8 and trimmed; a value that fails to decode stays raw
    // and a null value stays null. A null or empty query gives an empty map.
    OptionMap result = new SimpleOptionMap();
    if ((query != null) && (!query.isEmpty())) {
      OptionMap params = new SimpleOptionMap();
      params.parseQuery(query);
      for (Object item : params.getMap().entrySet()) {
        Map.Entry entry = (Map.Entry) item;
        String key = (String) entry.getKey();
        try { key = URLDecoder.decode(key, "UTF-8").trim(); }
        catch (Exception e) { /* ignore */ }
        String value = (String) entry.getValue();
        if (value != null) {
          try { value = URLDecoder.decode(value, "UTF-8").trim(); }
          catch (Exception e) { /* ignore */ }
        }
        result.put(key, (Object) value);
      }
    }
    return result;
  }

  // requests for the own pages: history, reports, index listing and start page
  private boolean handleSpecialRequest() {

    // A configured lsHtml template turns off all built-in pages.
    if (HtmlTemplates.lsHtml != null)
      return false;

    // instancePath is the base link handed to the redirect pages below; HTTPS requests use a fixed
    // base instead of the settings base URL.
    String instancePath = request.url.isScheme(Protocol.HTTPS) ? "https://helper.example/" : settings.baseUrlWith("/").toString();

    // request to this host itself, or for the index page
    boolean hostRequest = url.isHost(((AppConfig) settings).hostPattern) || (settings.acceptAltHost && ((AppConfig) settings).domainShort.equals(url.domain));

    // Only requests to this host, to the short domain when acceptAltHost is on, or for the
    // lsComandDir file are handled here.
    if ((!hostRequest) && (!url.isFile(settings.lsComandDir)))
      return false;

    // method 3: send headers only
    if (request.hasMethod(3)) {
      // Method code 3 gets only headers, expiring at the current time and marked not cacheable.
      response = new HttpResponse(200);
      response.addConnection(request.getConnection());
      response.setContentType("text/html", null);
      String date = response.formatDate(System.currentTimeMillis());
      response.add("Expires", date);
      response.add("Pragma", "no-cache");
      response.add("Cache-Control", "no-cache");
      flushBuffer();
      return true;
    }

    String servedFile;

    // history redirection
    if (fetch.isLocalRequest() && (servedFile = url.getDirectory()).startsWith("/WebAssistant/history/")) {

      // A path "/WebAssistant/history/a/b/" redirects to the base URL with "/history/a/b/".
      servedFile = servedFile.substring("/WebAssistant/history/".length());
      StringBuilder result = settings.baseUrlWith("/history/");
      result.append(servedFile);
      redirect(result);
      return true;
    }

    String urlQuery = url.query;
    OptionMap params = parseQuery(urlQuery);
    // A "mark" query with a file sets search terms and rewrites the URL to that file; serving then
    // continues normally and sendContent highlights the terms.
    if ((params.containsKey("mark")) && params.containsKey("file")) {

      int fileIndex = urlQuery.indexOf("&file=");
      // fileIndex >= 6 needs "&file=" after at least six characters, such as "mark=x". For
      // "mark=foo+bar&file=/a.html", fileIndex is 12, the terms become ["foo", "bar"] and the file
      // becomes "/a.html"; the query is cleared through fetch.
      if (fileIndex >= 6) {
        // search terms to mark in the file
        params.clear();
        params.parseQuery(urlQuery.substring(0, fileIndex));
        String term = params.findString("mark");
        try { term = URLDecoder.decode(term, "UTF-8"); }
        catch (Exception e) { /* ignore */ }
        searchTerms = term.replace('+', ' ').toLowerCase().split(" ");
        url.setFile(urlQuery.substring(fileIndex + 6));
        fetch.setQuery((String) null);
        return false;
      }
    }
    else if (params.containsKey("pointer") && params.containsKey("file")) {

      // A "pointer" query replays a stored traffic record: "pointer=" plus at least one digit puts
      // "&file=" at index 9 or later. File names under history, mirror or update give types 0, 1
      // and 2; any other name is ignored.
      int fileIndex = urlQuery.indexOf("&file=");
      if (fileIndex >= 9) {
        params.clear();
        params.parseQuery(urlQuery.substring(0, fileIndex));
        // A missing pointer, read as -1, skips the replay.
        int filePointer = params.getInt("pointer", -1);
        if (filePointer != -1) {

          String fileName = urlQuery.substring(fileIndex + 6);
          try { fileName = URLDecoder.decode(fileName, "UTF-8"); }
          catch (Exception e) { /* ignore */ }

          // 0 = history, 1 = mirror, 2 = update
          int type;
          if (fileName.startsWith("history/")) type = 0;
          else if (fileName.startsWith("mirror/")) type = 1;
          else if (fileName.startsWith("update/")) type = 2;
          else type = -1;
          if (type != -1) {
            File log = null;
            boolean reportFile = false;
            // Two history names map to the live traffic logs; every other name is looked up under
            // configDir/report.
            if (type == 0) {
              if (fileName.equals("history/offline")) log = TrafficLog.offlineWorkFile;
              else if (fileName.equals("history/online")) log = TrafficLog.onlineLogFile;
            }
            if (log == null) {
              log = new File(settings.configDir, "report/" + fileName);
              reportFile = true;
            }

            try {
              // A report name whose canonical path leaves the report folder throws IOException;
              // the catch below absorbs it, as it does any read failure, and the request goes on
              // to the listing code.
              if (reportFile && (!isInsideFolder(new File(settings.configDir, "report"), log)))
                throw new IOException(fileName);
              // read the traffic record at the pointer
              ArchiveReader reader = new ArchiveReader();
              this.request = reader.readRecordAt(log, filePointer);

              // No record at that pointer yields an explanatory page chosen by log type, with help
              // links.
              if (this.request == null) {

                String pageText;
                switch (type) {
                  case 0:
                    pageText = HtmlPages.redirectPage(Messages.getString(406), HelpTopics.optionHelp, HelpTopics.urlHistoryHelp, instancePath);
                    break;
                  case 1:
                    pageText = HtmlPages.redirectPage(Messages.getString(294), HelpTopics.mirrorHelp, null, instancePath);
                    break;
                  default:
                    pageText = HtmlPages.redirectPage(Messages.getString(156), HelpTopics.updateHelp, null, instancePath);
                    break;
                }
                sendText(pageText);

                return true;
              }

              // The stored request replaces the current one, with a new ContentProcessor for its
              // URL; returning false lets serve fetch it like a new request.
              this.url = request.url;
              this.fetch = new ContentProcessor(this.url, options.directories, options.ruleArray, options.ruleListArray, options.ruleMode, options.ruleSets);

              return false;
            }
            catch (Exception e) { /* ignore */ }
          }
        }
      }
    }

    fetch.process();
    fetch.isBlocked();
    fetch.resolve();

    // folder is the URL's resolved path, joined below to each cache root.
    String folder = new StringBuilder(150).append(fetch.basePath).append(fetch.relativePath).toString();

    HtmlIndexPage page = new HtmlIndexPage(this);

    // index file of the folder
    if ("index".equals(getParam(params, "html"))) {
      StringBuilder path = new StringBuilder(200);
      url.appendBase(path);
      String pagePath = path.toString();
      String redirectUrl = null;
      File[] roots = page.roots.directories;
      for (int i = roots.length; i-- > 0;) {
        String found;
        if ((found = page.findPath(pagePath, new File(roots[i], folder))) != null) {
          redirectUrl = found;
          break;
        }
      }
      if (redirectUrl != null) {
        redirect(redirectUrl);
        return true;
      }
    }

    // folder state image
    if (params.containsKey("dir")) {
      // "dir" answers with a GIF: images[15] when some root holds a matching file for the folder,
      // images[14] otherwise.
      byte[][] images = ImageResources.images;
      boolean folderExists = false;
      for (File root : page.roots.directories) {
        if (page.hasMatchingFile(new File(root, folder))) {
          folderExists = true;
          break;
        }
      }
      sendBytes(folderExists ? images[15] : images[14], "image/gif");
      return true;
    }

    String browse = getParam(params, "domain");
    String query;

    // navigate to a stored site
    if (((query = getParam(params, "d")) != null) && (!(query = query.trim()).isEmpty())) {
      browse = query;
      String site;
      if ((site = page.findCommonSubdir(browse)) != null) {
        redirect(new StringBuilder(100).append(new LocatorParser().parse(browse, site)).append('/').append(settings.lsComandDir));
        return true;
      }
    }

    // These parameters are discarded so they do not count toward the single-parameter rule below.
    params.remove("q2");
    params.remove("archiv");

    query = getParam(params, "q");

    // a single parameter without value is the search criteria
    String criteria = null;
    // A lone parameter without a value is the criteria: "?foo" gives "foo". A parameter with a
    // value leaves criteria to "q".
    if (params.size() == 1) {
      Map.Entry entry = (Map.Entry) params.entryIterator().next();
      if ((entry.getValue() == null) && (criteria = ((String) entry.getKey()).trim()).isEmpty())
        criteria = null;
    }

    if ((criteria == null) && (query != null)) {
      if ((criteria = query.trim()).isEmpty())
        criteria = null;
    }

    if (criteria != null)
      try { criteria = URLDecoder.decode(criteria, "UTF-8"); }
      catch (Exception e) { /* ignore */ }

    String html;

    // index page listing
    if (!hostRequest) {
      WildcardPattern filter;

      // Unknown sort or view keys keep the previous index; these values live in the static
      // HtmlIndexPage.settings, so they carry over between requests.
      String sortBy = params.findString("sort");
      for (int i=ListingKeys.sortKeys.length; i-- > 0;) {
        if (ListingKeys.sortKeys[i].equals(sortBy)) {
          HtmlIndexPage.settings.sortIndex = i;
          break;
        }
      }
      String viewName = params.findString("view");
      for (int i=ListingKeys.viewKeys.length; i-- > 0;) {
        if (ListingKeys.viewKeys[i].equals(viewName)) {
          HtmlIndexPage.settings.viewIndex = i;
          break;
        }
      }
      // hit sets the batch size, defaulting to the current one.
      HtmlIndexPage.settings.setBatchSize(params.getInt("hit", HtmlIndexPage.settings.batchSize));

      // collect files
      HtmlIndexPage.settings.searchSubdirs = params.getBoolean("subdir", HtmlIndexPage.settings.searchSubdirs);
      TreeMap searchFolders = new TreeMap<>();
      HashMap searchResults = new HashMap<>();
      List subFolders;

      // With subfolder search every root is walked recursively, sharing visitedNames; otherwise
      // collectEntries lists this folder and returns its subfolders for the archive selector.
      if (HtmlIndexPage.settings.searchSubdirs) {
        HashSet visitedNames = new HashSet<>();
        for (File root : page.roots.directories) {
          File search;
          if ((search=new File(root, folder)).exists() && search.isDirectory()) {
            page.collectFiles(visitedNames, searchFolders, searchResults, search, "");
          }
        }
        subFolders = null;
      }
      else {
        subFolders = page.collectEntries(searchFolders, searchResults, folder);
      }

      // Leading and trailing asterisks set the match type: "foo*" gives 2 (starts with), "*foo"
      // gives 4 (ends with), "*foo*" gives 6 (contains), and a bare "foo" defaults to 2. "*" alone
      // and "**" leave no filter.
      if ((criteria != null) && (!(query=criteria.trim()).isEmpty()) && (!"*".equals(query))) {
        // 2 = starts with, 4 = ends with, 6 = contains
        int matchType = 0;
        if (query.startsWith("*")) {
          matchType |= 4;
          query = query.substring(1).trim();
        }
        if (query.endsWith("*")) {
          matchType |= 2;
          query = query.substring(0, query.length() - 1).trim();
        }
        if (query.isEmpty())
          filter = null;
        else {
          if (matchType == 0)
            matchType = 2;

          // lower case, accented capitals included
          int length = query.length();
          StringBuilder lower = new StringBuilder(length);
          for (int i = 0; i < length; i++) {
            char c;
            if ((c = query.charAt(i)) <= 'Z' && c >= 'A') {
              lower.append((char) (c + 32));
            }
            else {
              int index;
              // Capitals are lowered by position: ASCII letters by adding 32, and a character
              // found in the first table string is replaced by the character at the same index of
              // the second; anything else is copied.
              if ((index = "\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00c1\u0106\u00c9\u00cd\u00d3\u00da\u00dd\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u0108\u00ca\u00ce\u00d4\u00db\u0102\u0114\u010c\u010e\u011a\u00c3\u00d1\u00d5\u00c5\u010a\u0116\u00c6\u0338\u00c7\u00d8\u00d0\u00de\u0104\u0118\u0100\u0112\u012a"
                  .indexOf(c)) != -1) {
                lower.append("\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00e1\u0107\u00e9\u00ed\u00f3\u00fa\u00fd\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u0109\u00ea\u00ee\u00f4\u00fb\u0103\u0115\u010d\u010f\u011b\u00e3\u00f1\u00f5\u00e5\u010b\u0117\u00e6\u0339\u00e7\u00f8\u0111\u00fe\u0105\u0119\u0101\u0113\u012b"
                    .charAt(index));
              }
              else {
                lower.append(c);
              }
            }
          }
          // An empty result leaves no filter.
          String lowerQuery = lower.length() > 0 ? lower.toString() : null;
          filter = lowerQuery != null ? new WildcardPattern(matchType, lowerQuery) : null;
        }
      }
      else {
        filter = null;
      }

      // The clause names the listing and its filter for the details log.
      StringBuilder clause = new StringBuilder().append(HtmlIndexPage.settings.lsComandDir);
      if (filter != null)
        clause.append(": ").append(filter);
      if (HtmlIndexPage.settings.showPages)
        page.response.appendDetails(clause);

      // count first characters and apply the filter
      IntHashTable charCounter = new IntHashTable();

      // First letters are counted over every result before the filter removes entries, so the
      // letter links show the whole folder. getAndMark starts a letter's count and later hits
      // increment its version.
      for (Iterator it = searchResults.entrySet().iterator(); it.hasNext(); ) {

        String key = ((KeywordEntry) ((Map.Entry) it.next()).getValue()).lowerKey;
        char c = key.charAt(0);
        Version checkChar;
        if ((checkChar=charCounter.getNode(c)) == null)
          charCounter.getAndMark(c);
        else
          checkChar.version++;

        if (filter != null) {
          boolean isValid;
          // Flags 1 and 2 both mean prefix matching; an unknown flag keeps the entry.
          switch (filter.flags) {
            case 1:
            case 2:
              isValid = key.startsWith(filter.text);
              break;
            case 4:
              isValid = key.endsWith(filter.text);
              break;
            case 6:
              isValid = key.contains(filter.text);
              break;
            default:
              isValid = true;
              break;
          }

          if (!isValid)
            it.remove();
        }
      }

      // A one-letter filter that is not an ends-with match shows that letter in bold instead of as
      // a link.
      char startChar = 0;
      if (filter != null) {
        if (filter.text.length() == 1) {
          if (!filter.hasFlag(4))
            startChar = filter.text.charAt(0);
        }
      }

      // links to the first characters
      StringBuilder links = new StringBuilder(2000);
      // Letter links go out in ascending character order, each pointing at "?letter" with the
      // count as its title.
      int[] keys = charCounter.getKeys();
      Arrays.sort(keys);
      for (int i=0, l=keys.length; i < l; i++) {
        char c = (char) keys[i];
        int count = charCounter.getValue(c);
        if (c == startChar) {
          links.append("<b title='").append(count).append("'>").append(c).append("</b> ");
        }
        else {
          links.append("<a href='").append(HtmlIndexPage.settings.lsComandDir).append('?').append(c + "' title='").append(count).append("'>").append(c).append("</a> ");
        }
      }

      page.archiveLinks = links.toString();

      page.html = new StringBuilder(10000).append(
        "<!doctype html>\n" +
        "<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n" +
        "<title>").append(HtmlIndexPage.settings.lsComandDir).append(": ");
      page.url.appendBase(page.html);

      page.html.append("</title><link rel='shortcut icon' href='").append(page.baseUrl).
        append("favicon.png'><link href='").append(page.baseUrl).append("lsd.css' rel='stylesheet'  type='text/css'>");

      String base = page.baseUrl;

      page.html.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'>\n" +
        "<tr id='n'><td>&nbsp;");
      int buttonLeft = 17;
      page.html.append("<a href='");
      // At the root the up button leads to this host's page for the domain; deeper it leads to the
      // parent folder's listing.
      if (page.url.isDirectory("/")) {
        page.html.append("http://").append(((AppConfig) HtmlIndexPage.settings).hostPattern).append("?domain=").append(page.url.domain);
        if (page.findCommonSubdir(page.url.domain) != null)
          buttonLeft = 20;
      }
      else {
        page.html.append("../").append(HtmlIndexPage.settings.lsComandDir);
      }
      StringBuilder path = new StringBuilder(100);
      page.url.appendBase(path);

      page.html.append("'><img src='").append(base).append(buttonLeft).append(".png' alt='cd..' title='cd..'></a><a href='./'><img src='").
        append(base).append(page.isValidUrl(path.toString()) ? 16 : 21).
        append(".png' alt='index.html' title='index.html'></a></td><td width='100%' align='center' >" +
          "<form method='get' action='' accept-charset='UTF-8'>");

      // option "search sub folders"
      page.html.append("<select name='subdir' title='").append(Messages.getString(81)).append("'>");
      page.html.append("<option value='no'");
      if (!HtmlIndexPage.settings.searchSubdirs)
        page.html.append(" selected='selected'");
      page.html.append(">").append(Messages.getString(80)).append("</option><option value='yes'");
      if (HtmlIndexPage.settings.searchSubdirs)
        page.html.append(" selected='selected'");
      page.html.append(">").append(Messages.getString(79)).append("</option></select>");

      // option "hits per page"
      boolean hitFound = false;
      int currentHit = HtmlIndexPage.settings.batchSize;
      page.html.append("<select name='hit' title='").append(Messages.getString(78)).append("'>");
      // Options are emitted from the end of the array, so the list reads 10 to 500; a batch size
      // not among them is added as an extra selected option.
      int[] hitOptions = {500,200,100,50,25,10};
      for (int i=hitOptions.length; i-- > 0;) {
        page.html.append("<option value='").append(hitOptions[i]).append('\'');
        if (currentHit == hitOptions[i]) {
          hitFound = true;
          page.html.append(" selected='selected'");
        }
        page.html.append('>').append(hitOptions[i]).append("</option>");
      }
      if (!hitFound)
        page.html.append("<option value='").append(currentHit).
          append("' selected='selected'>").append(currentHit).append("</option>");
      page.html.append("</select>");

      // option "view"
      String[] viewLabels = {Messages.getString(71), Messages.getString(72), Messages.getString(73), Messages.getString(74)};
      page.html.append("<select name='view' title='").append(Messages.getString(75)).append("'>");
      // View and sort options are also emitted in reverse, with labels taken at the same index as
      // the keys.
      for (int i=ListingKeys.viewKeys.length; i-- > 0;) {
        page.html.append("<option value='").append(ListingKeys.viewKeys[i]).append('\'');
        if (i == HtmlIndexPage.settings.viewIndex)
          page.html.append(" selected='selected'");
        page.html.append('>').append(viewLabels[i]).append("</option>");
      }
      page.html.append("</select>");

      // option "sort result order"
      String[] sortLabels = {Messages.getString(66), Messages.getString(64), Messages.getString(69), Messages.getString(65)};
      page.html.append("<select name='sort' title='").append(Messages.getString(70)).append("'>");
      for (int i=ListingKeys.sortKeys.length; i-- > 0;) {
        page.html.append("<option value='").append(ListingKeys.sortKeys[i]).append('\'');
        if (i == HtmlIndexPage.settings.sortIndex)
          page.html.append(" selected='selected'");
        page.html.append('>').append(sortLabels[i]).append("</option>");
      }
      page.html.append("</select><input type='submit' value='").
        append(Messages.getString(63)).append("' title='").append(Messages.getString(62)).append("'></form>");
      page.html.append("</td>");

      // help button
      page.html.append("<td>");
      page.appendHistoryLinks(base, HelpTopics.navigationHelp, HelpTopics.directoryNavigationHelp);
      page.html.append("</td></tr>\n</table><table cellpadding='0' cellspacing='0' width='100%'>\n");

      page.appendArchiveSelect(base, subFolders, page.url.domain);

      page.html.append(
        "<form action='http://").append(((AppConfig) HtmlIndexPage.settings).hostPattern).append("' method='get' accept-charset='UTF-8'>" +
          "<tr id='f'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.getString(1058)).append("' src='").
        append(base).append("18.png'></td>" +
          "<td><input name='q' type='text' size='18' value='").append(page.url.domain.charAt(0)).append("'>");
      StringBuilder examples = new StringBuilder(50);
      page.url.appendAuthority(examples);
      page.html.append("</td><td colspan='2' width='100%'>&nbsp;&nbsp;<a href='").append(examples).
        append("'>").append(examples).append("</a></td></tr></form><form action='").append(HtmlIndexPage.settings.lsComandDir).
        append("' method='get' accept-charset='UTF-8'><tr id='d'><td>&nbsp;&nbsp;<input type='image' title='").
        append(Messages.getString(1057)).append("' src='").append(base).
        append("44.png'></td><td><input name='q' type='text' size='18'");

      // Apostrophes in the filter become %27 so the single-quoted attribute is not cut short; the
      // page links below do the same.
      if (filter != null)
        page.html.append(" value='").
          append(TextUtils.replaceChar(filter.toString(), '\'', "%27")).append('\'');
      page.html.append("></td><td colspan='2'>&nbsp;&nbsp;/");
      StringBuilder structureLink = new StringBuilder("/");
      // Breadcrumbs grow cumulatively: "/a/b/" yields links "/a/" and "/a/b/".
      StringTokenizer p = new StringTokenizer(page.url.getDirectory(), "/");
      while (p.hasMoreTokens()) {
        String segment = p.nextToken();
        structureLink.append(segment).append('/');
        page.html.append("<a href='").append(structureLink).append("'>").append(segment).append("</a>/");
      }
      page.html.append("&nbsp;&nbsp;").append(page.archiveLinks).append("</td></tr></form></table>");
      page.html.append("<main>");

      // result list
      String listBase = page.baseUrl;
      // start is rounded down to a page boundary and pulled back to the last page when past the
      // end. With batch size 50, start 120 and 80 entries: 120 becomes 100, not below 80, so start
      // becomes 79/50*50 = 50, end 80, and 30 entries are shown.
      int start = params.getInt("start", 0);
      int end = -1;
      int total = -1;
      KeywordEntry[] entries;
      // View index 3 lists no entries here, leaving end and total at -1.
      if (HtmlIndexPage.settings.viewIndex == 3) {
        start = 0;
        entries = null;
      }
      else {
        ArrayList listed = new ArrayList<>(HtmlIndexPage.settings.batchSize);
        for (Iterator it = searchResults.entrySet().iterator(); it.hasNext(); ) {
          KeywordEntry value = (KeywordEntry) ((Map.Entry) it.next()).getValue();
          // Only entries with status 0 or 2 are paged; they are removed from searchResults, so
          // what remains is what writeRest may show.
          if ((value.status != 0) && (value.status != 2))
            continue;
          it.remove();
          listed.add(value);
        }
        if (listed.isEmpty()) {
          entries = null;
        }
        else {
          KeywordEntry[] sorted = page.sortEntries(listed);
          total = sorted.length;
          if ((start = start / HtmlIndexPage.settings.batchSize * HtmlIndexPage.settings.batchSize) >= total) {
            int last = total - 1;
            start = last < 0 ? 0 : last / HtmlIndexPage.settings.batchSize * HtmlIndexPage.settings.batchSize;
          }
          if ((end = start + HtmlIndexPage.settings.batchSize) > total)
            end = total;
          entries = new KeywordEntry[end - start];
          System.arraycopy(sorted, start, entries, 0, entries.length);
          page.fileFinder.refreshPages(entries, HtmlIndexPage.settings.viewIndex);
        }
      }

      ResultListView listView = new ResultListView(page.html, HtmlIndexPage.settings.currentSite.ruleListArray, listBase);
      // Folders appear only on the first page.
      if ((start == 0) && (!searchFolders.isEmpty()))
        listView.writeFolders(searchFolders);
      if (entries != null) {
        switch (HtmlIndexPage.settings.viewIndex) {
          case 1:
            listView.writeDetails(entries);
            break;
          case 2:
            listView.writeThumbnails(entries);
            break;
          default:
            listView.writeList(entries);
            break;
        }
      }
      // The rest is written on the last page, and also when nothing was paged, because end and
      // total then both stay -1.
      if ((end == total) && (!searchResults.isEmpty()))
        listView.writeRest(page.sortEntries(searchResults.values()));

      // page navigation
      if (total > HtmlIndexPage.settings.batchSize) {
        // Page links appear only when results exceed one page: 120 entries at 50 per page give
        // pages 1, 2 and 3 at starts 0, 50 and 100, with the current one as plain text.
        page.html.append("<center>");
        if (start - HtmlIndexPage.settings.batchSize < 0) {
          page.html.append("&lt; ");
        }
        else {
          page.html.append("<a href='").append(HtmlIndexPage.settings.lsComandDir).append("?start=").append(start - HtmlIndexPage.settings.batchSize);
          if (filter != null)
            page.html.append("&amp;q=").append(TextUtils.replaceChar(filter.toString(), '\'', "%27"));
          page.html.append("'>&lt; </a>");
        }
        int pageNumber = 1;
        for (int i = 0; i < total; i += HtmlIndexPage.settings.batchSize) {
          if (i == start) {
            page.html.append(pageNumber).append(' ');
          }
          else {
            page.html.append("<a href='").append(HtmlIndexPage.settings.lsComandDir).append("?start=").append(i);
            if (filter != null)
              page.html.append("&amp;q=").append(TextUtils.replaceChar(filter.toString(), '\'', "%27"));
            page.html.append("'>").append(pageNumber).append("</a> ");
          }
          pageNumber++;
        }
        if (start + HtmlIndexPage.settings.batchSize >= total) {
          page.html.append(" >");
        }
        else {
          page.html.append("<a href='").append(HtmlIndexPage.settings.lsComandDir).append("?start=").append(start + HtmlIndexPage.settings.batchSize);
          if (filter != null)
            page.html.append("&amp;q=").append(TextUtils.replaceChar(filter.toString(), '\'', "%27"));
          page.html.append("'> ></a>");
        }
        page.html.append("</center>\n");
      }

      page.html.append("</main>");
      HtmlPages.appendFooter(page.html, page.baseUrl, null);

      html = page.html.toString();
      response = new HttpResponse(200);
      response.setContentType("text/html", "UTF-8");
      response.addConnection(request != null ? request.getConnection() : "close");
      response.setContentLength(html.length());
    }
    else {
      // start page: sorted set of stored sites
      TreeSet<String> sites = new TreeSet<>(new NaturalComparator());

      for (int i=page.roots.directories.length; i-- > 0;) {

        File bookmarkFolder = page.roots.directories[i];
        if (bookmarkFolder.isDirectory()) {

          String[] domains = bookmarkFolder.list();
          int k = domains.length;
          while (k-- > 0) {

            String localName = domains[k];

            // Site names are collected from every root, counting only entries that are
            // directories; the TreeSet sorts them with NaturalComparator and drops duplicates.
            if ((i == 0) || (!sites.contains(localName))) {

              File folderFile = new File(bookmarkFolder, localName);
              if (folderFile.isDirectory())
                sites.add(localName);
            }
          }
        }
      }

      // With no criteria and more sites than longTimeout, aliasLabel becomes the criteria passed
      // to render.
      if ((criteria == null) && (sites.size() > settings.longTimeout))
        criteria = settings.aliasLabel;

      html = page.render(criteria, browse, sites);
    }

    // Both branches end by sending the UTF-8 bytes of html as text/html.
    sendHtml(html);
    return true;
  }


  // whether the file lies within the folder
  private static boolean isInsideFolder(File folder, File file) throws IOException {
    // Both paths are canonicalized so ".." and "." segments are resolved; the separator is added
    // to the base so a folder "report" does not accept "report2/x".
    String base = folder.getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  // get a trimmed parameter value and remove the parameter
  private static String getParam(OptionMap params, String name) {

    // The parameter is removed whenever present, even if blank; blank or whitespace-only values
    // return null.
    String result;
    if ((result=params.findString(name)) != null) {
      if ((result=result.trim()).isEmpty())
        result = null;
      params.remove(name);
    }
    return result;
  }

  final void redirect(Serializable htmlContent) {

    // Redirects are 302 with an empty body: only headers are written, with Location taken from the
    // argument.
    response = new HttpResponse(HttpURLConnection.HTTP_MOVED_TEMP);
    response.add("Location", htmlContent);
    response.addConnection(request.getConnection());
    response.setContentLength(0);
    flushBuffer();
  }

  private void sendMoved() {

    // A redirect that handleRedirect cannot process gets the logged 404 page with the connection
    // closed.
    if (handleRedirect() == null) {
      request.setConnection("close");
      sendNotFoundLogged();
      return;
    }

    int size;
    // The upstream body is not forwarded: non-text bodies are dropped through writer.disconnect(),
    // text bodies are read and discarded, and Content-Length becomes 0 so only the headers reach
    // the browser.
    if (response.hasValue("Transfer-Encoding", "chunked")) {
      if (!response.contentTypeStartsWith("text/")) {
        writer.disconnect();
      }
      else {
        response.removeAll("Transfer-Encoding");
        writer.readBody();
        response.setContentLength(0);
      }
    }
    else if ((size = response.getContentLength()) <= 0) {
      // An unknown, negative length is set to 0; an explicit 0 is left alone.
      if (size != 0)
        response.setContentLength(0);
    }
    else if (!response.contentTypeStartsWith("text/")) {
      writer.disconnect();
    }
    else {
      writer.readBody();
      response.setContentLength(0);
    }

    flushBuffer();
  }

  private void sendNotFound() {

    if (settings.showBody)
      logMessage(Messages.getString(1063), new StringBuilder(200).append(" > ").append(fetch.host).toString());

    // Misses are logged when historyFileNotFound is on, or for URLs with an anchor or query when
    // the matching option is on; the 404 page receives the opposite flag as isInternetFile, and
    // special URLs are not logged.
    boolean logAllowed = settings.historyFileNotFound || (settings.logMissingAnchors && (url.anchor != null)) || (settings.logMissingQueries && (url.query != null));
    String errorPage = Messages.getString(416);
    sendNotFoundPage(errorPage, !logAllowed);

    if (logAllowed && (!isSpecialUrl()))
      TrafficLog.instance.logNotFound(this);
  }

  private void sendNotFoundPage(String errorText, boolean isInternetFile) {

    // A configured template replaces the generated 404 page.
    String page = HtmlTemplates.fileNotFoundHtml != null ? HtmlTemplates.fileNotFoundHtml : HtmlPages.notFoundPage(errorText, fetch, super.options.autoProxy, isInternetFile);
    sendStatusText(HttpURLConnection.HTTP_NOT_FOUND, page);
  }

  // send login form
  final void sendAuthRequired(Exception err) {

    if (settings.showBody) logException(Messages.getString(85), err);

    // The connection is closed after the 407 login page.
    request.setConnection("close");

    String page = HtmlTemplates.loginAuthorizationHtml != null ? HtmlTemplates.loginAuthorizationHtml : HtmlPages.protocolPage(fetch, err.getMessage());
    sendStatusText(HttpURLConnection.HTTP_PROXY_AUTH, page);
    if (settings.historyOnline)
      TrafficLog.instance.logOnline(request);
  }

  private void sendErrorPage(ServerResponseException e) {

    if (settings.showBody) logException(Messages.getString(1044), e);

    // Server-response errors are answered with 404, using the template when one is configured.
    String page = HtmlTemplates.noSupportedSslHtml != null ? HtmlTemplates.noSupportedSslHtml : HtmlPages.errorPage(fetch, e.getMessage());
    sendStatusText(HttpURLConnection.HTTP_NOT_FOUND, page);
    if (settings.historyOnline)
      TrafficLog.instance.logOnline(request);
  }

  // send headers only
  private void sendNotModified() {

    // Without a response, a 200 is built whose Expires equals the cached file's modification time,
    // or now when not cached; an existing response is sent with its headers as they are.
    if (response == null) {
      response = new HttpResponse(200);
      long lastModified;
      if (fetch.cached) {
        lastModified = fetch.cacheFile.lastModified();
        response.setContentLength((int) fetch.cacheFile.length());
      }
      else
        lastModified = System.currentTimeMillis();
      String modifyDate = response.formatDate(lastModified);
      response.add("Expires", modifyDate);
      response.add("Pragma", "no-cache");
      response.add("Cache-Control", "no-cache");
    }
    flushBuffer();
  }

  private void sendNotFoundLogged() {

    // The log line names the rule that blocked the URL.
    if (settings.showBody) {

      StringBuilder buf = newLogLine(300).append(Messages.getString(1062));
      fetch.rule.describeTo(buf);
      buf.append(" > ").append(url);

      if (log == null) log = AppHolder.app;
      log.printError(buf.append('\n').toString());
    }
    // The filter template takes precedence over the generated resource page.
    sendStatusText(HttpURLConnection.HTTP_NOT_FOUND, HtmlTemplates.filterHtml != null ? HtmlTemplates.filterHtml : HtmlPages.resourcePage(fetch, keepAlive));
  }
}
