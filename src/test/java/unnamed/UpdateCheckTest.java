package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.find;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import vendor.VendorSite;

/**
 * The program's own update check, run as the user runs it: mm3.WebAssistant in its own
 * process on an empty folder (first start: wizard, then the main window), the update server named by
 * the option updateServer: the vendor site's stand-in (vendor.VendorSite) on a folder of the test.
 */
public class UpdateCheckTest {
  static final String NEWER = "MM3-WebAssistant Update 4\r\ndate=2099.01.01\r\nversion=2099/1\r\ninfo=test build\r\n";
  static final String OLDER = "MM3-WebAssistant Update 4\r\ndate=2024.01.01\r\ninfo=old build\r\n";

  private Process process;
  private BufferedReader out;
  private HttpServer site;
  private File dir, files;
  private final byte[] pkg = new byte[3000];

  /** The vendor site's stand-in on a folder holding the manual check's answer and the package. */
  @Before
  public void site() throws Exception {
    files = Files.createTempDirectory("site").toFile();
    site = VendorSite.start(files.toPath(), 0);
    write("v3m.htm", NEWER);
    Files.write(new File(files, "MM3-WebAssistant.zip").toPath(), pkg);
  }

  private void write(String name, String text) throws Exception {
    Files.writeString(new File(files, name).toPath(), text, StandardCharsets.ISO_8859_1);
  }

  @After
  public void stop() throws Exception {
    site.stop(0);
    ProgramRun.stop(process, List.of(files, dir));
  }

  /** Starts the program under the driver on a fresh folder with the update server set. */
  private void start(String script, String... args) throws Exception {
    dir = Files.createTempDirectory("upd").toFile();
    // an installation has its lib folder, where the download goes
    new File(dir, "lib").mkdirs();
    List<String> a = new ArrayList<>(List.of("portPlain=" + ProgramRun.freePort(), "portSSL=" + ProgramRun.freePort(),
        "updateServer=http://127.0.0.1:" + site.getAddress().getPort() + "/"));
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

    write("v3m.htm", OLDER);
    proceed();
    r = ProgramRun.report(out);
    assertTrue(r, r.equals("status 599\ndownload false\n"));
  }

  // Download button after a check: HEAD then GET of the package, saved as lib/MM3-WebAssistantUpdate.jar
  @Test
  public void downloadSavesThePackageInLib() throws Exception {
    start("main check download");
    String r = ProgramRun.report(out);
    assertTrue(r, r.endsWith("download true\ndownloaded 586\n"));
    assertArrayEquals(pkg, Files.readAllBytes(new File(dir, "lib/MM3-WebAssistantUpdate.jar").toPath()));
  }

  // isAutoUpdate: UpdateThread starts with the main window; after its wait it asks v3.txt (with the
  // check count), then v3m.htm, opens the options at the update page, which checks and warns; the
  // marker records the check
  @Test
  public void automaticCheckOpensTheUpdatePageAndRecordsTheCheck() throws Exception {
    write("v3.txt", NEWER);
    start("main auto", "isAutoUpdate=yes");
    String r = ProgramRun.report(out);
    assertTrue(r, r.startsWith("main auto true\nselected UpdatePanel\nwarning 596\n"));
    assertTrue(r, r.contains("2099/1") && r.endsWith("download true\n"));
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
