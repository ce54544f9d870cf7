package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import vendor.VendorSite;

/**
 * The program's own pages, asked of mm3.WebAssistant started through its
 * wizard ({@link CacheTest.Start}) with a small origin site inside the test on 127.0.0.1. For the
 * vendor check pages the surf set's HTTP proxy setting points the vendor host at the vendor
 * site's stand-in (vendor.VendorSite), which answers from the files the test puts into its folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OwnPagesTest {
  static HttpServer origin, vendor;
  static String site, own;
  static int port;
  static File dir, vendorFiles;
  static Process program;

  @BeforeClass
  public static void start() throws Exception {
    origin = ProgramRun.origin(x -> {
      byte[] b = ("<html><head><title>T" + x.getRequestURI().getPath() + "</title></head><body>words "
          + x.getRequestURI().getPath() + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
      x.getResponseHeaders().add("Content-Type", "text/html");
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    site = "http://127.0.0.1:" + origin.getAddress().getPort();
    vendorFiles = Files.createTempDirectory("vendor").toFile();
    vendor = VendorSite.start(vendorFiles.toPath(), 0);
    port = ProgramRun.freePort();
    own = "http://127.0.0.1:" + port;
    dir = Files.createTempDirectory("ownpages").toFile();
    new File(dir, "documentation").mkdir();
    Files.writeString(new File(dir, "documentation/d.html").toPath(), "<p>see http://127.0.0.1:8080/x</p>");
    program = ProxyTest.start(dir, port, List.of());
  }

  @AfterClass
  public static void stop() throws Exception {
    ProxyTest.stopPrograms();
    origin.stop(0);
    vendor.stop(0);
    ProgramRun.stop(null, List.of(vendorFiles));
  }

  static ProxyTest.Reply ask(String url) throws Exception {
    return ProxyTest.send("127.0.0.1", port, "GET " + url + " HTTP/1.0\r\n\r\n");
  }

  static String page(String url) throws Exception {
    ProxyTest.Reply r = ask(url);
    assertEquals(url + "\n" + r.body, 200, r.status);
    return r.body;
  }

  // Version page, PAC with the proxy's address, search plugin, images, styles, folder redirects
  @Test
  public void a_versionPacPluginImagesStylesRedirects() throws Exception {
    assertTrue(page(own + "/").contains("MM3-WebAssistant Professional 2024"));
    ProxyTest.Reply r = ask(own + "/proxy.pac");
    assertTrue(r.headers.get("content-type").startsWith("application/x-ns-proxy-autoconfig"));
    assertTrue(r.body, r.body.contains("FindProxyForURL") && r.body.contains("'PROXY 127.0.0.1:" + port + "'"));
    assertTrue(page(own + "/searchPlugin.xml").contains("<OpenSearchDescription"));
    r = ask(own + "/18.png");
    assertEquals("image/png", r.headers.get("content-type"));
    assertTrue(r.body.startsWith("\u0089PNG"));
    r = ask(own + "/8.css");
    assertEquals("text/css", r.headers.get("content-type"));
    assertTrue(r.body.startsWith("body{"));
    assertEquals("image/png", ask(own + "/favicon.png").headers.get("content-type"));
    for (String name : new String[] { "search", "history", "httpProxyConfiguration" }) {
      r = ask(own + "/" + name);
      assertEquals(302, r.status);
      assertEquals(own + "/" + name + "/", r.headers.get("location"));
    }
  }

  // The surf set page; a key set over HTTP is listed as changed and shown by /config and
  // /firefox; ?url= redirects after applying
  @Test
  public void b_surfSetsAndSettingsOverHttp() throws Exception {
    assertTrue(page(own + "/surfSet").contains("CacheArchive"));
    String changed = page(own + "/?isOnline=no");
    assertTrue(changed, changed.contains("<tr><th>isOnline</th><td>no</td></tr>"));
    assertTrue(page(own + "/config").contains("name='isOnline' value='no' checked='checked'"));
    assertTrue(page(own + "/firefox").contains("isOffline:true"));
    ProxyTest.Reply r = ask(own + "/?isOnline=yes&url=" + site + "/a.html");
    assertEquals(302, r.status);
    assertEquals(site + "/a.html", r.headers.get("location"));
    assertTrue(page(own + "/config").contains("name='isOnline' value='yes' checked='checked'"));
    assertTrue(page(own + "/?version").contains("MM3-WebAssistant Professional 2024"));
    assertTrue(page(own + "/?help").contains("isOnline"));
  }

  // Documentation with the configured address, a missing one falls back; browser
  // set-up pages; bookmark files as they are
  @Test
  public void c_documentationSetUpPagesBookmarks() throws Exception {
    assertTrue(page(own + "/documentation/d.html").contains("http://127.0.0.1:" + port + "/x"));
    ProxyTest.Reply r = ask(own + "/documentation/none/n.html");
    assertEquals(302, r.status);
    assertTrue(r.headers.get("location"), r.headers.get("location").endsWith("/none/index.html"));
    for (String name : new String[] { "", "Browser", "Firefox", "SafariLan", "ChromeEdgeOperaDialUpOnline" }) {
      assertTrue(name, page(own + "/httpProxyConfiguration/" + name).contains("<main>"));
    }
    for (String name : new String[] { "", "Firefox", "Safari", "InternetExplorerWindows" }) {
      assertTrue(name, page(own + "/httpsProxyConfiguration/" + name).contains("<main>"));
    }
    assertEquals("/httpsProxyConfiguration/", ask(own + "/httpsProxyConfiguration/SafariLan").headers.get("location"));
    assertTrue(page(own + "/bookmark/documentation/d.html").contains("http://127.0.0.1:8080/x"));
  }

  // The start page on the program's own host lists the cached site (and not for another ?q=);
  // the folder listing its folders and pages, filtered by first letter, in pages of hit entries
  @Test
  public void d_cacheStartPageAndListings() throws Exception {
    page(site + "/a.html");
    page(site + "/dir/b.html");
    String start = page("http://l.s/");
    assertTrue(start, start.contains("<a href='" + site + "'>"));
    assertFalse(page("http://l.s/?q=nomatch").contains("<a href='" + site + "'>"));
    String ls = page(site + "/ls");
    assertTrue(ls, ls.contains("<a href='dir/ls'>dir/</a>"));
    assertTrue(ls, ls.contains("<a href='" + site + "/a.html'>T/a.html</a>"));
    page(site + "/c.html");
    ls = page(site + "/ls?q=c");
    assertTrue(ls, ls.contains(site + "/c.html'") && !ls.contains(site + "/a.html'"));
    ls = page(site + "/ls?q=&hit=1&start=1");
    assertTrue(ls, ls.contains(site + "/c.html'") != ls.contains(site + "/a.html'"));
    ls = page(site + "/dir/ls?sort=name&view=details");
    assertTrue(ls, ls.contains(site + "/dir/b.html"));
    assertFalse(ls, ls.contains(site + "/a.html'"));
  }

  // The check page shows the vendor's check.txt answer (or its failure), the contact form is
  // filled in, and so is a second form of the same host, at once
  @Test
  public void e_vendorCheckPagesAndContactForm() throws Exception {
    String host = "http://www." + ContentProcessor.LOCAL_DOMAIN + "." + ContentProcessor.LOCAL_TOP_LEVEL;
    page(own + "/?isProxyURL=no&isProxyHttp=yes&proxyHttpHost=127.0.0.1&proxyHttpPort=" + vendor.getAddress().getPort());
    Files.writeString(new File(vendorFiles, "check.txt").toPath(), "MM3-WebAssistant\nmessage=vendor answer\n");
    String check = page(host + "/checkBrowser.htm");
    assertTrue(check, check.contains("vendor answer") && check.contains("#49B53B"));
    new File(vendorFiles, "check.txt").delete();
    check = page(host + "/checkSafariLan.htm");
    assertTrue(check, check.contains(" 404 ") && check.contains("#900"));
    for (String name : HelpTopics.contactHelp) {
      Files.writeString(new File(vendorFiles, name + ".html").toPath(), "<html><body><form><input name=\"wa\">"
          + "<input name=\"email\" value=\"kept@x\"><option value=\"Mr.\">a</option><option value=\"Mrs.\">b</option></form></body></html>");
      // ask's read timeout (15 s) is shorter than the wait for a host left claimed (30 s)
      String form = page(host + "/" + name + ".html");
      assertTrue(form, form.contains("<input name=\"email\" value=\"kept@x\">"));
      assertFalse(form, form.contains("<input name=\"wa\">"));
      assertTrue(form, form.contains("<option value=\"Mr.\" selected=\"selected\">"));
    }
    page(own + "/?isProxyHttp=no");
  }

  // A failed dial-up check keeps the vendor's answer inside the list
  @Test
  public void f_dialUpCheckKeepsTheAnswerInTheList() throws Exception {
    String host = "http://www." + ContentProcessor.LOCAL_DOMAIN + "." + ContentProcessor.LOCAL_TOP_LEVEL;
    page(own + "/?isProxyURL=no&isProxyHttp=yes&proxyHttpHost=127.0.0.1&proxyHttpPort=" + vendor.getAddress().getPort());
    String check = page(host + "/checkSafariDialUpOnline.htm");
    assertTrue(check, check.contains(" 404 ") && check.indexOf(" 404 ") < check.indexOf("</ol>"));
    page(own + "/?isProxyHttp=no");
  }

  // ?exit ends the program
  @Test
  public void z_exitEndsTheProgram() throws Exception {
    ask(own + "/?exit");
    assertTrue(program.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
  }
}
