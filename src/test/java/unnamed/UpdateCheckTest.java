package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.find;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

/**
 * The program's own update check (issue 15), run as the user runs it: mm3.WebAssistant in its own
 * process on an empty folder (first start: wizard, then the main window), the update server named by
 * the option updateServer and answered by a small HTTP server of this test on 127.0.0.1.
 */
public class UpdateCheckTest {
  static final String NEWER = "MM3-WebAssistant Update 4\r\ndate=2099.01.01\r\nversion=2099/1\r\ninfo=test build\r\n";
  static final String OLDER = "MM3-WebAssistant Update 4\r\ndate=2024.01.01\r\ninfo=old build\r\n";

  private Process process;
  private BufferedReader out;
  private Server server;
  private File dir;

  /** The update server: answers v3.txt/v3m.htm with {@link #version}, the package to HEAD/GET. */
  static class Server extends Thread {
    final ServerSocket socket;
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    volatile String version = NEWER;
    final byte[] pkg = new byte[3000];

    Server() throws Exception {
      super("update server");
      socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
      Arrays.fill(pkg, (byte) 'x');
      pkg[0] = 'P';
      pkg[1] = 'K';
      setDaemon(true);
      start();
    }

    String base() {
      return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    @Override
    public void run() {
      while (!socket.isClosed()) {
        try (Socket s = socket.accept()) {
          s.setSoTimeout(10000);
          InputStream in = s.getInputStream();
          List<String> head = new ArrayList<>();
          for (String l; !(l = line(in)).isEmpty();) {
            head.add(l);
          }
          int length = 0;
          for (String h : head) {
            if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
              length = Integer.parseInt(h.substring(15).trim());
            }
          }
          String body = new String(in.readNBytes(length), StandardCharsets.ISO_8859_1);
          String[] req = head.get(0).split(" ");
          String agent = head.stream().filter(h -> h.startsWith("User-Agent:")).findFirst().orElse("");
          requests.add(req[0] + " " + req[1] + (body.isEmpty() ? "" : " " + body) + " | " + agent);
          byte[] content = req[1].endsWith("/MM3-WebAssistant.zip") ? pkg
              : req[1].endsWith("/v3.txt") || req[1].endsWith("/v3m.htm") ? version.getBytes(StandardCharsets.ISO_8859_1) : null;
          OutputStream o = s.getOutputStream();
          o.write(((content == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
              : "HTTP/1.1 200 OK\r\nContent-Length: " + content.length + "\r\n") + "Connection: close\r\n\r\n")
              .getBytes(StandardCharsets.ISO_8859_1));
          if (content != null && !req[0].equals("HEAD")) {
            o.write(content);
          }
          o.flush();
        } catch (Exception e) {
          // next request
        }
      }
    }

    static String line(InputStream in) throws Exception {
      StringBuilder sb = new StringBuilder();
      for (int c; (c = in.read()) != -1 && c != '\n';) {
        if (c != '\r') {
          sb.append((char) c);
        }
      }
      return sb.toString();
    }
  }

  @After
  public void stop() throws Exception {
    if (process != null) {
      process.destroyForcibly().waitFor();
    }
    if (server != null) {
      server.socket.close();
    }
    if (dir != null) {
      ProgramRun.stop(null, List.of(dir));
    }
  }

  /** Starts the program under the driver on a fresh folder with the update server set. */
  private void start(String script, String... args) throws Exception {
    server = new Server();
    dir = Files.createTempDirectory("upd").toFile();
    // an installation has its lib folder, where the download goes
    new File(dir, "lib").mkdirs();
    List<String> a = new ArrayList<>(List.of("portPlain=" + ProgramRun.freePort(), "portSSL=" + ProgramRun.freePort(),
        "updateServer=" + server.base()));
    a.addAll(Arrays.asList(args));
    process = ProgramRun.start(Driver.class, dir, script, a.toArray(new String[0]));
    out = ProgramRun.output(process);
  }

  /** Lets the driver go on with its next step. */
  private void proceed() throws Exception {
    process.getOutputStream().write('\n');
    process.getOutputStream().flush();
  }

  // Check button: a later date -> version, size and info, the licence's update-date warning (no
  // licence here), Download enabled; an earlier date -> "no update", Download stays off
  @Test
  public void checkReportsANewerVersionAndNoneForAnOlderOne() throws Exception {
    start("main check next check");
    String r = ProgramRun.report(out);
    assertTrue(r, r.startsWith("main auto false\nwarning 596\n"));
    assertTrue(r, r.contains("2099/1") && r.contains("3000") && r.contains("test build"));
    assertTrue(r, r.endsWith("download true\n"));
    assertEquals("POST /v3m.htm major=2024&minor=160", server.requests.get(0).replaceAll(" \\|.*", ""));
    assertEquals("HEAD /MM3-WebAssistant.zip", server.requests.get(1).replaceAll(" \\|.*", ""));

    server.version = OLDER;
    proceed();
    r = ProgramRun.report(out);
    assertTrue(r, r.equals("status 599\ndownload false\n"));
    assertEquals(3, server.requests.size());
  }

  // Download button after a check: HEAD then GET of the package, saved as lib/MM3-WebAssistantUpdate.jar
  @Test
  public void downloadSavesThePackageInLib() throws Exception {
    start("main check download");
    String r = ProgramRun.report(out);
    assertTrue(r, r.endsWith("download true\ndownloaded 586\n"));
    assertArrayEquals(server.pkg, Files.readAllBytes(new File(dir, "lib/MM3-WebAssistantUpdate.jar").toPath()));
    assertEquals("GET /MM3-WebAssistant.zip", server.requests.get(2).replaceAll(" \\|.*", ""));
  }

  // isAutoUpdate: UpdateThread starts with the main window; after its wait it asks v3.txt (with the
  // check count), then v3m.htm, opens the options at the update page, which checks and warns; the
  // marker records the check
  @Test
  public void automaticCheckOpensTheUpdatePageAndRecordsTheCheck() throws Exception {
    start("main auto", "isAutoUpdate=yes");
    String r = ProgramRun.report(out);
    assertTrue(r, r.startsWith("main auto true\nselected UpdatePanel\nwarning 596\n"));
    assertTrue(r, r.contains("2099/1") && r.endsWith("download true\n"));
    List<String> q = server.requests;
    assertTrue(q.toString(), q.get(0).startsWith("GET /v3.txt | User-Agent:") && q.get(0).contains(": 1:0:"));
    // then the full check of the thread, and that of the update page
    assertTrue(q.toString(), q.get(1).startsWith("POST /v3m.htm") && q.get(2).startsWith("HEAD /MM3-WebAssistant.zip"));
    assertEquals(5, q.size());
    File marker = new File(dir, "config/MM3-WebAssistant.update");
    for (int i = 0; i < 50 && !ProgramRun.read(marker).contains("update="); i++) {
      Thread.sleep(100);
    }
    String today = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(new Date());
    assertTrue(ProgramRun.read(marker), ProgramRun.read(marker).contains("count=1\r\nupdate=" + today));
  }

  /**
   * Runs in the program's process: starts mm3.WebAssistant, takes the first-start wizard to the main
   * window, then works through the script, printing "@@ " lines. Steps: main (wizard done, main
   * window shown; says whether an UpdateThread runs), check (options at the update page, Check
   * pressed), download (Download pressed), auto (ends the UpdateThread's wait, then reports the
   * check it starts), next (waits for a line on stdin).
   */
  public static class Driver extends WizardTest.Driver {
    static UpdatePanel panel;

    static UpdateThread updateThread() {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if (t instanceof UpdateThread) {
          return (UpdateThread) t;
        }
      }
      return null;
    }

    static String plain(String id) {
      return text(id).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
    }

    static String status() throws Exception {
      Document d = panel.statusPane.getDocument();
      return d.getText(0, d.getLength()).replaceAll("\\s+", " ").trim();
    }

    /** Waits for the check's end: says the licence warning (and closes it), the status, Download. */
    static void result(String step) throws Exception {
      // the check sets the status, may warn, then sets Download and resets the bar to 0
      Check end = () -> panel.progressBar.bar.getMaximum() == 0 && !status().isEmpty() && !status().equals(plain("600"));
      await(step, () -> dialog() != null || end.ok());
      if (dialog() != null) {
        JOptionPane pane = find(dialog(), JOptionPane.class, null);
        say("warning " + (text("596").equals(pane.getMessage()) ? "596" : pane.getMessage()));
        later(find(dialog(), AbstractButton.class, null)::doClick);
        await(step, end);
      }
      say("status " + (status().equals(plain("599")) ? "599" : status().equals(plain("598")) ? "598" : status()));
      say("download " + panel.downloadButton.isEnabled());
    }

    public static void main(String[] a) throws Exception {
      int sep = Arrays.asList(a).indexOf("--");
      String[] args = Arrays.copyOfRange(a, sep + 1, a.length);
      new Thread(() -> mm3.WebAssistant.main(args)).start();
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String step : Arrays.copyOf(a, sep)) {
        switch (step) {
        case "main":
          await(step, () -> page() != null && page().getClass() == ActionCheckPage.class && dialog() == null);
          Thread.sleep(150);
          later(page().context.actionButton::doClick);
          await(step, () -> dialog() != null && find(dialog(), AbstractButton.class, text("441")) != null);
          later(find(dialog(), AbstractButton.class, text("441"))::doClick);
          await(step, () -> AppHolder.app != null && AppHolder.app.frame.isShowing() && page() == null);
          say("main auto " + (updateThread() != null));
          break;
        case "check":
          SwingUtilities.invokeAndWait(() -> panel = (UpdatePanel) AppHolder.app.selectFromDialog(20));
          SwingUtilities.invokeAndWait(() -> panel.statusPane.setText(""));
          later(findAll(AbstractButton.class, text("602"))::doClick);
          result(step);
          break;
        case "download": {
          later(panel.downloadButton::doClick);
          await(step, () -> status().equals(plain("586")) || status().equals(plain("587")));
          say("downloaded " + (status().equals(plain("586")) ? "586" : "587"));
          break;
        }
        case "auto": {
          // the thread first waits 10 minutes (then until the surf set is online); end the wait
          updateThread().interrupt();
          await(step, () -> findAll(JTree.class, null) != null
              && findAll(JTree.class, null).getSelectionPath().getLastPathComponent() instanceof UpdatePanel);
          panel = (UpdatePanel) findAll(JTree.class, null).getSelectionPath().getLastPathComponent();
          say("selected UpdatePanel");
          result(step);
          break;
        }
        case "next":
          say("ready");
          in.readLine();
          break;
        }
      }
      say("ready");
      Thread.sleep(Long.MAX_VALUE);
    }
  }
}
