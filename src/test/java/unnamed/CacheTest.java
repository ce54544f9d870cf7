/*
 * Starts the program once for the whole class in a child process and points it at a local
 * HttpServer as origin. Raw HTTP/1.0 requests then go to the proxy port, and the tests check what
 * the origin received, through the shared requests and headers lists, and what files appear under
 * CacheArchive in the temp folder. The later tests build ContentProcessor directly but load the
 * filter files the started program wrote into that same folder, so they need start to have run.
 * Cache files and hit counts build up across tests, so each test asks for its own paths. The
 * offline test switches the proxy back online in a finally block, so the order of the tests does
 * not matter.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.freePort;
import static unnamed.ProgramRun.find;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Proxy cache jobs, run as the user runs them: mm3.WebAssistant in its own process on
 * an empty folder, started through its wizard, with a small origin site on 127.0.0.1; then the
 * rules of ContentProcessor these jobs rest on (session filter, URL filter, archival filter, cache
 * path layout), with the default filters the program writes on that first start.
 */
public class CacheTest {
  /**
   * The origin sends this as Last-Modified and compares it exactly with If-Modified-Since for
   * p1.html, so a revalidation that carries the stored value gets a 304.
   */
  static final String LAST_MODIFIED = "Tue, 01 Dec 2026 10:00:00 GMT";

  /**
   * The temp folder serves as both the program's data folder and its working folder; cached() and
   * the filter loaders read from it.
   */
  static File dir;
  static Process process;
  /**
   * The proxy's plain HTTP port, which every send goes to.
   */
  static int port;
  static HttpServer origin;
  /**
   * The origin's base URL, which get puts in front of a path to build the absolute URI a proxy
   * expects.
   */
  static String site;
  /** path?query of each request the origin got, and its headers */
  static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  /**
   * Header names are lowercased and only the first value of each is kept; tests find a request's
   * headers at the index that requests.lastIndexOf gives.
   */
  static final List<Map<String, String>> headers = Collections.synchronizedList(new ArrayList<>());

  @BeforeClass
  public static void start() throws Exception {
    // site takes whatever port the origin server ended up on.
    origin = ProgramRun.origin(CacheTest::serve);
    site = "http://127.0.0.1:" + origin.getAddress().getPort();

    dir = Files.createTempDirectory("cache").toFile();
    port = freePort();
    // The options set a one-minute reload time, turn on the default session and advertising
    // filters, set prefetch to depth 2 with prefetchFollow=1, and turn on the file-not-found
    // history and gzip storage; the tests below depend on each of these.
    process = startProgram(dir, port, "htmlReloadTime=1min", "gifReloadTime=1min", "sessionFilter=default",
        "isSessionFilter=yes", "advertisingFilter=default", "isAdvertisingFilter=yes", "prefetchDepth=2",
        "prefetchFollow=1", "isHistoryFileNotFound=yes", "isGZip=yes");
  }

  @AfterClass
  public static void stop() throws Exception {
    if (process != null) {
      // waitFor makes sure the child process has exited before the origin is stopped.
      process.destroyForcibly().waitFor();
    }
    origin.stop(0);
  }

  /**
   * Starts the program through {@link Start} and waits until the main window is up (the proxy
   * logs into it) and the proxy answers.
   */
  static Process startProgram(File dir, int port, String... args) throws Exception {
    // Runs Start in a new JVM with the same java binary and class path; path and workdir both
    // point at the temp folder, and portSSL gets a second free port.
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), Start.class.getName(), "path=" + dir, "workdir=" + dir,
        "portPlain=" + port, "portSSL=" + freePort()));
    cmd.addAll(List.of(args));
    File out = new File(dir, "out.txt");
    // The child's output, with stderr merged in, goes to out.txt, where the loop below looks for
    // the marker that Start prints.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    // Polls up to 600 times at 100 ms, about a minute. The program counts as up once out.txt holds
    // "@@ main" and a GET / to the proxy answers 200; until then read and send may throw, and that
    // counts as not up yet.
    for (int i = 0; i < 600; i++) {
      try {
        if (read(out).contains("@@ main") && send(port, "GET / HTTP/1.0\r\n\r\n").status == 200) {
          return p;
        }
      } catch (Exception e) {
        // not up yet
      }
      Thread.sleep(100);
    }
    fail("proxy did not start");
    return p;
  }

  /** How often the origin was asked for path?query. */
  static int hits(String pathAndQuery) {
    // A synchronized list has to be locked by hand while it is iterated, which frequency does,
    // because the origin may add entries at the same time.
    synchronized (requests) {
      return Collections.frequency(requests, pathAndQuery);
    }
  }

  static void serve(HttpExchange x) throws java.io.IOException {
    // Raw path and query keep percent-escapes as they were sent; requests then holds entries such
    // as /q.html?x=1&sid=5.
    String path = x.getRequestURI().getRawPath();
    String query = x.getRequestURI().getRawQuery();
    Map<String, String> h = new HashMap<>();
    // Lowercasing lets lookups such as "if-modified-since" work whatever case the proxy sent.
    x.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), v.get(0)));
    headers.add(h);
    requests.add(query == null ? path : path + "?" + query);
    String type = "text/html";
    String body;
    int status = 200;
    switch (path) {
    case "/p1.html":
      x.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
      // An exact match gives a 304; a length of -1 tells HttpServer that no body follows.
      if (LAST_MODIFIED.equals(h.get("if-modified-since"))) {
        x.sendResponseHeaders(304, -1);
        x.close();
        return;
      }
      body = "<html><body>P1 page</body></html>";
      break;
    // Sent gzipped with Content-Encoding: gzip and no Last-Modified, to check that the proxy
    // decodes it for the client.
    case "/gz.html": {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      try (GZIPOutputStream z = new GZIPOutputStream(b)) {
        z.write("<html><body>zipped text</body></html>".getBytes(StandardCharsets.ISO_8859_1));
      }
      x.getResponseHeaders().add("Content-Type", type);
      x.getResponseHeaders().add("Content-Encoding", "gzip");
      x.sendResponseHeaders(200, b.size());
      x.getResponseBody().write(b.toByteArray());
      x.close();
      return;
    }
    case "/data.json":
      type = "application/json";
      body = "{\"a\":1}";
      break;
    // b.html links on to d.html, which is a third level that depth 2 must not reach; ext.html uses
    // localhost, a second host name for the same server, which prefetchFollow=1 must not follow.
    case "/pre.html":
      body = "<html><body><a href='pre/b.html'>b</a> <a href='pre/sub/c.html'>c</a> <a href='http://localhost:"
          + origin.getAddress().getPort() + "/ext.html'>ext</a></body></html>";
      break;
    case "/pre/b.html":
      body = "<html><body><a href='d.html'>d</a></body></html>";
      break;
    default:
      // Any other .html path is a page unless it contains "missing"; everything else, /dir for
      // example, gets a 404 with the body "no".
      if (path.endsWith(".html") && !path.contains("missing")) {
        body = "<html><body>page " + path + "</body></html>";
      } else {
        status = 404;
        body = "no";
      }
    }
    // ISO-8859-1 gives one byte per char, so the length sent matches the body.
    byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
    x.getResponseHeaders().add("Content-Type", type);
    x.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
    x.sendResponseHeaders(status, bytes.length);
    x.getResponseBody().write(bytes);
    x.close();
  }

  /** Sends a raw request to the proxy port and reads the reply (HTTP/1.0, until Content-Length or close). */
  static ProxyTest.Reply send(int port, String request) throws Exception {
    return ProxyTest.send("127.0.0.1", port, request);
  }

  static String readLine(InputStream in) throws Exception {
    StringBuilder sb = new StringBuilder();
    // Reads one byte at a time up to LF and drops CR, so both CRLF and LF endings work; if the
    // stream ends before an LF, an EOFException is thrown.
    for (int c; (c = in.read()) != '\n';) {
      if (c == -1) {
        throw new java.io.EOFException();
      }
      if (c != '\r') {
        sb.append((char) c);
      }
    }
    return sb.toString();
  }

  /** GET of an origin URL through the proxy. */
  static ProxyTest.Reply get(String path, String... extra) throws Exception {
    // The absolute URI goes in the request line, as a client sends it to a proxy; each extra is
    // one header line, and the empty line added at the end closes the header.
    StringBuilder sb = new StringBuilder("GET ").append(site).append(path).append(" HTTP/1.0\r\n");
    for (String e : extra) {
      sb.append(e).append("\r\n");
    }
    return send(port, sb.append("\r\n").toString());
  }

  static File cached(String name) {
    return new File(dir, "CacheArchive/127.0.0.1/" + origin.getAddress().getPort() + "/" + name);
  }

  static String read(File f) throws Exception {
    // ISO-8859-1 maps every byte to one char, so gzipped files read without decoding errors.
    return Files.readString(f.toPath(), StandardCharsets.ISO_8859_1);
  }

  // Stored with its trailer, fresh copies from the cache, stale ones revalidated (304)
  @Test
  public void onlinePageIsStoredThenServedFromCacheThenRevalidated() throws Exception {
    // The client offers three codings; the assertion after it checks that only gzip is passed on
    // to the origin.
    ProxyTest.Reply r = get("/p1.html", "Accept-Encoding: gzip, br, zstd");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.contains("P1 page"));
    assertEquals("only the codings the proxy decodes go out", "gzip", headers.get(requests.lastIndexOf("/p1.html")).get("accept-encoding"));
    File file = cached("p1.html");
    byte[] raw = Files.readAllBytes(file.toPath());
    String stored = new String(raw, StandardCharsets.ISO_8859_1);
    // The first two bytes are checked against the gzip header to show the file is stored
    // compressed.
    assertTrue("text stored gzipped (isGZip)", raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b);
    assertEquals("<html><body>P1 page</body></html>",
        new String(new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes(), StandardCharsets.ISO_8859_1));
    // The stored headers follow the body in plain text as name:value with no space, and the file
    // ends with the status, an empty line, the request line and a closing marker.
    assertTrue(stored, stored.contains("\nLast-Modified:" + LAST_MODIFIED + "\n"));
    assertTrue(stored, stored.contains("\nContent-Type:text/html\n"));
    assertTrue(stored, stored.endsWith("\n200\n\nGET " + site + "/p1.html\n3*///WebAssistant.info-->"));

    // within the reload time: from the file, the origin is not asked
    r = get("/p1.html");
    assertEquals(200, r.status);
    assertTrue(r.body.contains("P1 page"));
    // Still one origin hit, because the copy is younger than the one-minute reload time.
    assertEquals(1, hits("/p1.html"));

    // stale: If-Modified-Since with the stored Last-Modified, the 304 serves the stored copy
    assertTrue(file.setLastModified(System.currentTimeMillis() - 3600000L));
    r = get("/p1.html");
    assertEquals(200, r.status);
    assertTrue(r.body.contains("P1 page"));
    // The second hit is the conditional request; the origin answers 304 and the client still gets
    // 200 with the stored body.
    assertEquals(2, hits("/p1.html"));
    assertEquals(LAST_MODIFIED, headers.get(requests.lastIndexOf("/p1.html")).get("if-modified-since"));
    // The 304 touches the file, so its modification time falls within the last minute again.
    assertTrue("304 renews the copy", file.lastModified() > System.currentTimeMillis() - 60000L);

    // a gzip body is decoded for the browser
    r = get("/gz.html", "Accept-Encoding: gzip");
    assertTrue(r.body, r.body.contains("zipped text"));
    // No Content-Encoding in the reply, so the body reached the client decoded.
    assertNull(r.headers.get("content-encoding"));
  }

  // Filters: session parameters left out of the cache key, URL filter blocks with the program's page
  @Test
  public void sessionAndUrlFiltersApplyOnTheProxyPath() throws Exception {
    // The default session filter strips sid, so both URLs share one cache key; the first request
    // fills the cache and the second is served from it, which makes the combined hit count 1.
    assertEquals(200, get("/q.html?x=1&sid=5").status);
    assertEquals(200, get("/q.html?x=1").status);
    assertEquals("one cache file for both", 1, hits("/q.html?x=1&sid=5") + hits("/q.html?x=1"));
    // In the file name, the ? of the key is written as %3f.
    assertTrue(cached("q.html%3fx=1").isFile());
    assertFalse(cached("q.html%3fx=1&sid=5").exists());

    // The default URL filter blocks the ads folder: the proxy answers with its own 404 page, asks
    // nothing of the origin and writes no file.
    ProxyTest.Reply r = get("/x/ads/y.html");
    assertEquals(404, r.status);
    assertTrue(r.body, r.body.contains("WebAssistant</a></h1>"));
    assertEquals(0, hits("/x/ads/y.html"));
    assertFalse(cached("x/ads/y.html").exists());
  }

  // Offline, the stored file with its stored headers; 404 page and log for the rest; folder redirect
  @Test
  public void offlineServesStoredCopiesAndThe404PageAndRedirectsFolders() throws Exception {
    assertEquals(200, get("/data.json").status);
    assertEquals(200, get("/dir/f.html").status);
    // A request to the proxy itself with isOnline=no switches it offline; the finally block
    // switches it back so that other tests see an online proxy.
    assertEquals(200, send(port, "GET /?isOnline=no HTTP/1.0\r\n\r\n").status);
    try {
      // The request count before the offline requests; none of them may reach the origin.
      int asked = requests.size();
      ProxyTest.Reply r = get("/data.json");
      assertEquals(200, r.status);
      // The content type comes from the stored headers, since nothing is fetched.
      assertEquals("application/json", r.headers.get("content-type"));
      assertEquals("{\"a\":1}", r.body);

      r = get("/missing.html");
      assertEquals(404, r.status);
      assertTrue(r.body, r.body.contains("WebAssistant</a></h1>"));

      // The cache holds a folder dir from /dir/f.html, so the URL without a slash is redirected to
      // that folder.
      r = get("/dir");
      assertEquals(302, r.status);
      assertEquals(site + "/dir/", r.headers.get("location"));
      assertEquals("the origin is not asked offline", asked, requests.size());

      // written after the reply
      File log = new File(dir, "report/history/fileNotFound");
      // The log is written after the reply has gone out, so it is polled for up to 5 s until the
      // 404 entry appears.
      for (int i = 0; i < 50 && !(log.isFile() && read(log).contains("HTTP/1.0 404")); i++) {
        Thread.sleep(100);
      }
      // Each entry begins with the request line of the request that failed.
      assertTrue(log.isFile() && read(log).startsWith("GET " + site + "/missing.html HTTP/1."));
    } finally {
      send(port, "GET /?isOnline=yes HTTP/1.0\r\n\r\n");
    }
  }

  // A site on a host without a dot is stored where the start page reads it back, so ?d= leads
  // to its listing
  @Test
  public void dotlessHostIsListedFromTheStartPage() throws Exception {
    // localhost reaches the same origin under a host name with no dot.
    String local = "http://localhost:" + origin.getAddress().getPort();
    assertEquals(200, send(port, "GET " + local + "/dotless.html HTTP/1.0\r\n\r\n").status);
    // The proxy's own page at l.s with ?d=localhost answers with a redirect; fetching the Location
    // as given must return a listing that links the stored file.
    ProxyTest.Reply r = send(port, "GET http://l.s/?d=localhost HTTP/1.0\r\n\r\n");
    assertEquals(302, r.status);
    r = send(port, "GET " + r.headers.get("location") + " HTTP/1.0\r\n\r\n");
    assertTrue(r.body, r.body.contains(local + "/dotless.html"));
  }

  // The links of a served page are fetched to the depth, on the same host (prefetchFollow=1)
  @Test
  public void prefetchFetchesLinksToTheDepthOnTheSameHost() throws Exception {
    assertEquals(200, get("/pre.html").status);
    // Prefetch runs after the reply, so the test polls for up to 15 s until both linked pages are
    // stored.
    for (int i = 0; i < 150 && !(cached("pre/b.html").isFile() && cached("pre/sub/c.html").isFile()); i++) {
      Thread.sleep(100);
    }
    assertTrue(cached("pre/b.html").isFile());
    assertTrue(cached("pre/sub/c.html").isFile());
    // An extra second, so that a fetch past the depth or to another host would have time to show
    // in the hit counts.
    Thread.sleep(1000);
    assertEquals("depth 2 stops after the linked pages", 0, hits("/pre/d.html"));
    assertEquals("other hosts are not followed", 0, hits("/ext.html"));
  }

  static PlainRule[] urlRules() {
    // The filter stores read from AppConfig's data folder; pointing it at dir loads the
    // default.filter files the program wrote there when it started.
    AppConfig.INSTANCE.dataDir = dir;
    return (PlainRule[]) new UrlFilterList("config/filter/url/", "URL").loadUrls("default.filter")
        .toArray(new PlainRule[0]);
  }

  static UrlRule2[] sessionRules() {
    AppConfig.INSTANCE.dataDir = dir;
    ArrayList<UrlRule2> rules = new ArrayList<>();
    // Reads default.filter from the session folder, checking the header line given, and adds the
    // rules to the list.
    new SessionFilterStore().loadFile(SessionFilterStore.sessionDir, "default.filter",
        "MM3-WebAssistant Filter-Session ", 2, rules);
    return rules.toArray(new UrlRule2[0]);
  }

  static String key(String url, UrlRule2[] rules) throws Exception {
    // Mode 1 with only session rules; process fills key with the filtered URL.
    ContentProcessor p = new ContentProcessor(new Url(url), null, null, rules, 1, null);
    p.process();
    return p.key;
  }

  @Test
  public void defaultSessionRulesStripQueryPostAndPathParameters() throws Exception {
    UrlRule2[] rules = sessionRules();
    String s = "http://www.shop.example/a/";
    // sid and PHPSESSID are removed together with their &, and x and y keep their order.
    assertEquals(s + "b.php?x=1&y=2", key(s + "b.php?x=1&sid=5&PHPSESSID=7&y=2", rules));
    assertEquals(s + "b.php?x=1", key(s + "b.php?x=1&sessid=9", rules));
    // jsessionid is cut from the ;-parameters of the path while v=1 stays, and mysessionkey is
    // removed from the query.
    assertEquals(s + "b.jsp;v=1?x=1", key(s + "b.jsp;jsessionid=ABC;v=1?x=1&mysessionkey=4", rules));
    // post bodies: type 2 and 3 rules strip them too, the key keeps the rest after "?_"
    Url post = new Url(s + "form.php?a=1");
    post.postData = "q=1&sessid=9&sid=3".getBytes(StandardCharsets.ISO_8859_1);
    ContentProcessor p = new ContentProcessor(2, post, null, null, rules, 1, null);
    p.resolve();
    // What is left of the post body after filtering, q=1, is added to the key after "?_".
    assertEquals(s + "form.php?a=1?_q=1", p.key);
    assertEquals("shop/www.example/a/form.php%3fa=1%3f_q=1", p.location);
  }

  @Test
  public void defaultUrlFilterBlocksAdHostsAndFolders() throws Exception {
    PlainRule[] rules = urlRules();
    // Each case pairs a URL with the describe() text of the rule expected to block it, or null
    // when none should; in downloads, "ads" is only part of a folder name, so the folder rule does
    // not match.
    String[][] cases = { { "http://ads.example.com/x.html", "ads.*.*" },
        { "http://www.example.com/img/ads/x/b.gif", "*.*.*/*/ads/*/" },
        { "http://www.example.com/downloads/x.html", null } };
    for (String[] c : cases) {
      ContentProcessor p = new ContentProcessor(new Url(c[0]), null, rules, null, 1, null);
      assertEquals(c[0], c[1] != null, p.isBlocked());
      assertEquals(c[0], c[1], p.rule == null ? null : p.rule.describe());
      // For these URLs, isSkipped gives the same answer as isBlocked.
      assertEquals(c[0], c[1] != null, p.isSkipped());
    }
  }

  /**
   * Sets the option value that the archival tests use to sort a rule into the black or the white
   * list.
   */
  static FilterRule rule(int option, String text) {
    FilterRule r = new FilterRule(text);
    r.option = option;
    return r;
  }

  @Test
  public void archivalModeAndRulesDecideWhatIsStored() throws Exception {
    Url url = new Url("http://www.example.com/private/a.html");
    Url other = new Url("http://www.example.com/public/a.html");
    Url kept = new Url("http://www.keep.example/a.html");
    assertFalse("mode 0 stores nothing", new ContentProcessor(other, null, null, null, 0, null).isArchived());
    assertTrue("mode 1 stores everything", new ContentProcessor(url, null, null, null, 1, null).isArchived());
    // as WebAssistantSettings.setPacRulesEnabled splits them: option 2 black, others white
    FilterRule[][] black = { { rule(2, "*.*.*/private/") }, null };
    assertFalse(new ContentProcessor(url, null, null, null, 2, black).isArchived());
    assertTrue(new ContentProcessor(other, null, null, null, 2, black).isArchived());
    FilterRule[][] both = { { rule(2, "*.*.*/private/") }, { rule(1, "www.keep.example") } };
    // With white rules present, a URL that matches none of them is not stored.
    assertFalse("white rules: only what they match", new ContentProcessor(other, null, null, null, 2, both).isArchived());
    assertTrue(new ContentProcessor(kept, null, null, null, 2, both).isArchived());
    // A URL that matches both a white and a black rule is not stored.
    assertFalse("black wins", new ContentProcessor(new Url("http://www.keep.example/private/a.html"), null, null,
        null, 2, both).isArchived());
  }

  static String location(String url) throws Exception {
    ContentProcessor p = new ContentProcessor(new Url(url), null, null, null, 1, null);
    p.resolve();
    // basePath begins with the two host folders; LocatorParser has to turn them back into the
    // start of the URL, scheme and host included.
    String[] parts = p.basePath.split("/");
    // the listing pages turn the two host folders back into the site with LocatorParser
    String base = new LocatorParser().parse(parts[0], parts[1]);
    assertTrue(url + " -> " + base, url.startsWith(base));
    return p.location;
  }

  @Test
  public void cachePathLayoutReadsBackAndFindsFilesInAnyRoot() throws Exception {
    assertEquals("example/www.com/a/b.html", location("http://www.example.com/a/b.html"));
    // A bare host gives the folder pair example/com, and the path / is stored as index.MM3.html.
    assertEquals("example/com/index.MM3.html", location("http://example.com/"));
    assertEquals("example/https,www.com%3a8443/x/%3fq=a%2fb", location("https://www.example.com:8443/x/?q=a/b"));
    // An IP address stays whole with the port as its own folder, and %20 is decoded to a space.
    assertEquals("127.0.0.1/8080/a b/c.html", location("http://127.0.0.1:8080/a%20b/c.html"));
    assertEquals("example/ftp,ftp.com/pub/x.zip", location("ftp://ftp.example.com/pub/x.zip"));
    // Port 80 is dropped, and the : and * in the path are escaped.
    assertEquals("example/www.com/a%3ab%2ac.html", location("http://www.example.com:80/a:b*c.html"));

    // Two cache roots: the file exists only in the second, so checkCache finds it there while
    // getOutputFile still points into the first.
    File first = Files.createTempDirectory("root1").toFile();
    File second = Files.createTempDirectory("root2").toFile();
    File f = new File(second, "example/www.com/a/b.html");
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), "x");
    ContentProcessor p = new ContentProcessor(new Url("http://www.example.com/a/b.html"), new File[] { first, second },
        null, null, 1, null);
    p.checkCache();
    assertTrue(p.cached);
    assertEquals(f, p.cacheFile);
    assertEquals("downloads go to the first root", new File(first, "example/www.com/a/b.html"), p.getOutputFile());
    p = new ContentProcessor(new Url("http://www.example.com/a"), new File[] { first, second }, null, null, 1, null);
    p.checkCache();
    assertFalse(p.cached);
    assertTrue("folder URL without '/'", p.isDirectory);
  }

  /**
   * Runs in the program's process: starts mm3.WebAssistant, presses the first wizard page's action
   * button and confirms its dialog (text 441), which starts the proxy.
   */
  public static class Start {
    public static void main(String[] args) throws Exception {
      // The program's main runs on its own thread so this loop can watch its windows.
      new Thread(() -> mm3.WebAssistant.main(args)).start();
      boolean pressed = false;
      // Polls up to 600 times at 100 ms until the main window is showing.
      for (int i = 0; i < 600 && !(AppHolder.app != null && AppHolder.app.frame.isShowing()); i++) {
        Thread.sleep(100);
        final boolean p = pressed;
        final boolean[] done = { false };
        // The windows are scanned on the event thread; invokeAndWait returns only after the scan,
        // so done can be read right after it.
        SwingUtilities.invokeAndWait(() -> {
          for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class, null) != null) {
              AbstractButton b = find(w, AbstractButton.class, Messages.getString(441));
              if (b != null) {
                b.doClick();
              }
            } else if (!p && w.isShowing()) {
              AbstractStepPanel page = find(w, AbstractStepPanel.class, null);
              if (page != null && page.getClass() == ActionCheckPage.class) {
                SwingUtilities.invokeLater(page.context.actionButton::doClick);
                done[0] = true;
              }
            }
          }
        });
        pressed |= done[0];
      }
      // The marker that startProgram waits for in out.txt; the flush writes it to the file at
      // once.
      System.out.println("@@ main");
      System.out.flush();
      // Keeps the process alive until the test destroys it.
      Thread.sleep(Long.MAX_VALUE);
    }
  }
}
