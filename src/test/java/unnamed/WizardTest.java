package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.find;
import static unnamed.ProgramRun.freePort;
import static unnamed.ProgramRun.get;
import static unnamed.ProgramRun.read;
import static unnamed.ProgramRun.report;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * Setup wizard jobs, run as the user runs them: mm3.WebAssistant in its own process on an empty
 * folder with its own ports, its windows driven by {@link Driver} inside that process.
 */
public class WizardTest {
  private Process process;
  private BufferedReader out;
  private final List<File> dirs = new ArrayList<>();

  @After
  public void stop() throws Exception {
    ProgramRun.stop(process, dirs);
  }

  private File tempDir() throws Exception {
    return ProgramRun.tempDir("wiz", dirs);
  }

  /** Starts the program under the driver; script steps, "--", then the program's arguments. */
  private void start(File dir, String script, String... args) throws Exception {
    process = ProgramRun.start(Driver.class, dir, script, args);
    out = ProgramRun.output(process);
  }

  /** A browser stand-in that appends each URL it is asked to open to the given log. */
  static File browser(File dir, File log) throws Exception {
    File sh = new File(dir, "browser.sh");
    Files.writeString(sh.toPath(), "#!/bin/sh\necho \"$1\" >> '" + log + "'\n");
    sh.setExecutable(true);
    return sh;
  }

  // First start without a licence file, crypto notice (screen 2) -> proxy -> main window
  @Test
  public void firstStartStartsTheProxyAndHandsOverToTheMainWindow() throws Exception {
    File dir = tempDir();
    int port = freePort();
    start(dir, "page:ActionCheckPage status:455 press:453 act answer:441 main",
        "portPlain=" + port, "portSSL=" + freePort());
    assertEquals("page ActionCheckPage\nstatus 455\nmain\n", report(out));
    assertTrue(get(port).startsWith("HTTP/1."));
    // the ticked box remembers the notice
    assertTrue(read(new File(dir, "config/MM3-WebAssistant.ini")).contains("cryptoInfo=2"));
    // a first start leaves no licence file behind (screen 17 is not on this path)
    assertFalse(new File(dir, "config/license/MM3-WebAssistant.license").exists());
  }

  // Port taken -> mode page (none) -> start error page -> change -> host/port page -> retry;
  // then the HTTPS listener's port taken too (surf set with isHttps) -> its error page, which names
  // that port -> later
  @Test
  public void portTakenLeadsThroughTheErrorScreensToTheNewPort() throws Exception {
    File dir = tempDir();
    int other = freePort();
    java.net.InetAddress lo = java.net.InetAddress.getByName("127.0.0.1");
    try (ServerSocket taken = new ServerSocket(0, 5, lo); ServerSocket ssl = new ServerSocket(0, 5, lo)) {
      start(dir, "page:ActionCheckPage act answer:441 page:ModeSelectionPage press:471 act"
          + " page:ModeChoicePanel act page:SummaryPanel act page:HostPortPanel field:1=" + other
          + " act page:ChoicePanel press:480=" + ssl.getLocalPort() + " press:478 act main",
          "portPlain=" + taken.getLocalPort(),
          "portSSL=" + ssl.getLocalPort(), "isHttps=yes");
      assertEquals("page ActionCheckPage\npage ModeSelectionPage\npage ModeChoicePanel\n"
          + "page SummaryPanel\npage HostPortPanel\npage ChoicePanel\nmain\n", report(out));
    }
    assertTrue(get(other).startsWith("HTTP/1."));
    assertTrue(read(new File(dir, "config/MM3-WebAssistant.option")).contains("portPlain=" + other));
  }

  // The licence state picks the first screen; a saved licence or a forged key validates nothing
  @Test
  public void licenceFlagsPickTheFirstScreenAndNothingValidates() throws Exception {
    File dir = tempDir();
    AppConfig.INSTANCE.rootDir = dir;
    LicenseManager.loadLicense();
    assertTrue("no file: evaluation text without language", LicenseManager.hasFlag(1));
    assertTrue(LicenseManager.saveLicenseFile());
    File lic = new File(dir, "config/license/MM3-WebAssistant.license");
    assertTrue(read(lic).contains("license=MM3-WebAssistant Professional (Evaluation)"));
    LicenseManager.loadLicense();
    assertFalse(LicenseManager.hasFlag(1));
    assertFalse(LicenseManager.hasFlag(4));

    AppConfig.INSTANCE.rootDir = tempDir();
    File forged = new File(AppConfig.INSTANCE.rootDir, "config/license/MM3-WebAssistant.license");
    forged.getParentFile().mkdirs();
    Files.writeString(forged.toPath(), read(lic) + "email=a@b.example\r\nregisterDate=2026.12.01\r\n"
        + "updateDate=2099.01.01\r\nkey=ABCDEFGHIJKLMNOPQRSTUVWXYZ012345\r\n");
    LicenseManager.loadLicense();
    assertTrue(LicenseManager.hasFlag(2));
    assertFalse(LicenseManager.hasFlag(4));
    assertFalse(LicenseManager.isFullyLicensed());

    // with the saved (unvalidated) licence the choice screen comes first; "registered" opens the
    // shop page and goes on to the proxy and the main window; back from the profile page returns
    File log = new File(dir, "browser.log");
    int port = freePort();
    start(dir, "page:LicenseChoicePanel status:543 press:542 act page:ProfilePanel back"
        + " page:LicenseChoicePanel press:540 act main", "portPlain=" + port, "portSSL=" + freePort(),
        "browserProgram=" + browser(dir, log));
    assertEquals("page LicenseChoicePanel\nstatus 543\npage ProfilePanel\npage LicenseChoicePanel\nmain\n",
        report(out));
    assertTrue(get(port).startsWith("HTTP/1."));
    assertTrue(read(log).contains("shop.html"));
  }

  // The wizard again from the options tree; the upstream proxy page
  // saves to the surf set; the options page's button comes back when the wizard ends
  @Test
  public void rerunFromOptionsSavesTheUpstreamProxyAndGivesTheButtonBack() throws Exception {
    File dir = tempDir();
    start(dir, "page:ActionCheckPage act answer:441 main options launch page:FolderChooserPanel act"
        + " page:ProxySettingsPanel field:0=127.0.0.1 field:1=3128 act page:InfoPanel act"
        + " page:HttpProxyPage act answer:441 page:HttpsProxyPage act answer:441 page:NoticePanel2 act"
        + " answer:441 page:ReminderPanel act answer:441 page:NoticePanel act page:ConfirmPanel act"
        + " answer:441 page:EditionPanel act launched", "portPlain=" + freePort(), "portSSL=" + freePort());
    assertEquals("page ActionCheckPage\nmain\npage FolderChooserPanel\npage ProxySettingsPanel\n"
        + "page InfoPanel\npage HttpProxyPage\npage HttpsProxyPage\npage NoticePanel2\n"
        + "page ReminderPanel\npage NoticePanel\npage ConfirmPanel\npage EditionPanel\nlaunched\n", report(out));
    File[] sets = new File(dir, "config/surfSet").listFiles((d, n) -> n.endsWith(".surfSet"));
    assertEquals(1, sets.length);
    String set = read(sets[0]);
    assertTrue(set.contains("isProxyHttp=yes") && set.contains("proxyHttpHost=127.0.0.1")
        && set.contains("proxyHttpPort=3128"));
  }

  // A batch key on the command line preselects its mode on screen 22, which starts the worker
  // (here the indexer window) instead of the main window
  @Test
  public void batchKeyStartsItsWorkerInsteadOfTheMainWindow() throws Exception {
    File dir = tempDir();
    start(dir, "page:ActionCheckPage act answer:441 window:IndexerFrame", "indexer",
        "portPlain=" + freePort(), "portSSL=" + freePort());
    assertEquals("page ActionCheckPage\nwindow IndexerFrame main false\n", report(out));
  }

  // Help by status-bar click and F1; closing asks (stay), Esc asks (leave) and exits with 130
  @Test
  public void helpOpensTheDocumentationAndCancelAsksThenExits130() throws Exception {
    File dir = tempDir();
    File log = new File(dir, "browser.log");
    start(dir, "page:ActionCheckPage statusclick key:F1 lines:2 close answer:562 page:ActionCheckPage"
        + " key:ESCAPE answer:563", "portPlain=" + freePort(), "portSSL=" + freePort(),
        "browserProgram=" + browser(dir, log));
    assertEquals("page ActionCheckPage\nlines 2\npage ActionCheckPage\n", report(out));
    assertTrue(process.waitFor(30, TimeUnit.SECONDS));
    assertEquals(130, process.exitValue());
    assertTrue(read(log).contains("ProtocolHttps"));
  }

  /**
   * Runs in the program's process: starts mm3.WebAssistant and works through the script, printing
   * "@@ " lines. Steps: page:Class (wait for that wizard page), status:id (the status bar shows
   * text id), press:id (click the showing button/box with text id), act (action button), back
   * (Next/back button), answer:id (the option dialog's button with text id), field:n=text (n-th
   * text field of the page), statusclick, key:NAME (key on the wizard window), close (close the
   * wizard window), lines:n (browser.log has n lines), main (main window shown, wizard gone),
   * window:Class (a window of that class shown, wizard gone),
   * options (options dialog), launch (its wizard button), launched (that button enabled again).
   */
  public static class Driver {
    static File dir;

    static void say(String s) {
      System.out.println("@@ " + s);
      System.out.flush();
    }

    static <T> T findAll(Class<T> k, String text) {
      for (Window w : Window.getWindows()) {
        T t = w.isShowing() ? find(w, k, text) : null;
        if (t != null) {
          return t;
        }
      }
      return null;
    }

    static AbstractStepPanel page() {
      return findAll(AbstractStepPanel.class, null);
    }

    static JDialog dialog() {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JOptionPane.class, null) != null) {
          return (JDialog) w;
        }
      }
      return null;
    }

    interface Check {
      boolean ok() throws Exception;
    }

    static void await(String step, Check c) throws Exception {
      for (int i = 0; i < 300; i++) {
        final boolean[] r = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
          try {
            r[0] = c.ok();
          } catch (Exception x) {
            r[0] = false;
          }
        });
        if (r[0]) {
          return;
        }
        Thread.sleep(100);
      }
      AbstractStepPanel p = page();
      say("timeout " + step + (p == null ? "" : " on " + p.getClass().getSimpleName()));
      say("ready");
      Thread.sleep(Long.MAX_VALUE);
    }

    static void later(Runnable r) {
      SwingUtilities.invokeLater(r);
    }

    static void post(Component c, AWTEvent e) {
      later(() -> c.dispatchEvent(e));
    }

    /** Text id, or "id=value": text id formatted with the value. */
    static String text(String id) {
      String[] f = id.split("=", 2);
      return f.length > 1 ? Messages.format(Integer.parseInt(f[0]), f[1]) : Messages.getString(Integer.parseInt(id));
    }

    public static void main(String[] a) throws Exception {
      int sep = Arrays.asList(a).indexOf("--");
      String[] args = Arrays.copyOfRange(a, sep + 1, a.length);
      for (String s : args) {
        if (s.startsWith("path=")) {
          dir = new File(s.substring(5));
        }
      }
      new Thread(() -> mm3.WebAssistant.main(args)).start();
      for (String step : Arrays.copyOf(a, sep)) {
        String cmd = step.replaceAll(":.*", "");
        String arg = step.substring(cmd.length() + (step.contains(":") ? 1 : 0));
        switch (cmd) {
        case "page":
          await(step, () -> page() != null && page().getClass().getSimpleName().equals(arg) && dialog() == null);
          // a page shown from a worker thread runs its execute() just after it becomes visible
          Thread.sleep(150);
          say(step.replace(':', ' '));
          break;
        case "status":
          await(step, () -> text(arg).equals(find(page().context.window, javax.swing.JLabel.class, null).getText()));
          say(step.replace(':', ' '));
          break;
        case "press":
          await(step, () -> findAll(AbstractButton.class, text(arg)) != null);
          later(findAll(AbstractButton.class, text(arg))::doClick);
          break;
        case "act":
          later(page().context.actionButton::doClick);
          break;
        case "back":
          later(find(page().context.window, AbstractButton.class, text("561"))::doClick);
          break;
        case "answer":
          await(step, () -> dialog() != null && find(dialog(), AbstractButton.class, text(arg)) != null);
          later(find(dialog(), AbstractButton.class, text(arg))::doClick);
          break;
        case "field": {
          String[] f = arg.split("=", 2);
          List<JTextField> fields = new ArrayList<>();
          for (Component c : page().getComponents()) {
            if (c instanceof JTextField) {
              fields.add((JTextField) c);
            }
          }
          SwingUtilities.invokeAndWait(() -> fields.get(Integer.parseInt(f[0])).setText(f[1]));
          break;
        }
        case "statusclick": {
          Component bar = find(page().context.window, WatermarkPanel2.class, null);
          post(bar, new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
          break;
        }
        case "key": {
          Component root = ((javax.swing.RootPaneContainer) page().context.window).getRootPane();
          int code = KeyEvent.class.getField("VK_" + arg).getInt(null);
          post(root, new KeyEvent(root, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
          break;
        }
        case "close":
          post(page().context.window, new WindowEvent(page().context.window, WindowEvent.WINDOW_CLOSING));
          break;
        case "lines":
          await(step, () -> read(new File(dir, "browser.log")).split("\n").length >= Integer.parseInt(arg));
          say(step.replace(':', ' '));
          break;
        case "main":
          await(step, () -> AppHolder.app != null && AppHolder.app.frame.isShowing() && page() == null);
          say(step);
          break;
        case "options":
          later(() -> AppHolder.app.selectFromDialog(0));
          await(step, () -> findAll(JTree.class, null) != null);
          break;
        case "launch": {
          JTree tree = findAll(JTree.class, null);
          TreeNode root = (TreeNode) tree.getModel().getRoot();
          for (TreeNode group : java.util.Collections.list((java.util.Enumeration<TreeNode>) root.children())) {
            for (TreeNode leaf : java.util.Collections.list((java.util.Enumeration<TreeNode>) group.children())) {
              if (leaf instanceof LaunchPanel) {
                SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(new Object[] { root, group, leaf })));
                later(((LaunchPanel) leaf).launchButton::doClick);
              }
            }
          }
          break;
        }
        case "window":
          await(step, () -> page() == null
              && Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w.getClass().getSimpleName().equals(arg)));
          say(step.replace(':', ' ') + " main " + (AppHolder.app != null));
          break;
        case "launched":
          await(step, () -> page() == null && findAll(AbstractButton.class, text("667")) != null
              && findAll(AbstractButton.class, text("667")).isEnabled());
          say(step);
          break;
        }
      }
      say("ready");
      Thread.sleep(Long.MAX_VALUE);
    }
  }
}
