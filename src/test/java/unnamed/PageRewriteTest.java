package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Pages rewritten on their way through the proxy (links to cached pages styled, new text
 * highlighted on a refetch, search words marked) and the HTML validator page, against
 * mm3.WebAssistant started through its wizard ({@link CacheTest.Start}) with a small origin site
 * inside the test on 127.0.0.1.
 */
public class PageRewriteTest {
  static HttpServer origin;
  static String site;
  static int port;
  static final Map<String, String> pages = new ConcurrentHashMap<>();

  @BeforeClass
  public static void start() throws Exception {
    pages.put("/a.html", "<html><head><title>A</title></head><body><p>old words here</p>"
        + "<a href=\"b.html\">B</a> <a href=\"c.html\">C</a></body></html>");
    pages.put("/b.html", "<html><body>page b</body></html>");
    pages.put("/c.html", "<html><body>page c</body></html>");
    pages.put("/v.html", "<html><body><div><b>x</div><a href='b.html?x=1&amp;y=2'>l</a>"
        + "<img src='i.png'><a href='b.html?x=1&#38;y=2'>again</a></body></html>");
    origin = ProgramRun.origin(x -> {
      String page = pages.get(x.getRequestURI().getPath());
      byte[] b = (page == null ? "none" : page).getBytes(StandardCharsets.ISO_8859_1);
      x.getResponseHeaders().add("Content-Type", "text/html");
      x.sendResponseHeaders(page == null ? 404 : 200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    site = "http://127.0.0.1:" + origin.getAddress().getPort();
    port = ProgramRun.freePort();
    File dir = Files.createTempDirectory("rewrite").toFile();
    ProxyTest.start(dir, port, List.of());
  }

  @AfterClass
  public static void stop() throws Exception {
    ProxyTest.stopPrograms();
    origin.stop(0);
  }

  static String get(String url) throws Exception {
    ProxyTest.Reply r = ProxyTest.send("127.0.0.1", port, "GET " + url + " HTTP/1.0\r\n\r\n");
    assertEquals(url + "\n" + r.body, 200, r.status);
    return r.body;
  }

  // A link to a cached page gets the visited style, one to an uncached page doesn't; a changed
  // paragraph is highlighted when the page is fetched again; ls?mark= marks the search word
  @Test
  public void cachedLinksStyledChangedTextHighlightedSearchWordsMarked() throws Exception {
    String a = get(site + "/a.html");
    assertFalse(a, a.contains("style=\"color"));
    get(site + "/b.html");
    a = get(site + "/a.html");
    assertTrue(a, a.contains("<a href=\"b.html\" style=\"color:#1fb53b;cursor:crosshair;\">B</a>"));
    assertTrue(a, a.contains("<a href=\"c.html\">C</a>"));
    assertTrue(a, a.contains("<p>old words here</p>"));

    // a reply with the cached Last-Modified (here taken from the Date, whole seconds) counts as
    // unchanged, so the changed page comes a second later
    pages.put("/a.html", pages.get("/a.html").replace("old words", "brand new words"));
    Thread.sleep(1100);
    a = get(site + "/a.html");
    assertTrue(a, a.contains("<p><span style=\"background-color:#9ce;\">brand new words here</span></p>"));
    assertTrue(a, a.contains("style=\"color:#1fb53b;cursor:crosshair;\">B</a>"));

    a = get(site + "/ls?mark=words&file=a.html");
    assertTrue(a, a.contains("brand new <b style='background-color:#ff0;'>words</b> here"));
  }

  // A short "<!->" comment ends at its own '>', so the link after it stays in the rewritten page
  @Test
  public void shortCommentKeepsTheFollowingLink() throws Exception {
    pages.put("/m.html", "<html><body><!-><a href=\"b.html\">B</a> <a href=\"c.html\">C</a></body></html>");
    get(site + "/b.html");
    String m = get(site + "/m.html");
    assertTrue(m, m.contains("<a href=\"b.html\" style=\"color:#1fb53b;cursor:crosshair;\">B</a>"));
  }

  // The validator lists the cached page's links (entities decoded, resolved, once each) and its tag tree
  // with the nesting error; an uncached URL gets the message and a link to it
  @Test
  public void validatorShowsLinksTagTreeAndErrors() throws Exception {
    get(site + "/v.html");
    String v = get("http://127.0.0.1:" + port + "/htmlValidator.html?url=" + site + "/v.html");
    assertTrue(v, v.contains("<h3>Links</h3><pre><a href='" + site + "/b.html?x=1&y=2'>"));
    assertEquals("duplicates removed", v.indexOf("/b.html?x=1&y=2'>"), v.lastIndexOf("/b.html?x=1&y=2'>"));
    assertTrue(v, v.contains("<h3>Includes</h3><pre><a href='" + site + "/i.png'>"));
    assertTrue(v, v.contains("&lt;<b>div</b>&gt;\n        &lt;<b>b</b>&gt;\n         x\n        &lt;/div&gt;\n"
        + "<i class='error'>#ERROR expected: </i><b>b</b><i class='error'> found: </i><b>div</b>"));

    v = get("http://127.0.0.1:" + port + "/htmlValidator.html?url=" + site + "/none.html");
    assertTrue(v, v.contains("<br><a href='" + site + "/none.html'>" + site + "/none.html</a>"));
    assertFalse(v, v.contains("<h3>"));
  }
}
