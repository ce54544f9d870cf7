package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The history job, run as the user runs it: the program (started as in {@link CacheTest}) with the
 * history options on, an origin on 127.0.0.1; the logs it writes while browsing and the
 * P/history/ pages that list, replay and delete them.
 */
public class HistoryTest {
  static File dir;
  static Process process;
  static int port;
  static HttpServer origin;
  static String site;
  static int firstHistoryStatus;
  static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  @BeforeClass
  public static void start() throws Exception {
    origin = ProgramRun.origin(x -> {
      String q = x.getRequestURI().getRawQuery();
      String path = x.getRequestURI().getRawPath();
      requests.add(q == null ? path : path + "?" + q);
      boolean found = !path.startsWith("/gone") && !path.startsWith("/replay");
      byte[] body = ("<html><body>page " + path + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
      x.getResponseHeaders().add("Content-Type", "text/html");
      x.sendResponseHeaders(found ? 200 : 404, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    site = "http://127.0.0.1:" + origin.getAddress().getPort();
    dir = Files.createTempDirectory("history").toFile();
    port = ProgramRun.freePort();
    process = CacheTest.startProgram(dir, port, "isHistoryOnline=yes", "isHistoryOffline=yes",
        "isHistoryFileNotFound=yes");
    // the logs are not written yet: the first history request must still get its page
    try {
      firstHistoryStatus = page("/history/").status;
    } catch (java.io.IOException e) {
      firstHistoryStatus = -1;
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    if (process != null) {
      process.destroyForcibly().waitFor();
    }
    origin.stop(0);
  }

  /** A page of the program itself. */
  static ProxyTest.Reply page(String path) throws Exception {
    return CacheTest.send(port, "GET " + path + " HTTP/1.0\r\n\r\n");
  }

  /** A URL through the proxy. */
  static ProxyTest.Reply get(String url) throws Exception {
    return CacheTest.send(port, "GET " + url + " HTTP/1.0\r\n\r\n");
  }

  /** The log once it contains part (the proxy writes it after the reply), or as it is after 5 s. */
  static String read(File f, String part) throws Exception {
    String s = "";
    for (int i = 0; i < 50 && !(s = f.isFile() ? Files.readString(f.toPath(), StandardCharsets.ISO_8859_1) : "").contains(part); i++) {
      Thread.sleep(100);
    }
    return s;
  }

  /** A page of the program once it contains part, or as it is after 5 s. */
  static String page(String path, String part) throws Exception {
    String s = "";
    for (int i = 0; i < 50 && !(s = page(path).body).contains(part); i++) {
      Thread.sleep(100);
    }
    return s;
  }

  // new pages go to the offline work log, failed ones to today's online log; the pages list both
  @Test
  public void browsingIsLoggedAndTheHistoryPagesListIt() throws Exception {
    assertEquals(200, firstHistoryStatus);
    assertEquals(200, get(site + "/one.html").status);
    assertEquals(200, get(site + "/two.html").status);
    assertEquals(404, get(site + "/gone.html").status);

    String day = new SimpleDateFormat("'d'_yyyy.MM.dd", Locale.ENGLISH).format(new Date());
    File online = new File(dir, "report/history/online/" + day);
    assertTrue(read(online, "/gone.html").contains("GET " + site + "/gone.html\n\n"));
    String work = read(new File(dir, "report/history/offline.work"), "/two.html");
    assertTrue(work, work.contains("GET " + site + "/one.html\n\n") && work.contains("GET " + site + "/two.html\n\n"));

    String body = page("/history/").body;
    assertTrue(body, body.contains("<a href='/history/online'>Online</a>"));
    assertTrue(body, body.contains("<a href='/history/offline'>Offline</a>"));
    assertTrue(page("/history/online/").body.contains("<a href='" + day + "'>" + day + "</a>"));
    assertTrue(page("/history/online").body.contains("<a href='" + site + "/gone.html'>"));
    body = page("/history/offline").body;
    assertTrue(body, body.contains("<a href='" + site + "/one.html'>") && body.contains("<a href='" + site + "/two.html'>"));
    // page size, sort and paging (the choices stay for the next request)
    try {
      body = page("/history/offline?hit=1&sort=name&start=0").body;
      assertTrue(body, body.contains("/one.html'>") && !body.contains("/two.html'>") && body.contains("<a href='?start=1'>"));
      body = page("/history/offline?start=1").body;
      assertTrue(body, body.contains("/two.html'>") && !body.contains("/one.html'>"));
    } finally {
      page("/history/offline?hit=10&sort=size&start=0");
    }
  }

  // offline: a miss goes to the file-not-found log with its response; wishes are recorded and loaded; delete
  @Test
  public void offlineMissesAndWishesAreLoggedLoadedAndDeleted() throws Exception {
    assertEquals(200, page("/?isOnline=no").status);
    try {
      assertEquals(404, get(site + "/missing.html").status);
      File notFound = new File(dir, "report/history/fileNotFound");
      String log = read(notFound, "HTTP/1.0 404");
      assertTrue(log, log.startsWith("GET " + site + "/missing.html HTTP/1.0\r\n"));
      assertTrue(log, log.contains("\r\n\r\nHTTP/1.0 404"));
      String body = page("/history/fileNotFound").body;
      assertTrue(body, body.contains("<a href='" + site + "/missing.html'>"));

      ProxyTest.Reply r = page("/history/offline?url=" + site + "/wanted.html");
      assertEquals(200, r.status);
      assertTrue(read(new File(dir, "report/history/offline.work"), "/wanted.html").contains("GET " + site + "/wanted.html\n\n"));
      body = page("/history/offline?load").body;
      assertTrue(body, body.contains("<li><a href='" + site + "/wanted.html'>"));

      assertEquals(302, page("/history/fileNotFound?report=del").status);
      assertFalse(notFound.exists());
    } finally {
      page("/?isOnline=yes");
    }
  }

  // an entry's ?pointer= link sends the logged request again
  @Test
  public void aLoggedRequestIsReplayedFromItsPointerLink() throws Exception {
    assertEquals(404, get(site + "/replay.html?q=1").status);
    String body = page("/history/online", "?pointer=");
    Matcher m = Pattern.compile("href='([^']*\\?pointer=[0-9]+&amp;file=history/online)'").matcher(body);
    assertTrue(body, m.find());
    get(m.group(1).replace("&amp;", "&"));
    assertEquals(2, Collections.frequency(requests, "/replay.html?q=1"));
  }

  // a ?pointer= past the end of the log gives the notice page, not the listing
  @Test
  public void aPointerPastTheEndOfTheLogGivesTheNoticePage() throws Exception {
    assertEquals(404, get(site + "/replay.html?q=2").status);
    String body = page("/history/online", "?pointer=");
    Matcher m = Pattern.compile("href='([^']*\\?pointer=)[0-9]+(&amp;file=history/online)'").matcher(body);
    assertTrue(body, m.find());
    ProxyTest.Reply r = get(m.group(1) + "99999999" + m.group(2).replace("&amp;", "&"));
    assertEquals(200, r.status);
    assertFalse("the index listing instead", r.body.contains("<title>ls: "));
  }
}
