package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper shared by the test classes that run mm3.WebAssistant in its own process: free ports,
 * a small origin site on 127.0.0.1, starting the program under a driver class, reading the driver's "@@ " report, a plain GET to the
 * proxy port, finding a shown component in a window, and cleaning up the process and temp folders.
 */
final class ProgramRun {
  private ProgramRun() {
  }

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Starts a small HTTP site on 127.0.0.1 (free port) that answers every path with the handler. */
  static HttpServer origin(HttpHandler handler) throws Exception {
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
    s.createContext("/", handler);
    s.start();
    return s;
  }

  /**
   * Starts the driver class in a new JVM with the script steps, "--", then path= and workdir= set to
   * dir and the program's further arguments.
   */
  static Process start(Class<?> driver, File dir, String script, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), driver.getName()));
    cmd.addAll(Arrays.asList(script.split(" ")));
    cmd.addAll(List.of("--", "path=" + dir, "workdir=" + dir));
    cmd.addAll(Arrays.asList(args));
    return new ProcessBuilder(cmd).redirectErrorStream(true).start();
  }

  static BufferedReader output(Process p) {
    return new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.ISO_8859_1));
  }

  /** Reads the driver's report up to the line "@@ ready" (or the end) and returns it. */
  static String report(BufferedReader out) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (String l; (l = out.readLine()) != null && !l.equals("@@ ready");) {
      if (l.startsWith("@@ ")) {
        sb.append(l.substring(3)).append('\n');
      }
    }
    return sb.toString();
  }

  /** Sends "GET / HTTP/1.0" to the port and returns the first line of the answer. */
  static String get(int port) throws Exception {
    try (Socket s = new Socket("127.0.0.1", port)) {
      s.setSoTimeout(10000);
      OutputStream o = s.getOutputStream();
      o.write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
      o.flush();
      return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
    }
  }

  /** The file's text, or "" where there is no such file. */
  static String read(File f) throws Exception {
    return f.isFile() ? Files.readString(f.toPath(), StandardCharsets.ISO_8859_1) : "";
  }

  /** A new temp folder with the prefix, added to dirs (for {@link #stop}). */
  static File tempDir(String prefix, List<File> dirs) throws Exception {
    File d = Files.createTempDirectory(prefix).toFile();
    dirs.add(d);
    return d;
  }

  /** Ends the process (if any) and deletes the folders with all they hold. */
  static void stop(Process process, List<File> dirs) throws Exception {
    if (process != null) {
      process.destroyForcibly().waitFor();
    }
    for (File d : dirs) {
      try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(d.toPath())) {
        s.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
    }
  }

  /** The first shown component of class k in c (a button with the given text where text is set). */
  static <T> T find(Container c, Class<T> k, String text) {
    for (Component x : c.getComponents()) {
      if (k.isInstance(x) && x.isShowing()
          && (text == null || x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))) {
        return k.cast(x);
      }
      T t = x instanceof Container ? find((Container) x, k, text) : null;
      if (t != null) {
        return t;
      }
    }
    return null;
  }
}
