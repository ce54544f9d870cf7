package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.freePort;
import static unnamed.ProgramRun.find;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Mirror, update and convert jobs, run as the user runs them unattended: mm3.WebAssistant
 * in its own process with the batch keys (`mirror select=… start exit` etc.), through the first
 * start's notice to screen 22, which starts the job window; a small origin site on 127.0.0.1.
 */
public class MirrorTest {
  static final String OLD = "Tue, 01 Dec 2026 10:00:00 GMT";
  static final String NEW = "Wed, 02 Dec 2026 10:00:00 GMT";

  final List<Process> processes = new ArrayList<>();
  final List<HttpServer> origins = new ArrayList<>();
  static final List<File> dirs = new ArrayList<>();
  /** path -> body and path -> Last-Modified of the origin site */
  final Map<String, String> pages = new ConcurrentHashMap<>();
  final Map<String, String> dates = new ConcurrentHashMap<>();
  final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
  String site;
  int port;

  @BeforeClass
  public static void folders() throws Exception {
    File d = Files.createTempDirectory("mirrorcfg").toFile();
    dirs.add(d);
    AppConfig.INSTANCE.dataDir = d;
    AppConfig.INSTANCE.rootDir = d;
  }

  @After
  public void stop() throws Exception {
    for (Process p : processes) {
      p.destroyForcibly().waitFor();
    }
    for (HttpServer s : origins) {
      s.stop(0);
    }
  }

  @AfterClass
  public static void clean() throws Exception {
    for (File d : dirs) {
      try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(d.toPath())) {
        s.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
    }
  }

  static String read(File f) throws Exception {
    return Files.readString(f.toPath(), StandardCharsets.ISO_8859_1);
  }

  void page(String path, String date, String body) {
    pages.put(path, body);
    dates.put(path, date);
  }

  /**
   * The origin: the pages above with their Last-Modified (304 when If-Modified-Since names it),
   * 401 below /secret/ without the login user:pw, 404 for the rest; a.html sets a cookie.
   */
  void origin() throws Exception {
    HttpServer s = ProgramRun.origin(this::serve);
    origins.add(s);
    site = "http://127.0.0.1:" + s.getAddress().getPort();
    port = s.getAddress().getPort();
  }

  void serve(HttpExchange x) throws java.io.IOException {
    String path = x.getRequestURI().getRawPath();
    requests.add(path);
    if (x.getRequestHeaders().getFirst("Cookie") != null) {
      requests.add(path + " Cookie: " + x.getRequestHeaders().getFirst("Cookie"));
    }
    String body = pages.get(path);
    if (path.startsWith("/secret/") && !("Basic " + java.util.Base64.getEncoder().encodeToString(
        "user:pw".getBytes(StandardCharsets.ISO_8859_1))).equals(x.getRequestHeaders().getFirst("Authorization"))) {
      x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"secret\"");
      x.sendResponseHeaders(401, -1);
      x.close();
      return;
    }
    if (body == null) {
      x.sendResponseHeaders(404, -1);
      x.close();
      return;
    }
    x.getResponseHeaders().add("Last-Modified", dates.get(path));
    if (path.equals("/a.html")) {
      x.getResponseHeaders().add("Set-Cookie", "visit=1; Path=/");
    }
    if (dates.get(path).equals(x.getRequestHeaders().getFirst("If-Modified-Since"))) {
      x.sendResponseHeaders(304, -1);
      x.close();
      return;
    }
    x.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html"
        : path.endsWith(".css") ? "text/css" : "image/png");
    byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
    x.sendResponseHeaders(200, b.length);
    x.getResponseBody().write(b);
    x.close();
  }

  /** Starts the program on dir through {@link Start}; proxyPort > 0 waits until the proxy answers. */
  Process program(File dir, int proxyPort, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), Start.class.getName(), "path=" + dir, "workdir=" + dir,
        "portPlain=" + (proxyPort > 0 ? proxyPort : freePort()), "portSSL=" + freePort()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    processes.add(p);
    for (int i = 0; proxyPort > 0; i++) {
      assertTrue("proxy did not start", i < 600);
      try {
        get(proxyPort, "/");
        break;
      } catch (java.io.IOException e) {
        Thread.sleep(100);
      }
    }
    return p;
  }

  /** Runs a batch job (its keys end with "exit") and returns the program's exit code. */
  int job(File dir, String... args) throws Exception {
    Process p = program(dir, 0, args);
    assertTrue("job did not end", p.waitFor(60, TimeUnit.SECONDS));
    return p.exitValue();
  }

  /** GET through the proxy (full URL) or of its own pages (path); returns status line and body. */
  static String get(int proxyPort, String url) throws Exception {
    try (Socket s = new Socket("127.0.0.1", proxyPort)) {
      s.setSoTimeout(15000);
      OutputStream o = s.getOutputStream();
      o.write(("GET " + url + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      o.flush();
      InputStream in = s.getInputStream();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      in.transferTo(b);
      return b.toString(StandardCharsets.ISO_8859_1);
    }
  }

  static File dir() throws Exception {
    File d = Files.createTempDirectory("mirror").toFile();
    dirs.add(d);
    return d;
  }

  /** The one report file in dir/report/<kind>/. */
  static File report(File dir, String kind) {
    File[] f = new File(dir, "report/" + kind).listFiles(File::isFile);
    assertNotNull(kind + " report folder", f);
    assertEquals(1, f.length);
    return f[0];
  }

  /** Seeds the cache: a normal start, the given pages fetched through the proxy, then stopped. */
  void cache(File dir, String... paths) throws Exception {
    int proxy = freePort();
    Process p = program(dir, proxy);
    for (String path : paths) {
      String r = get(proxy, site + path);
      assertTrue(r, r.substring(0, r.indexOf('\r')).contains(" 200"));
    }
    p.destroyForcibly().waitFor();
  }

  // Mirror a.html at depth 2: the linked page, the CSS file, its url() images and the page's
  // image are stored; the page two links deep is not; a.html's cookie goes with the later
  // requests; the report lists the fetched pages, the not-found report (isHistoryFileNotFound,
  // which the jobs once never read) the missing one
  @Test
  public void mirrorFromTheCommandLineStoresTheSiteAndItsReport() throws Exception {
    origin();
    page("/a.html", OLD, "<html><head><title>A</title><link rel='stylesheet' href='s.css'></head>"
        + "<body><a href='b.html'>B</a><a href='gone.html'>G</a><img src='p.png'></body></html>");
    page("/b.html", OLD, "<html><body><a href='c.html'>C</a> page b</body></html>");
    page("/c.html", OLD, "<html><body>page c</body></html>");
    page("/s.css", OLD, "body { background: url(bg.png) } h1 { background: url( \"q.png\" ) }"
        + " h2 { background: url('r.png') } h3 { background: url(data:image/png;base64,AAAA) }");
    for (String img : new String[] { "/p.png", "/bg.png", "/q.png", "/r.png" }) {
      page(img, OLD, "PNG" + img);
    }
    File dir = dir();
    MirrorSettings m = new MirrorSettings();
    m.name = "site";
    m.urlPrefixes = new String[] { site + "/a.html" };
    m.retryCount = 1; // link mode "yes"
    m.maxDepth = 2;
    new File(dir, "config/mirror").mkdirs();
    new MirrorConfig(null).saveFile(new File(dir, "config/mirror"), "site.mirror", "MM3-WebAssistant MirrorSet ", 1, m);

    assertEquals(130, job(dir, "mirror", "select=site", "start", "exit", "isHistoryFileNotFound=yes"));

    File host = new File(dir, "CacheArchive/127.0.0.1/" + port);
    for (String f : new String[] { "a.html", "b.html", "s.css", "p.png", "bg.png", "q.png", "r.png" }) {
      assertTrue(f, new File(host, f).isFile());
      assertTrue(f, read(new File(host, f)).startsWith(pages.get("/" + f)));
    }
    assertFalse("past the depth limit", new File(host, "c.html").exists());
    assertFalse(requests.contains("/c.html"));
    assertTrue("a.html's cookie sent back", requests.stream().anyMatch(q -> q.startsWith("/b.html Cookie: visit=1")));
    File report = report(dir, "mirror");
    String r = read(report);
    assertTrue(r, r.contains("mirrorSet=site"));
    assertTrue(r, r.contains("GET " + site + "/a.html") && r.contains("GET " + site + "/b.html"));
    String missing = read(report(dir, "mirror/fileNotFound"));
    assertTrue(missing, missing.contains(site + "/gone.html") && !missing.contains("b.html"));

    // the pages come back through the proxy offline; P/mirror/ lists the report, ?report=del
    int proxy = freePort();
    program(dir, proxy);
    get(proxy, "/?isOnline=no");
    origins.get(0).stop(0);
    assertTrue(get(proxy, site + "/b.html").contains("page b"));
    assertTrue(get(proxy, site + "/bg.png").contains("PNG/bg.png"));
    assertTrue(get(proxy, "/mirror/").contains(report.getName()));
    assertTrue(get(proxy, "/mirror/" + report.getName()).contains(site.substring(7) + "/b.html"));
    get(proxy, "/mirror/" + report.getName() + "?report=del");
    assertFalse(report.exists());
  }

  // Mirror, link mode "ask": a link no rule accepts opens the link-selection window; after "process"
  // (preselected: all links) the crawl goes on, and the 401 of that link opens the login dialog;
  // the user's login is sent. Without a report the stylesheet's url() images are still fetched
  // (they were not, once)
  @Test
  public void askModeShowsTheLinkWindowAndLoginDialog() throws Exception {
    origin();
    page("/a.html", OLD, "<html><head><link rel='stylesheet' href='s.css'></head>"
        + "<body><a href='secret/s.txt'>S</a></body></html>");
    page("/s.css", OLD, "body { background: url(bg.png) }");
    page("/bg.png", OLD, "PNG/bg.png");
    page("/secret/s.txt", OLD, "secret text");
    File dir = dir();
    MirrorSettings m = new MirrorSettings();
    m.name = "ask";
    m.urlPrefixes = new String[] { site + "/a.html" };
    m.retryCount = 0; // link mode "ask"
    m.reportEnabled = false; // no report file: the CSS images are fetched all the same
    new File(dir, "config/mirror").mkdirs();
    new MirrorConfig(null).saveFile(new File(dir, "config/mirror"), "ask.mirror", "MM3-WebAssistant MirrorSet ", 1, m);

    assertEquals(130, job(dir, "mirror", "select=ask", "start", "exit"));

    String out = read(new File(dir, "out.txt"));
    assertTrue(out, out.contains("@@ CacheBrowserFrame") && out.contains("@@ LoginDialog"));
    File s = new File(dir, "CacheArchive/127.0.0.1/" + port + "/secret/s.txt");
    assertTrue(out + requests, s.isFile());
    assertEquals("secret text", read(s).substring(0, 11));
    assertTrue(new File(dir, "CacheArchive/127.0.0.1/" + port + "/bg.png").isFile());
    assertFalse(new File(dir, "report/mirror").exists() && new File(dir, "report/mirror").list().length > 0);
  }

  // Update: two cached pages, one changed at the origin: the update stores only that one into the
  // dated update archive (the other answers 304) and reports it, also when it embeds a stylesheet
  // and an image; P/update/<report> serves it from there while open; ?sync copies it into the
  // cache, which still serves it offline after ?archiv=del&report=del
  @Test
  public void updateFromTheCommandLineKeepsOnlyChangedPagesAndSyncs() throws Exception {
    origin();
    page("/a.html", OLD, "<html><body><a href='b.html'>B</a> page a</body></html>");
    page("/b.html", OLD, "<html><body>page b version 1</body></html>");
    File dir = dir();
    cache(dir, "/a.html", "/b.html");
    page("/b.html", NEW, "<html><head><link rel='stylesheet' href='s.css'></head><body>page b version 2"
        + "<img src='logo.png'></body></html>");
    page("/s.css", NEW, "b { color: red }");
    page("/logo.png", NEW, "PNG");

    UpdateConfig2 u = new UpdateConfig2();
    u.name = "pages";
    u.urlPrefixes = new String[] { site + "/a.html" };
    u.retryCount = 1;
    u.rotateArchives = false; // "isTest": a test run writes nothing
    new File(dir, "config/update").mkdirs();
    new UpdateSetConfig(null).saveFile(new File(dir, "config/update"), "pages.update", "MM3-WebAssistant UpdateSet ", 1, u);
    requests.clear();

    assertEquals(130, job(dir, "update", "select=pages", "start", "exit"));

    assertTrue(requests.contains("/a.html") && requests.contains("/b.html"));
    File[] archives = dir.listFiles((d, n) -> n.startsWith("CacheArchive-"));
    assertEquals(1, archives.length);
    assertTrue(archives[0].getName().matches("CacheArchive-\\d\\d\\.\\d\\d\\.\\d\\d"));
    File updated = new File(archives[0], "127.0.0.1/" + port);
    assertTrue(read(new File(updated, "b.html")).startsWith(pages.get("/b.html")));
    assertFalse("unchanged (304) page", new File(updated, "a.html").exists());
    File report = report(dir, "update");
    String r = read(report);
    assertTrue(r, r.contains("updateArchiv=" + archives[0].getName()));
    assertTrue(r, r.contains("GET " + site + "/b.html") && !r.contains("GET " + site + "/a.html"));

    int proxy = freePort();
    program(dir, proxy);
    get(proxy, "/?isOnline=no");
    origins.get(0).stop(0);
    assertTrue(get(proxy, site + "/b.html").contains("page b version 1"));
    assertTrue(get(proxy, "/update/").contains(report.getName()));
    assertTrue(get(proxy, "/update/" + report.getName()).contains(site.substring(7) + "/b.html"));
    assertTrue("served from the update archive", get(proxy, site + "/b.html").contains("page b version 2"));
    String sync = get(proxy, "/update/" + report.getName() + "?sync");
    assertTrue(sync, sync.substring(0, sync.indexOf('\r')).contains(" 200"));
    get(proxy, "/update/" + report.getName() + "?archiv=del&report=del");
    assertFalse(archives[0].exists());
    assertFalse(report.exists());
    assertTrue("synced into the cache", get(proxy, site + "/b.html").contains("page b version 2"));
  }

  // Convert re-sorts a cache archive into another folder by the surf set's rules (the
  // default set has one rule group) and writes its log file
  @Test
  public void convertFromTheCommandLineCopiesTheArchiveAndLogs() throws Exception {
    origin();
    page("/a.html", OLD, "<html><body>page a</body></html>");
    page("/d/b.html", OLD, "<html><body>page b</body></html>");
    File dir = dir();
    cache(dir, "/a.html", "/d/b.html");
    File target = new File(dir, "converted");
    File log = new File(dir, "convert.log");

    assertEquals(130, job(dir, "convert", "sourceCacheArchive=" + new File(dir, "CacheArchive"),
        "targetCacheArchive=" + target, "log=" + log, "start", "exit"));

    File host = new File(target, "127.0.0.1/" + port);
    assertEquals(read(new File(dir, "CacheArchive/127.0.0.1/" + port + "/a.html")), read(new File(host, "a.html")));
    assertTrue(read(new File(host, "d/b.html")).startsWith(pages.get("/d/b.html")));
    assertTrue(read(log), read(log).contains("127.0.0.1"));
  }

  /**
   * Runs in the program's process: starts mm3.WebAssistant and passes the first start's notice
   * (screen 2: action button, then option 441), then answers the job's link-selection window
   * ("process" with its preselected action) and login dialog (user / pw).
   */
  public static class Start {
    public static void main(String[] args) throws Exception {
      new Thread(() -> mm3.WebAssistant.main(args)).start();
      final boolean[] state = new boolean[2]; // pressed, answered
      for (int i = 0; i < 600 && !state[1]; i++) {
        Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> {
          for (Window w : Window.getWindows()) {
            if (state[0] && w.isShowing() && w instanceof JDialog && find(w, JOptionPane.class, null) != null) {
              AbstractButton b = find(w, AbstractButton.class, Messages.getString(441));
              if (b != null) {
                b.doClick();
                state[1] = true;
              }
            } else if (!state[0] && w.isShowing()) {
              AbstractStepPanel page = find(w, AbstractStepPanel.class, null);
              if (page != null && page.getClass() == ActionCheckPage.class) {
                SwingUtilities.invokeLater(page.context.actionButton::doClick);
                state[0] = true;
              }
            }
          }
        });
      }
      // the job's questions: link selection -> "process"; login -> user/pw, OK
      for (;;) {
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {
          for (Window w : Window.getWindows()) {
            if (w.isShowing() && (w instanceof CacheBrowserFrame || w instanceof LoginDialog)) {
              System.out.println("@@ " + w.getClass().getSimpleName());
              if (w instanceof LoginDialog) {
                ((LoginDialog) w).userField.setText("user");
                ((LoginDialog) w).passwordField.setText("pw");
              }
              AbstractButton b = find(w, AbstractButton.class, Messages.getString(w instanceof LoginDialog ? 980 : 115));
              SwingUtilities.invokeLater(b::doClick);
            }
          }
        });
      }
    }
  }

  // A rule includes one with the same parameters, so the same rule with parameters is not listed
  // twice; it does not include one that lacks a parameter of its own
  @Test
  public void aRuleIncludesTheSameRuleWithItsParameters() {
    String rule = "*.*.*/*/*.*?a=1";
    assertTrue(new MediaRange(1, rule).includes(new MediaRange(1, rule)));
    assertTrue(new MediaRange(1, rule).includes(new MediaRange(1, rule + "&b=2")));
    assertFalse(new MediaRange(1, rule + "&b=2").includes(new MediaRange(1, rule)));
  }
}
