package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Full-text search jobs and the indexer, run as the user runs them: the program in its
 * own process stores three pages of a small origin site through its proxy, `indexer start`
 * builds the index of that cache archive in a second process, and the search pages are asked
 * through the running proxy. The word lists in config/search/ (stop word "meadow", kept short
 * word "x") and a page copied into the program's own folder take part in the build.
 */
public class SearchTest {
  static File dir;
  static Process process;
  static int port;
  static HttpServer origin;
  static String host;
  static int indexerExit;

  @BeforeClass
  public static void start() throws Exception {
    origin = ProgramRun.origin(SearchTest::serve);
    host = "127.0.0.1:" + origin.getAddress().getPort();

    dir = Files.createTempDirectory("search").toFile();
    File lists = new File(dir, "config/search");
    lists.mkdirs();
    Files.writeString(new File(lists, "negative.en.txt").toPath(), "ISO-8859-1\nmeadow\n");
    Files.writeString(new File(lists, "positive.en.txt").toPath(), "ISO-8859-1\n# short words kept\nx\n");

    port = ProgramRun.freePort();
    process = CacheTest.startProgram(dir, port);
    for (String page : new String[] { "/a.html", "/b.html", "/c.txt" }) {
      assertEquals(200, CacheTest.send(port, "GET http://" + host + page + " HTTP/1.0\r\n\r\n").status);
    }
    // a stored page inside the program's own folder: the indexer must skip it
    File own = new File(dir, "CacheArchive/mm3tools/www.de/WebAssistant/history/a.html");
    own.getParentFile().mkdirs();
    Files.copy(new File(dir, "CacheArchive/127.0.0.1/" + origin.getAddress().getPort() + "/a.html").toPath(), own.toPath());

    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), CloseWhenIndexed.class.getName(), "path=" + dir,
        "workdir=" + dir, "portPlain=" + ProgramRun.freePort(), "portSSL=" + ProgramRun.freePort(),
        "log=" + new File(dir, "indexer.log"), "indexer", "start"));
    Process indexer = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, "indexer.txt")).start();
    if (!indexer.waitFor(60, TimeUnit.SECONDS)) {
      indexer.destroyForcibly().waitFor();
    }
    indexerExit = indexer.exitValue();
  }

  /** Runs the program as {@link CacheTest.Start} does; once the index is built, closes the indexer window as the user does. */
  public static class CloseWhenIndexed {
    public static void main(String[] args) throws Exception {
      new Thread(() -> {
        try {
          CacheTest.Start.main(args);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }).start();
      File meta = new File(args[0].substring(5), "CacheArchive/mm3tools/www.de/WebAssistant/search/meta.txt");
      for (int i = 0; i < 600 && meta.length() == 0; i++) {
        Thread.sleep(100);
      }
      Thread.sleep(1000);
      SwingUtilities.invokeLater(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof IndexerFrame) {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
          }
        }
      });
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    if (process != null) {
      process.destroyForcibly().waitFor();
    }
    origin.stop(0);
  }

  static void serve(HttpExchange x) throws java.io.IOException {
    String path = x.getRequestURI().getRawPath();
    String type = "text/html";
    String body;
    switch (path) {
    case "/a.html":
      body = "<html><head><title>Alpha</title><meta name='description' content='first page'></head>"
          + "<body><p>The zebra walks across the meadow with x.</p></body></html>";
      break;
    case "/b.html":
      body = "<html><head><title>Beta</title></head><body><p>An elephant drinks from the river.</p></body></html>";
      break;
    default:
      type = "text/plain";
      body = "Plain giraffe text.";
    }
    byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
    x.getResponseHeaders().add("Content-Type", type);
    x.sendResponseHeaders(200, bytes.length);
    x.getResponseBody().write(bytes);
    x.close();
  }

  /** The search page for q (raw query string part), asked at the proxy port. */
  static String search(String query) throws Exception {
    ProxyTest.Reply r = CacheTest.send(port, "GET /search/?" + query + " HTTP/1.0\r\n\r\n");
    assertEquals(200, r.status);
    return r.body;
  }

  /** Which of the three origin pages (a, b, c) the page lists. */
  static String hits(String body) {
    return (body.contains(host + "/a.html") ? "a" : "") + (body.contains(host + "/b.html") ? "b" : "")
        + (body.contains(host + "/c.txt") ? "c" : "");
  }

  // `indexer start` writes the seven files, closing its window ends with 130; a word lists its page only
  @Test
  public void indexerBuildsTheIndexAndTheSearchPageFindsTheWord() throws Exception {
    assertEquals(130, indexerExit);
    File index = new File(dir, "CacheArchive/mm3tools/www.de/WebAssistant/search");
    for (String name : new String[] { "url.db", "domain.index", "domain.db", "word.index", "word.db", "table.db", "meta.txt" }) {
      assertTrue(name, new File(index, name).length() > 0);
    }
    assertTrue(new String(Files.readAllBytes(new File(index, "meta.txt").toPath()), StandardCharsets.ISO_8859_1)
        .startsWith("MM3-WebAssistant MetaDB "));
    String log = new String(Files.readAllBytes(new File(dir, "indexer.log").toPath()), StandardCharsets.UTF_8);
    assertTrue(log, log.contains("CacheArchive") && log.contains("127.0.0.1"));

    String body = search("q=zebra");
    assertEquals("a", hits(body));
    assertTrue(body, body.contains("<b>zebra</b>"));
    assertTrue(body, body.contains("ls?mark=zebra&amp;file=a.html"));
    assertEquals("c", hits(search("q=giraffe")));

    // paging: one hit per page, the second page shows the next one
    String first = search("q=site:127*&hit=1&start=0");
    String second = search("q=site:127*&hit=1&start=1");
    assertEquals(1, hits(first).length());
    assertEquals(1, hits(second).length());
    assertNotEquals(hits(first), hits(second));
    assertTrue(first, first.contains("start=1"));

    assertEquals("[\"ze\", [\"zebra\"]]", CacheTest.send(port, "GET /search/?suggestions=ze HTTP/1.0\r\n\r\n").body);
    assertTrue(search("q=zebra&archiv=CacheArchive").contains("<b>zebra</b>"));
  }

  // a prefix that sorts between the last two words of the index suggests nothing
  @Test
  public void suggestionsForAPrefixBeforeTheLastWordAreEmpty() throws Exception {
    assertEquals("[\"y\", []]", CacheTest.send(port, "GET /search/?suggestions=y HTTP/1.0\r\n\r\n").body);
  }

  // the rules the index rests on: stop/keep lists at the default level, own folders skipped,
  // wildcards, site:, url:, several terms ANDed
  @Test
  public void wordListsOwnFoldersWildcardsSiteAndUrl() throws Exception {
    assertEquals("stop word not indexed", "", hits(search("q=meadow")));
    assertEquals("short word kept by the keep list", "a", hits(search("q=x")));
    String zebra = search("q=zebra");
    assertEquals("own folder skipped: one hit", zebra.indexOf("ls?mark="), zebra.lastIndexOf("ls?mark="));

    assertEquals("a", hits(search("q=zeb*")));
    assertEquals("b", hits(search("q=*phant")));
    assertEquals("abc", hits(search("q=site:127*")));
    assertEquals("", hits(search("q=site:example*")));
    assertEquals("b", hits(search("q=url:b.html")));
    assertEquals("a", hits(search("q=zebra+walks")));
    assertEquals("", hits(search("q=zebra+elephant")));
  }
}
