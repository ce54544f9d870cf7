package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTPS jobs (blind CONNECT tunnel and interception on the TLS listener with certificates
 * from the program's own CA), run against mm3.WebAssistant started through its wizard, with an
 * HTTPS origin on 127.0.0.1 ("localhost") whose self-made certificate the program's JVM trusts.
 */
public class HttpsTest {
  /**
   * Temporary home of the program; its config/certificate and CacheArchive directories are read by
   * the tests.
   */
  static File dir;
  static int port;
  /**
   * Listens on a free port picked by the OS; getLocalPort supplies the CONNECT target and the
   * cache path.
   */
  static SSLServerSocket origin;
  static X509Certificate originCert;
  /**
   * Counts requests the origin read to the end of their headers, so a test can prove a reply came
   * from the cache and not from the origin.
   */
  static final AtomicInteger hits = new AtomicInteger();

  @BeforeClass
  public static void start() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    X500Name name = new X500Name("CN=localhost");
    long now = System.currentTimeMillis();
    // 86400000 ms is 24 h, so the certificate is valid from a day before start until a day after;
    // issuer and subject are the same name, which makes it self-signed, with serial 1.
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L),
        new Date(now + 86400000L), name, kp.getPublic());
    // The client sets endpoint identification to HTTPS, which checks the host name against this
    // subject alternative name, so without the dNSName entry for localhost the blind-tunnel
    // handshake would fail.
    b.addExtension(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
    originCert = new JcaX509CertificateConverter()
        .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

    // One password serves the key entry, the KeyManagerFactory and the trust store file; it must
    // match the trustStorePassword handed to the program.
    char[] pw = "changeit".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    // Loading with nulls creates an empty store; a KeyStore must be loaded before entries can be
    // set.
    keys.load(null, null);
    keys.setKeyEntry("origin", kp.getPrivate(), pw, new Certificate[] { originCert });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, pw);
    SSLContext ctx = SSLContext.getInstance("TLS");
    // Only key managers are given: the origin presents its certificate and does not check clients.
    ctx.init(kmf.getKeyManagers(), null, null);
    origin = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 10,
        java.net.InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(HttpsTest::serve);
    t.setDaemon(true);
    // Daemon thread, so the accept loop does not keep the test JVM alive.
    t.start();

    dir = Files.createTempDirectory("https").toFile();
    // The program's JVM gets this store through the javax.net.ssl system properties, so its own
    // outgoing TLS to the origin accepts the self-signed certificate.
    File trust = new File(dir, "trust.p12");
    KeyStore ts = KeyStore.getInstance("PKCS12");
    ts.load(null, null);
    ts.setCertificateEntry("origin", originCert);
    try (FileOutputStream o = new FileOutputStream(trust)) {
      ts.store(o, pw);
    }
    port = ProxyTest.freePort();
    ProxyTest.start(dir, port, List.of("-Djavax.net.ssl.trustStore=" + trust, "-Djavax.net.ssl.trustStorePassword=changeit",
        "-Djavax.net.ssl.trustStoreType=PKCS12"));
    // the wizard's ConnectStep starts the TLS listener after the proxy; its CA is made first
    for (int i = 0; i < 300 && !new File(dir, "config/certificate/MM3-WebAssistant.cer").isFile(); i++) {
      Thread.sleep(100);
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    ProxyTest.stopPrograms();
    origin.close();
  }

  /**
   * Accepts until the socket is closed, one thread per connection: it takes the second word of the
   * request line as the path, skips headers up to the blank line, counts the hit and answers
   * HTTP/1.0 200 with a body that echoes the path. After close, accept throws, the exception is
   * swallowed and the loop test ends the thread.
   */
  static void serve() {
    while (!origin.isClosed()) {
      try {
        Socket s = origin.accept();
        new Thread(() -> {
          try (Socket c = s) {
            // A 15 s read timeout ends the thread if a client stalls.
            c.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            // For "GET /s.html HTTP/1.0" this gives "/s.html"; a request in absolute form gives
            // the whole URL, which is why the upstream-proxy test only checks the end of the body.
            String path = CacheTest.readLine(in).split(" ")[1];
            while (!CacheTest.readLine(in).isEmpty()) {
              // headers
            }
            hits.incrementAndGet();
            byte[] body = ("<html><body>secure " + path + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
            OutputStream o = c.getOutputStream();
            o.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
            o.write(body);
            o.flush();
          } catch (Exception e) {
            // client gone
          }
        }).start();
      } catch (Exception e) {
        // closed
      }
    }
  }

  /**
   * Builds a client context whose only trust anchor is cert, so a handshake succeeds only if the
   * server's chain leads to it: the program's root for interception, the origin's own certificate
   * for a blind tunnel.
   */
  static SSLContext trusting(X509Certificate cert) throws Exception {
    KeyStore ts = KeyStore.getInstance("PKCS12");
    ts.load(null, null);
    ts.setCertificateEntry("ca", cert);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ts);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(null, tmf.getTrustManagers(), null);
    return ctx;
  }

  /**
   * Set by the latest tunnel call and read by the test right after it.
   */
  static X509Certificate peer;

  /**
   * CONNECT to localhost:originPort through the proxy, then TLS with host name check over the
   * tunnel and a GET of path; peer is the certificate the client was shown.
   */
  static ProxyTest.Reply tunnel(SSLContext ctx, String path) throws Exception {
    // The host is "localhost" so it matches the origin certificate's name and the name in the
    // program's cache path.
    String target = "localhost:" + origin.getLocalPort();
    try (Socket s = connect(port, target)) {
      // TLS is layered over the open tunnel socket; "localhost" is the name the host check uses,
      // and autoClose true closes the tunnel when the TLS socket closes.
      SSLSocket t = (SSLSocket) ctx.getSocketFactory().createSocket(s, "localhost", origin.getLocalPort(), true);
      SSLParameters p = t.getSSLParameters();
      p.setEndpointIdentificationAlgorithm("HTTPS");
      t.setSSLParameters(p);
      // Handshake first, so the peer certificate can be read before the request is written.
      t.startHandshake();
      // Index 0 of the chain is the leaf certificate the server showed.
      peer = (X509Certificate) t.getSession().getPeerCertificates()[0];
      t.getOutputStream().write(("GET " + path + " HTTP/1.0\r\nHost: " + target + "\r\n\r\n")
          .getBytes(StandardCharsets.ISO_8859_1));
      return ProxyTest.read(new BufferedInputStream(t.getInputStream()));
    }
  }

  /** A socket to the proxy at port on which CONNECT target was answered 200 and its headers read. */
  static Socket connect(int port, String target) throws Exception {
    // The raw stream is read, not a buffered one, so no bytes after the blank line are held back
    // from the TLS socket that takes over.
    Socket s = new Socket("127.0.0.1", port);
    s.setSoTimeout(15000);
    s.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n")
        .getBytes(StandardCharsets.ISO_8859_1));
    InputStream in = s.getInputStream();
    String line = CacheTest.readLine(in);
    // Compares the status code word, with the whole line as the failure message; for "HTTP/1.1 200
    // Connection established" the second word is "200".
    assertEquals(line, "200", line.split(" ")[1]);
    while (!CacheTest.readLine(in).isEmpty()) {
      // headers
    }
    return s;
  }

  static File cached(String name) {
    // For port 40123 and "s.html" this is CacheArchive/localhost/https,%3a40123/s.html, with the
    // colon URL-encoded as %3a.
    return new File(dir, "CacheArchive/localhost/https,%3a" + origin.getLocalPort() + "/" + name);
  }

  // The CA from /MM3-WebAssistant.cer vouches for the site certificate; page cached, read back offline
  @Test
  public void interceptedPageIsServedUnderTheProgramsCaAndCached() throws Exception {
    ProxyTest.Reply r = ProxyTest.send("127.0.0.1", port, "GET /MM3-WebAssistant.cer HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n\r\n");
    assertEquals(r.headers.toString(), 200, r.status);
    // Re-encoding the body as ISO-8859-1 turns each char back into one byte, so the certificate
    // bytes can be parsed.
    Collection<? extends Certificate> ca = CertificateFactory.getInstance("X.509")
        .generateCertificates(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.ISO_8859_1)));
    assertEquals(1, ca.size());
    X509Certificate root = (X509Certificate) ca.iterator().next();
    // getBasicConstraints returns -1 for a non-CA certificate, so a value of 0 or more means the
    // served certificate is a CA.
    assertTrue(root.getBasicConstraints() >= 0);

    r = tunnel(trusting(root), "/s.html");
    assertEquals(200, r.status);
    assertTrue(r.body, r.body.contains("<body>secure /s.html</body>"));
    // A certificate other than the origin's, yet trusted through the program's root, shows the
    // program ended the TLS session itself.
    assertNotEquals(originCert, peer);
    assertTrue(peer.getSubjectAlternativeNames().toString(), peer.getSubjectAlternativeNames().toString().contains("localhost"));
    assertEquals(2048, ((java.security.interfaces.RSAPublicKey) peer.getPublicKey()).getModulus().bitLength());
    assertTrue(cached("s.html").isFile());
    int before = hits.get();

    // Switches the shared program offline; the finally block switches it back so later tests see
    // it online.
    assertEquals(200, ProxyTest.send("127.0.0.1", port, "GET /?isOnline=no HTTP/1.0\r\n\r\n").status);
    try {
      r = tunnel(trusting(root), "/s.html");
      assertEquals(200, r.status);
      assertTrue(r.body, r.body.contains("<body>secure /s.html</body>"));
      // An unchanged hit count means the second reply came from the cache without the origin being
      // reached.
      assertEquals("offline: from the cache", before, hits.get());
    } finally {
      ProxyTest.send("127.0.0.1", port, "GET /?isOnline=yes HTTP/1.0\r\n\r\n");
    }
  }

  // Interception off, the browser talks TLS with the origin itself; nothing is cached
  @Test
  public void blindTunnelReachesTheOriginAndCachesNothing() throws Exception {
    assertEquals(200, ProxyTest.send("127.0.0.1", port, "GET /?isHttps=no HTTP/1.0\r\n\r\n").status);
    try {
      // Trusting only the origin's certificate makes the handshake succeed only if TLS runs end to
      // end with the origin.
      ProxyTest.Reply r = tunnel(trusting(originCert), "/t.html");
      assertEquals(200, r.status);
      assertTrue(r.body, r.body.contains("<body>secure /t.html</body>"));
      assertEquals(originCert, peer);
      assertFalse(cached("t.html").exists());
    } finally {
      ProxyTest.send("127.0.0.1", port, "GET /?isHttps=yes HTTP/1.0\r\n\r\n");
    }
  }
  /** Copies in to out until either side closes. */
  static void pipe(Socket from, Socket to) {
    // After one side reaches end of stream, shutdownOutput passes the half-close on to the other
    // side; errors from an already closed socket are ignored.
    Thread t = new Thread(() -> {
      try {
        from.getInputStream().transferTo(to.getOutputStream());
      } catch (Exception e) {
        // closed
      }
      try {
        to.shutdownOutput();
      } catch (Exception e) {
        // closed
      }
    });
    t.setDaemon(true);
    t.start();
  }

  // Interception with the surf set's HTTPS proxy: the program reaches the origin through CONNECT host:port there
  @Test
  public void interceptedPagesAreFetchedThroughTheUpstreamHttpsProxy() throws Exception {
    // Synchronized because the accept thread adds lines while the test thread reads them.
    List<String> lines = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    try (java.net.ServerSocket up = new java.net.ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"))) {
      Thread t = new Thread(() -> {
        while (!up.isClosed()) {
          try {
            Socket c = up.accept();
            InputStream in = c.getInputStream();
            String line = CacheTest.readLine(in);
            lines.add(line);
            while (!CacheTest.readLine(in).isEmpty()) {
              // headers
            }
            String[] target = line.split(" ")[1].split(":");
            Socket o = new Socket("127.0.0.1", Integer.parseInt(target[1]));
            // The tunnel is acknowledged before piping starts; the two pipe calls carry each
            // direction on its own thread.
            c.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            pipe(c, o);
            pipe(o, c);
          } catch (Exception e) {
            // closed
          }
        }
      });
      t.setDaemon(true);
      t.start();
      // The root is read from the CA file the program wrote in setup rather than fetched over
      // HTTP.
      X509Certificate root = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new java.io.FileInputStream(new File(dir, "config/certificate/MM3-WebAssistant.cer")));
      // Points the program's HTTPS traffic at the local upstream proxy.
      assertEquals(200, ProxyTest.send("127.0.0.1", port, "GET /?isProxyHttps=yes&proxyHttpsHost=127.0.0.1&proxyHttpsPort="
          + up.getLocalPort() + " HTTP/1.0\r\n\r\n").status);
      try {
        ProxyTest.Reply r = tunnel(trusting(root), "/u.html");
        assertEquals(200, r.status);
        // origin servers take the absolute form the program sends after a proxy
        assertTrue(r.body, r.body.contains("/u.html</body>"));
        // Exactly one line, a CONNECT to the origin port in HTTP/1.0, shows the program opened one
        // tunnel through the upstream proxy for this fetch.
        assertEquals(List.of("CONNECT localhost:" + origin.getLocalPort() + " HTTP/1.0"), lines);
      } finally {
        ProxyTest.send("127.0.0.1", port, "GET /?isProxyHttps=no HTTP/1.0\r\n\r\n");
      }
    }
  }
}
