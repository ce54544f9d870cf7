/*
 * Starts the program once for the whole class and, inside the test JVM on the loopback address, an
 * HTTP origin, a raw-socket upstream proxy, a five-byte echo server and a minimal FTP server. Each
 * test switches surf set keys by sending a query to the program's own host, then fetches URLs
 * through the program's port. It checks both the replies and what the servers recorded in seen and
 * ftpCommands. The static scheme field tells the upstream proxy which login to demand, so it is
 * set before any request; tests that route through the upstream turn it off again in finally.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Jobs: upstream proxy (Basic and NTLM login, 407 page, CONNECT through it), PAC
 * rules and FTP through the proxy, against mm3.WebAssistant started through its wizard,
 * with a small upstream proxy, origin site and FTP server inside the test on 127.0.0.1. The
 * surf set's proxy keys are switched the way the program's own pages do, with a query to its host.
 */
public class UpstreamTest {
  /**
   * The program's folder; the PAC file is written here and the FTP cache archive is checked here.
   */
  static File dir;
  /**
   * The program's plain listening port, to which every request in these tests is sent.
   */
  static int port;
  static HttpServer origin;
  static ServerSocket upstream;
  /**
   * Target for CONNECT tunnels: reads exactly five bytes and writes them back.
   */
  static ServerSocket echo;
  static ServerSocket ftp;
  /** what the upstream proxy checks: null = no login, "Basic", "NTLM" */
  static volatile String scheme;
  /** request lines the upstream proxy got; for NTLM, each message type with the connection number */
  static final List<String> seen = Collections.synchronizedList(new ArrayList<>());
  /**
   * Every command line the FTP server received, over all connections, in arrival order.
   */
  static final List<String> ftpCommands = Collections.synchronizedList(new ArrayList<>());
  /**
   * Incremented while holding the seen lock, so each upstream connection gets a distinct number
   * even when handlers run at once.
   */
  static int connections;
  /**
   * Set by the PAC test before the program fetches the script, so the origin serves the current
   * text.
   */
  static String pacScript;

  /** The NTLM challenge and password of the published NTLMv1 example, and its NTLM response. */
  static final byte[] CHALLENGE = HexFormat.of().parseHex("0123456789abcdef");
  /**
   * Compared with the NT response field of the Type 3 message after formatting that field as
   * lowercase hex.
   */
  static final String NT_RESPONSE = "25a98c1c31e81847466b29b2df4680f39958fb8c213a9cc6";

  /**
   * Daemon threads, so accept loops and handlers still blocked at the end of the run do not keep
   * the test JVM alive.
   */
  static void daemon(Runnable r) {
    Thread t = new Thread(r);
    t.setDaemon(true);
    t.start();
  }

  /** Accepts on server, each connection handled by handler on its own thread. */
  static void serve(ServerSocket server, java.util.function.Consumer<Socket> handler) {
    // The loop ends once stop() closes the server socket: accept then throws, the catch swallows
    // it and isClosed becomes true.
    daemon(() -> {
      while (!server.isClosed()) {
        try {
          Socket s = server.accept();
          // A 15-second read timeout keeps a stalled client from holding a handler thread forever;
          // try-with-resources closes the socket when the handler returns or throws.
          s.setSoTimeout(15000);
          daemon(() -> {
            try (s) {
              handler.accept(s);
            } catch (Exception e) {
              // gone
            }
          });
        } catch (Exception e) {
          // closed
        }
      }
    });
  }

  @BeforeClass
  public static void start() throws Exception {
    origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
    origin.createContext("/", x -> {
      // /proxy.pac returns pacScript; any other path answers "direct " plus the request URI, so a
      // body such as "direct /d.html" shows the request reached the origin without the upstream
      // proxy.
      byte[] b = (x.getRequestURI().getPath().equals("/proxy.pac") ? pacScript : "direct " + x.getRequestURI())
          .getBytes(StandardCharsets.ISO_8859_1);
      x.getResponseHeaders().add("Content-Type", "text/plain");
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    origin.start();
    InetAddress local = InetAddress.getByName("127.0.0.1");
    // Each server binds port 0, so the system picks a free port, which the tests read back through
    // getLocalPort.
    upstream = new ServerSocket(0, 10, local);
    serve(upstream, UpstreamTest::proxy);
    echo = new ServerSocket(0, 10, local);
    serve(echo, s -> {
      try {
        // Exactly five bytes, the length of the "hello" that the tunnel test sends.
        s.getOutputStream().write(s.getInputStream().readNBytes(5));
      } catch (Exception e) {
        // gone
      }
    });
    ftp = new ServerSocket(0, 10, local);
    serve(ftp, UpstreamTest::ftp);
    dir = Files.createTempDirectory("upstream").toFile();
    // The program starts after all local servers exist.
    port = ProxyTest.freePort();
    ProxyTest.start(dir, port, List.of());
  }

  @AfterClass
  public static void stop() throws Exception {
    // The programs are stopped first, then the servers are closed, which ends their accept loops.
    ProxyTest.stopPrograms();
    origin.stop(0);
    upstream.close();
    echo.close();
    ftp.close();
  }

  static void reply(OutputStream o, String head, String body) throws Exception {
    // Content-Length is the String length; ISO-8859-1 writes one byte per char, so for these
    // bodies it equals the bytes sent.
    o.write((head + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
    o.flush();
  }

  static int readInt(byte[] m, int at) {
    // Reads a 16-bit little-endian value: bytes 0x20 and 0x00 give 32.
    return (m[at] & 0xff) | (m[at + 1] & 0xff) << 8;
  }

  /** Security buffer at offset of an NTLM message. */
  static byte[] field(byte[] m, int at) {
    // An NTLM security buffer holds a 2-byte length, a 2-byte allocated length and a 4-byte
    // offset; only the low 16 bits of the offset are read, which covers these short messages.
    int len = readInt(m, at);
    int off = readInt(m, at + 4);
    return java.util.Arrays.copyOfRange(m, off, off + len);
  }

  /** The upstream proxy: checks the login the scheme asks for, answers itself or tunnels. */
  static void proxy(Socket s) {
    int connection;
    // The counter is taken before any request is read, so all messages on one socket share its
    // number.
    synchronized (seen) {
      connection = ++connections;
    }
    try {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream o = s.getOutputStream();
      // Loops only to read another request on the same socket, after an NTLM challenge or the
      // first NTLM 407; every other path answers once and returns, and the socket is then closed.
      while (true) {
        String line = CacheTest.readLine(in);
        Map<String, String> h = new HashMap<>();
        // readLine gives an empty string at the blank line that ends the head; names are
        // lowercased, and a repeated header replaces the earlier value.
        for (String l; !(l = CacheTest.readLine(in)).isEmpty();) {
          h.put(l.substring(0, l.indexOf(':')).toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
        }
        String auth = h.get("proxy-authorization");
        // ok is true when no login is demanded, or for Basic when the header exactly matches the
        // configured user and password; for NTLM it stays false unless the Type 3 check below
        // passes.
        boolean ok = scheme == null || scheme.equals("Basic") && ("Basic " + Base64.getEncoder()
            .encodeToString("user:pa!ss".getBytes(StandardCharsets.ISO_8859_1))).equals(auth);
        if ("NTLM".equals(scheme) && auth != null && auth.startsWith("NTLM ")) {
          byte[] m = Base64.getDecoder().decode(auth.substring(5));
          // Byte 8 of an NTLM message is its type (1 negotiate, 3 authenticate); it is logged with
          // the connection number.
          seen.add("type " + m[8] + " on " + connection);
          if (m[8] == 1) {
            // The negotiate message must not carry the NTLM password in plain text.
            assertFalse(new String(m, StandardCharsets.ISO_8859_1).contains("SecREt01"));
            // 32-byte challenge message: signature, type 2 at byte 8, an empty target name buffer
            // with offset 32, flags at 20 and 21, and the 8-byte challenge at 24.
            byte[] t2 = new byte[32];
            System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.ISO_8859_1), 0, t2, 0, 8);
            t2[8] = 2;
            t2[16] = 32; // empty target name at 32
            t2[20] = 1; // unicode
            t2[21] = 2; // NTLM
            System.arraycopy(CHALLENGE, 0, t2, 24, 8);
            reply(o, "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: NTLM "
                + Base64.getEncoder().encodeToString(t2), "the body of the challenge");
            // Stays on this socket for the Type 3 that must follow.
            continue;
          }
          // Type 3 passes only with the expected NT response in the buffer at 20, the user at 36,
          // the domain at 28 and the workstation at 44, all UTF-16LE; the workstation configured
          // as ws must arrive as WS.
          ok = m[8] == 3 && NT_RESPONSE.equals(HexFormat.of().formatHex(field(m, 20)))
              && "user".equals(new String(field(m, 36), StandardCharsets.UTF_16LE))
              && "DOM".equals(new String(field(m, 28), StandardCharsets.UTF_16LE))
              && "WS".equals(new String(field(m, 44), StandardCharsets.UTF_16LE));
        }
        // Logged after any NTLM type line, so seen shows the handshake before the request it
        // carried.
        seen.add(line);
        if (!ok) {
          reply(o, "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: " + scheme
              + ("Basic".equals(scheme) ? " realm=\"up\"" : ""), "login first");
          // Only an NTLM request with no header keeps the socket open for the negotiate message
          // that follows; a wrong Basic login or a failed Type 3 ends it.
          if (scheme.equals("NTLM") && auth == null) {
            continue;
          }
          return;
        }
        if (line.startsWith("CONNECT ")) {
          // Splits host:port on colons; a numeric IPv4 target gives exactly two parts.
          String[] target = line.split(" ")[1].split(":");
          try (Socket t = new Socket(target[0], Integer.parseInt(target[1]))) {
            o.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            o.flush();
            // Relays exactly five bytes each way, the size of the echo exchange, then both sockets
            // close.
            t.getOutputStream().write(in.readNBytes(5));
            o.write(t.getInputStream().readNBytes(5));
            o.flush();
          }
          return;
        }
        // The proxy answers itself with the request line it got, so a body reveals the path and
        // HTTP version the program used.
        reply(o, "HTTP/1.0 200 OK\r\nContent-Type: text/plain", "via upstream " + line);
        return;
      }
    } catch (Exception e) {
      // gone
    }
  }

  /** A tiny FTP server: /pub/ with one file and one folder. */
  static void ftp(Socket s) {
    try {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream o = s.getOutputStream();
      ServerSocket data = null;
      String cwd = "/";
      o.write("220 ready\r\n".getBytes(StandardCharsets.ISO_8859_1));
      for (String line; true;) {
        line = CacheTest.readLine(in);
        ftpCommands.add(line);
        String cmd = line.split(" ")[0];
        // Everything after the first space is the argument; a bare command gets an empty string.
        String arg = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
        String answer;
        switch (cmd) {
        case "USER":
          answer = "331 password";
          break;
        case "PASS":
          answer = "230 in";
          break;
        case "SYST":
          answer = "215 UNIX Type: L8";
          break;
        case "TYPE":
          answer = "200 ok";
          break;
        case "CWD":
          cwd = arg;
          // Only /pub/ or /pub succeed; any other folder gets 550.
          answer = arg.equals("/pub/") || arg.equals("/pub") ? "250 ok" : "550 no such folder";
          break;
        case "PASV":
          data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
          // The port is split into high and low bytes for the 227 reply: 50000 gives 195,80 (195 ×
          // 256 + 80).
          answer = "227 Entering Passive Mode (127,0,0,1," + (data.getLocalPort() >> 8) + ","
              + (data.getLocalPort() & 255) + ")";
          break;
        case "LIST":
        case "RETR":
          String file = "-rw-r--r--   1 ftp ftp         11 Dec 01 10:00 hello.txt\r\n";
          String listing = file + "drwxr-xr-x   2 ftp ftp       4096 Dec 01 10:00 sub\r\n";
          // RETR always sends "hello world"; a LIST whose argument names hello.txt sends that one
          // line, any other LIST the two-entry listing.
          String content = cmd.equals("RETR") ? "hello world" : arg.contains("hello.txt") ? file : listing;
          o.write("150 here\r\n".getBytes(StandardCharsets.ISO_8859_1));
          o.flush();
          // Needs a prior PASV; the passive socket accepts one client within 15 s and is closed
          // after the transfer, so each transfer needs its own PASV.
          data.setSoTimeout(15000);
          try (ServerSocket d = data; Socket c = d.accept()) {
            c.getOutputStream().write(content.getBytes(StandardCharsets.ISO_8859_1));
          }
          // 150 goes out before the data connection and 226 after it closes, the order FTP clients
          // wait for.
          answer = "226 done";
          break;
        case "QUIT":
          o.write("221 bye\r\n".getBytes(StandardCharsets.ISO_8859_1));
          return;
        default:
          // Any command not handled above gets 502.
          answer = "502 not here";
        }
        o.write((answer + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        o.flush();
      }
    } catch (Exception e) {
      // gone
    }
  }

  /** Sets surf set keys through the program's own host, as its option pages do. */
  static void set(String... keys) throws Exception {
    StringBuilder q = new StringBuilder("GET /?");
    for (int i = 0; i < keys.length; i += 2) {
      q.append(i == 0 ? "" : "&").append(keys[i]).append('=').append(URLEncoder.encode(keys[i + 1], "UTF-8"));
    }
    // The request names no host, so the program answers it itself; set fails unless that reply has
    // status 200.
    assertEquals(200, ProxyTest.send("127.0.0.1", port, q.append(" HTTP/1.0\r\n\r\n").toString()).status);
  }

  static ProxyTest.Reply get(String url) throws Exception {
    // An absolute URL in the request line, the form a proxy receives.
    return ProxyTest.send("127.0.0.1", port, "GET " + url + " HTTP/1.0\r\n\r\n");
  }

  static String site() {
    return "http://127.0.0.1:" + origin.getAddress().getPort();
  }

  static void useUpstream(String auth) throws Exception {
    // Points both HTTP and HTTPS at the same upstream port and turns on only the login named by
    // auth; Basic and NTLM credentials are written every time, so a later test needs no extra
    // keys.
    String up = String.valueOf(upstream.getLocalPort());
    set("isProxyURL", "no", "isProxyHttp", "yes", "proxyHttpHost", "127.0.0.1", "proxyHttpPort", up,
        "isProxyHttps", "yes", "proxyHttpsHost", "127.0.0.1", "proxyHttpsPort", up, "isProxyHttpBasic",
        String.valueOf(auth.equals("Basic")), "proxyHttpBasicUser", "user", "proxyHttpBasicPassword", "pa!ss",
        "isProxyHttpsBasic", String.valueOf(auth.equals("Basic")), "proxyHttpsBasicUser", "user",
        "proxyHttpsBasicPassword", "pa!ss", "isProxyHttpNtlm", String.valueOf(auth.equals("NTLM")),
        "proxyHttpNtlmUser", "user", "proxyHttpNtlmPassword", "SecREt01", "proxyHttpNtlmWorkstation", "ws",
        "proxyHttpNtlmDomain", "DOM");
  }

  /**
   * Turns off all three upstream routes; run in finally so a failed test does not send later
   * requests through the upstream.
   */
  static void noUpstream() throws Exception {
    set("isProxyHttp", "no", "isProxyHttps", "no", "isProxyURL", "no");
  }

  // Basic: pages and CONNECT go through the upstream proxy with Proxy-Authorization
  @Test
  public void basicLoginToTheUpstreamProxyForPagesAndTunnels() throws Exception {
    // Set before the keys, so the upstream demands Basic from the first request on.
    scheme = "Basic";
    useUpstream("Basic");
    set("isHttps", "no");
    try {
      ProxyTest.Reply r = get(site() + "/b.html");
      assertEquals(200, r.status);
      // The body proves the page went through the upstream proxy, as a plain GET with an absolute
      // URL.
      assertEquals("via upstream GET " + site() + "/b.html HTTP/1.0", r.body);

      String target = "127.0.0.1:" + echo.getLocalPort();
      // Opens a CONNECT tunnel through the program; the five bytes come back from the echo server
      // through the upstream tunnel.
      try (Socket s = HttpsTest.connect(port, target)) {
        s.getOutputStream().write("hello".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("hello", new String(s.getInputStream().readNBytes(5), StandardCharsets.ISO_8859_1));
      }
      // The program may send CONNECT as HTTP/1.1 or HTTP/1.0; either passes.
      assertTrue(seen.toString(), seen.contains("CONNECT " + target + " HTTP/1.1")
          || seen.contains("CONNECT " + target + " HTTP/1.0"));

      // wrong password: the program's 407 login page
      set("proxyHttpBasicPassword", "wrong");
      // After the password change, the upstream's 407 must be replaced by the program's own login
      // page, not passed through with the upstream's "login first" body.
      r = get(site() + "/c.html");
      assertEquals(407, r.status);
      assertTrue(r.body, r.body.contains("WebAssistant") && !r.body.contains("login first"));
      set("proxyHttpsBasicPassword", "wrong");
      // The HTTPS route has its own password, so CONNECT is checked separately after that key
      // changes.
      r = ProxyTest.send("127.0.0.1", port, "CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n");
      assertEquals(407, r.status);
      assertTrue(r.body, r.body.contains("WebAssistant") && !r.body.contains("login first"));
    } finally {
      set("isHttps", "yes");
      noUpstream();
    }
  }

  // NTLM: Type 1/2/3 on one connection; the Type 3 carries user, domain, workstation (kept
  // through a later settings change) and the published NTLMv1 response
  @Test
  public void ntlmLoginRunsOnOneConnection() throws Exception {
    scheme = "NTLM";
    useUpstream("NTLM");
    set("proxyHttpNtlmUser", "user");
    // Cleared so that only this test's request and NTLM lines are counted.
    seen.clear();
    try {
      ProxyTest.Reply r = get(site() + "/n.html");
      assertEquals(seen.toString(), 200, r.status);
      assertEquals("via upstream GET " + site() + "/n.html HTTP/1.0", r.body);
      List<String> types = new ArrayList<>(seen);
      types.removeIf(x -> !x.startsWith("type "));
      // Exactly one negotiate and one authenticate message; the second must carry the same
      // connection number, so "type 1 on 4" must be followed by "type 3 on 4".
      assertEquals(seen.toString(), 2, types.size());
      assertTrue(seen.toString(), types.get(0).startsWith("type 1 on "));
      assertEquals(seen.toString(), types.get(0).replace("type 1", "type 3"), types.get(1));
    } finally {
      noUpstream();
    }
  }

  // FindProxyForURL (file: or http: script) decides per request: PROXY a:1; DIRECT, or DIRECT
  @Test
  public void pacScriptRoutesEachRequest() throws Exception {
    // No login, so the PAC route's PROXY entry is answered at once.
    scheme = null;
    File pac = new File(dir, "proxy.pac");
    // Only URLs containing /via/ for loopback hosts go to the upstream, with DIRECT as fallback;
    // every other URL goes direct.
    pacScript = "function FindProxyForURL(url, host) {\n"
        + "  if (shExpMatch(url, '*/via/*') && isInNet(host, '127.0.0.0', '255.0.0.0'))\n"
        + "    return 'PROXY 127.0.0.1:" + upstream.getLocalPort() + "; DIRECT';\n"
        + "  return 'DIRECT';\n}\n";
    Files.writeString(pac.toPath(), pacScript);
    set("isProxyHttp", "no", "isProxyURL", "yes", "proxyURL", "file://localhost" + pac.getPath());
    try {
      ProxyTest.Reply r = get(site() + "/via/p.html");
      assertEquals(200, r.status);
      assertEquals("via upstream GET " + site() + "/via/p.html HTTP/1.0", r.body);
      r = get(site() + "/d.html");
      assertEquals(200, r.status);
      // The origin's own reply shows this request bypassed the upstream.
      assertEquals("direct /d.html", r.body);

      // the same script from an http: URL
      set("proxyURL", site() + "/proxy.pac");
      // The same rules must hold when the program fetches the script from the origin over HTTP.
      r = get(site() + "/via/q.html");
      assertEquals("via upstream GET " + site() + "/via/q.html HTTP/1.0", r.body);
      assertEquals("direct /e.html", get(site() + "/e.html").body);
    } finally {
      noUpstream();
    }
  }

  // FTP: a folder as an HTML table, a file with its length and cached; anonymous login
  @Test
  public void ftpFolderAndFileThroughTheProxy() throws Exception {
    // The FTP server answers only for /pub, so this URL goes through CWD, PASV and LIST.
    String base = "ftp://127.0.0.1:" + ftp.getLocalPort() + "/pub/";
    ProxyTest.Reply r = get(base);
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.contains("<table"));
    assertTrue(r.body, r.body.contains("hello.txt"));
    assertTrue(r.body, r.body.contains("sub"));
    // Without a surf set password, the login is anonymous with the program's default password.
    assertTrue(ftpCommands.toString(), ftpCommands.contains("USER anonymous"));
    assertTrue(ftpCommands.toString(), ftpCommands.contains("PASS MM3-WebAssistant@"));

    r = get(base + "hello.txt");
    assertEquals(200, r.status);
    assertEquals("hello world", r.body);
    assertEquals("11", r.headers.get("content-length"));
    // The cache path is host, then a "ftp,port" folder, then the FTP path.
    assertTrue(new File(dir, "CacheArchive/127.0.0.1/ftp," + ftp.getLocalPort() + "/pub/hello.txt").isFile());

    // the surf set's own anonymous password
    set("ftpPassword", "manual", "ftpPasswordManual", "me@example.org");
    try {
      // The PASS line with the manual value shows the new keys took effect on this request.
      assertEquals(200, get(base + "?x").status);
      assertTrue(ftpCommands.toString(), ftpCommands.contains("PASS me@example.org"));
    } finally {
      set("ftpPassword", "default");
    }
  }
  /**
   * One entry per "|": name, a slash when closed is set, rank, then label; the expected strings
   * show folders as closed, the size in rank (-2 where none is known) and the date in label.
   */
  static String describe(NamedEntry[] entries) {
    StringBuilder sb = new StringBuilder();
    for (NamedEntry e : entries) {
      sb.append(e.name).append(e.closed ? "/" : "").append(' ').append(e.rank).append(' ').append(e.label).append('|');
    }
    return sb.toString();
  }

  // the listing formats FtpClient meets: UNIX (links, year or time), Windows_NT (<DIR>, AM/PM), NLST
  @Test
  public void ftpListingsOfEachServerKindParse() throws Exception {
    // Kind 2 is a UNIX listing: the total line and the "." entry are dropped, a link keeps its
    // name without the target, and a year without time gives 00:00.
    assertEquals("pub/ 4096 Sat, 03 Mar 2007 00:00:00 GMT|latest 7 Sat, 03 Mar 2007 00:00:00 GMT|",
        describe(FtpListParser.parseLines(2, "total 2\r\ndrwxr-xr-x   2 ftp ftp 4096 Mar  3  2007 .\r\n"
            + "drwxr-xr-x   9 ftp ftp 4096 Mar  3  2007 pub\r\nlrwxrwxrwx   1 ftp ftp 7 Mar 3 2007 latest -> pub/a\r\n")));
    // Kind 3 is a Windows listing: 12:05AM becomes 00:05 and 01:30PM 13:30, names keep their
    // spaces, and <DIR> gives a folder with rank -2.
    assertEquals("My Docs/ -2 Tue, 05 Jun 2007 00:05:00 GMT|a b.txt 1234 Tue, 05 Jun 2007 13:30:00 GMT|",
        describe(FtpListParser.parseLines(3, "06-05-07  12:05AM       <DIR>          My Docs\r\n"
            + "06-05-07  01:30PM                 1234 a b.txt\r\n")));
    // Kind 1 is a bare name list: a trailing slash marks a folder named by its last segment, ".."
    // is dropped, and no date is known, so the label is null.
    assertEquals("a.txt -2 null|sub/ -2 null|", describe(FtpListParser.parseLines(1, "a.txt\r\n/pub/sub/\r\n..\r\n")));
  }
}
