package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Proxy core jobs (access control, 403 page; 501 page), run as the user runs them:
 * mm3.WebAssistant in its own process on an empty folder, started through its wizard
 * ({@link CacheTest.Start}), with a small origin site on 127.0.0.1. Clients from other loopback
 * addresses (127.0.0.2, 127.0.0.3) stand in for other hosts of the LAN.
 */
public class ProxyTest {
  static HttpServer origin;
  static String site;
  static final AtomicInteger hits = new AtomicInteger();
  static final List<Process> processes = new ArrayList<>();
  /** the proxy port of the program in the default access mode */
  static int port;

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * Starts the program through the first wizard page on a new folder with the given JVM options and
   * keys, and waits until its main window is up and the proxy port accepts.
   */
  static Process start(File dir, int port, List<String> jvm, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath()));
    cmd.addAll(jvm);
    cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), CacheTest.Start.class.getName(), "path=" + dir,
        "workdir=" + dir, "portPlain=" + port, "portSSL=" + freePort()));
    cmd.addAll(List.of(args));
    File out = new File(dir, "out.txt");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    processes.add(p);
    for (int i = 0; i < 600; i++) {
      if (out.isFile() && Files.readString(out.toPath(), StandardCharsets.ISO_8859_1).contains("@@ main")) {
        try (Socket s = new Socket("127.0.0.1", port)) {
          return p;
        } catch (Exception e) {
          // not up yet
        }
      }
      Thread.sleep(100);
    }
    fail("proxy did not start");
    return p;
  }

  static final class Reply {
    int status;
    final Map<String, String> headers = new HashMap<>();
    String body;
  }

  /** Sends a raw request to the proxy port from the local address from and reads the reply. */
  static Reply send(String from, int port, String request) throws Exception {
    try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0)) {
      s.setSoTimeout(15000);
      OutputStream o = s.getOutputStream();
      o.write(request.getBytes(StandardCharsets.ISO_8859_1));
      o.flush();
      return read(new BufferedInputStream(s.getInputStream()));
    }
  }

  /** Reads a reply: status line, headers, body until Content-Length or close. */
  static Reply read(InputStream in) throws Exception {
    Reply r = new Reply();
    String line = CacheTest.readLine(in);
    r.status = Integer.parseInt(line.split(" ")[1]);
    while (!(line = CacheTest.readLine(in)).isEmpty()) {
      int c = line.indexOf(':');
      r.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int len = r.headers.containsKey("content-length") ? Integer.parseInt(r.headers.get("content-length")) : -1;
    for (int c; b.size() != len && (c = in.read()) != -1;) {
      b.write(c);
    }
    r.body = b.toString(StandardCharsets.ISO_8859_1);
    return r;
  }

  @BeforeClass
  public static void startOrigin() throws Exception {
    origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
    origin.createContext("/", x -> {
      hits.incrementAndGet();
      byte[] b = ("<html><body>origin " + x.getRequestMethod() + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
      x.getResponseHeaders().add("Content-Type", "text/html");
      boolean chunked = x.getRequestURI().getPath().startsWith("/chunked");
      x.sendResponseHeaders(200, chunked ? 0 : b.length);
      x.getResponseBody().write(b, 0, 10);
      x.getResponseBody().flush();
      x.getResponseBody().write(b, 10, b.length - 10);
      x.close();
    });
    origin.start();
    site = "http://127.0.0.1:" + origin.getAddress().getPort();
    port = freePort();
    start(Files.createTempDirectory("proxy").toFile(), port, List.of());
  }

  @AfterClass
  public static void stop() throws Exception {
    stopPrograms();
    origin.stop(0);
  }

  static void stopPrograms() throws Exception {
    for (Process p : processes) {
      p.destroyForcibly().waitFor();
    }
  }

  static Reply get(String from, int port, String path) throws Exception {
    return send(from, port, "GET " + site + path + " HTTP/1.0\r\n\r\n");
  }

  // Access control and 501 with the default access mode "local": this host only; PUT gets the 501 page
  @Test
  public void localModeRefusesOtherHostsAndUnsupportedMethodsGet501() throws Exception {
    Reply r = get("127.0.0.1", port, "/a.html");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.contains("<body>origin GET</body>"));

    int before = hits.get();
    r = get("127.0.0.2", port, "/a.html");
    assertEquals(403, r.status);
    assertTrue(r.body, r.body.contains("<i>127.0.0.2/127.0.0.2</i>"));

    r = send("127.0.0.1", port, "PUT " + site + "/a.html HTTP/1.0\r\nContent-Length: 3\r\n\r\nabc");
    assertEquals(501, r.status);
    assertTrue(r.body, r.body.contains("PUT <a href='" + site + "/a.html'>"));
    assertTrue(r.body, r.body.contains("WebAssistant</a></h1>"));
    assertEquals("neither reaches the origin", before, hits.get());
  }

  // a chunked answer from the origin reaches the browser as sent, nothing added at its end
  @Test
  public void chunkedBodyIsPassedOnWhole() throws Exception {
    Reply r = get("127.0.0.1", port, "/chunked.html");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.endsWith("<body>origin GET</body></html>"));
  }

  // a gzipped answer after an interim 100 answer reaches the browser decoded
  @Test
  public void gzippedBodyAfter100ContinueIsPassedOnDecoded() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (GZIPOutputStream z = new GZIPOutputStream(b)) {
      z.write("<html><body>zipped after 100</body></html>".getBytes(StandardCharsets.ISO_8859_1));
    }
    try (ServerSocket raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      new Thread(() -> {
        try (Socket s = raw.accept()) {
          InputStream in = new BufferedInputStream(s.getInputStream());
          while (!CacheTest.readLine(in).isEmpty()) {
          }
          OutputStream o = s.getOutputStream();
          o.write(("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Encoding: gzip\r\n"
              + "Content-Length: " + b.size() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
          o.write(b.toByteArray());
          o.flush();
        } catch (Exception e) {
          // the reply below shows it
        }
      }).start();
      Reply r = send("127.0.0.1", port, "GET http://127.0.0.1:" + raw.getLocalPort() + "/z.html HTTP/1.0\r\n\r\n");
      assertEquals(200, r.status);
      assertTrue(r.body, r.body.contains("<body>zipped after 100</body></html>"));
    }
  }

  // Access mode "ip": only the configured range, not even this host
  @Test
  public void ipModeLetsOnlyTheConfiguredRangeIn() throws Exception {
    int port = freePort();
    start(Files.createTempDirectory("proxy").toFile(), port, List.of(), "access=ip", "accessIpFrom=127.0.0.2",
        "accessIpTo=127.0.0.2");
    Reply r = get("127.0.0.2", port, "/b.html");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.contains("<body>origin GET</body>"));
    int before = hits.get();
    for (String other : new String[] { "127.0.0.1", "127.0.0.3" }) {
      r = get(other, port, "/b.html");
      assertEquals(other, 403, r.status);
      assertTrue(r.body, r.body.contains("/" + other + "</i>"));
    }
    assertEquals(before, hits.get());
  }
}
