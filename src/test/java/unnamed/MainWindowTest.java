/*
 * Tests the program's main window by starting it once in this JVM with a temporary install and
 * data folder, clicking through the wizard, and then driving its Swing controls. The tests share
 * the static window `w`, the proxy port and `AppConfig.INSTANCE`, so each test that flips a toggle
 * or switches the current set sets it back for the tests after it. Controls are clicked on the
 * event thread through `edt`, private fields are read by reflection through `field`, and the
 * proxy's effect is checked over HTTP through `config` or a real proxied request. The nested
 * `Exit` and `Tray` classes run in child JVMs because the program ends them with System.exit.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.freePort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Main-window jobs, run as a user runs them: the program starts with mm3.WebAssistant,
 * the wizard is clicked through, and the main window it opens is driven; the proxy is asked over
 * its own port.
 */
public class MainWindowTest {
  /**
   * Temporary folder shared by all tests: it holds browser.sh, the browser.txt it writes, and the
   * inst and data folders the program is started on.
   */
  static File dir;
  /**
   * The proxy's plain port; the program listens on it and the tests use it both for its /config
   * page and as an HTTP proxy.
   */
  static int port;
  /**
   * The one main window opened in startProgram; `field` reads its private members.
   */
  static MainWindow2 w;

  @BeforeClass
  public static void startProgram() throws Exception {
    dir = Files.createTempDirectory("mw").toFile();
    File browser = new File(dir, "browser.sh");
    // The browser script appends each call's arguments as one line to browser.txt, so the help
    // test can read back the URL the program asked to open.
    Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$@\" >> " + dir + "/browser.txt\n");
    browser.setExecutable(true);
    port = freePort();
    // The extra keys go to the program as name=value arguments; the filter-toggle test relies on
    // advertisingFilter and sessionFilter being named here.
    w = start(dir, port, "isDisplayProtocol=yes", "isLogPrefetch=yes", "isDisplayStatistic=yes",
        "isClientServerFrame=yes", "advertisingFilter=default", "sessionFilter=default",
        "browserProgram=" + browser);
  }

  /** Starts the program in this JVM and goes through the wizard to the main window. */
  static MainWindow2 start(File dir, int port, String... options) throws Exception {
    // launch returns while the program is still starting; throughWizard does the waiting.
    launch(dir, port, options);
    return throughWizard();
  }

  /** Starts the program in this JVM. */
  static void launch(File dir, int port, String... options) throws Exception {
    // The plain port is the one the tests know; the SSL port only needs to be free.
    List<String> args = new ArrayList<>(List.of("path=" + dir + "/inst", "workdir=" + dir + "/data",
        "portPlain=" + port, "portSSL=" + freePort()));
    args.addAll(List.of(options));
    // Both folders exist before main runs on them.
    new File(dir, "inst").mkdirs();
    new File(dir, "data").mkdirs();
    // main runs on its own thread so the test thread stays free to poll for windows and click
    // them.
    new Thread(() -> mm3.WebAssistant.main(args.toArray(new String[0]))).start();
  }

  /** Clicks through the wizard to the main window. */
  static MainWindow2 throughWizard() throws Exception {
    // Buttons are found by their message text, so click waits until Messages has a locale.
    click(559); // the wizard's action button
    click(441); // its confirmation
    // Waits up to 10 s for AppHolder.app to be set and its frame to be on screen.
    waitFor(() -> AppHolder.app != null && AppHolder.app.frame.isShowing());
    MainWindow2 app = AppHolder.app;
    // invokeAndWait with an empty task returns only after the events queued before it, such as the
    // frame's layout, have run.
    edt(() -> { }); // the layout is built
    return app;
  }

  /**
   * Waits for a showing button with the message's text, then queues its click on the event thread
   * without waiting; callers wait on the click's effect. The one-element array carries the match
   * out of the lambda.
   */
  static void click(int id) throws Exception {
    AbstractButton[] found = new AbstractButton[1];
    waitFor(() -> Messages.locale != null && (found[0] = find(Messages.getString(id))) != null);
    SwingUtilities.invokeLater(found[0]::doClick);
  }

  /**
   * Searches only showing windows, in Window.getWindows order, and returns the first match
   * depth-first, or null.
   */
  static AbstractButton find(String text) {
    for (Window window : Window.getWindows()) {
      AbstractButton b = window.isShowing() ? find(window, text) : null;
      if (b != null) {
        return b;
      }
    }
    return null;
  }

  /**
   * A button is checked before its own children; the text must match exactly.
   */
  static AbstractButton find(Container c, String text) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && k.isShowing() && text.equals(((AbstractButton) k).getText())) {
        return (AbstractButton) k;
      }
      AbstractButton b = k instanceof Container ? find((Container) k, text) : null;
      if (b != null) {
        return b;
      }
    }
    return null;
  }

  /**
   * Polls up to 200 times with 50 ms sleeps, about 10 s, then checks once more so a condition that
   * turns true at the last moment still passes.
   */
  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue("condition not reached in 10 s", condition.getAsBoolean());
  }

  /**
   * Runs r on the event thread and waits; exceptions from r come back wrapped, which is why
   * callers rethrow checked ones as RuntimeException.
   */
  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Reads a private field of MainWindow2 from `w`; T is unchecked, so a wrong type fails at the
   * caller's cast.
   */
  static <T> T field(String name) throws Exception {
    Field f = MainWindow2.class.getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(w);
  }

  /** A page of the proxy's own server, asked directly on its port. */
  static String config(String query) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/config" + query).openConnection();
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void surfModeBoxSwitchesCurrentSetAndTheProxyFollows() throws Exception {
    WebAssistantSettings set = AppConfig.INSTANCE.currentSite;
    assertTrue(set.autoProxy);
    // The proxy's form shows the set's surf mode as the checked isOnline radio button.
    assertTrue(config("").contains("name='isOnline' value='yes' checked='checked'"));

    // Clicked through edt so the listener has finished before the asserts run.
    edt(() -> w.autoStartBox.doClick());
    assertFalse(set.autoProxy);
    assertFalse(w.primaryTimeBox.isEnabled());
    assertTrue(config("").contains("name='isOnline' value='no' checked='checked'"));
    // saved with the set
    String saved = Files.readString(new File(dir, "data/config/surfSet/" + set.name + ".surfSet").toPath(),
        StandardCharsets.ISO_8859_1);
    assertTrue(saved, saved.contains("isOnline=no"));

    // The second click restores autoProxy for the tests that follow.
    edt(() -> w.autoStartBox.doClick());
    assertTrue(set.autoProxy);
    assertTrue(w.secondaryTimeBox.isEnabled());
    assertTrue(config("").contains("name='isOnline' value='yes' checked='checked'"));
  }

  @Test
  public void intervalBoxesSetTheTwoReloadTimes() throws Exception {
    WebAssistantSettings set = AppConfig.INSTANCE.currentSite;
    // Index 4 gives 300000 ms (5 × 60 000) and index 10 gives 86400000 ms (24 × 3 600 000).
    edt(() -> w.primaryTimeBox.setSelectedIndex(4)); // 5 min
    edt(() -> w.secondaryTimeBox.setSelectedIndex(10)); // 1 day
    assertEquals(300000L, set.sizeLimit);
    assertEquals(86400000L, set.sizeBase);
    // Index 2 is a separator, so sizeLimit keeps its 300000.
    edt(() -> w.primaryTimeBox.setSelectedIndex(2)); // a separator chooses nothing
    assertEquals(300000L, set.sizeLimit);
    String page = config("");
    // For these indices the box entry maps one lower into reloadTimeLabels: box 4 to label 3, box
    // 10 to label 9.
    assertTrue(page.contains("<option value='" + FormWriter.reloadTimeLabels[3] + "' selected"));
    assertTrue(page.contains("<option value='" + FormWriter.reloadTimeLabels[9] + "' selected"));
  }

  @Test
  public void twelveHoursInTheIntervalBoxIsTheTwelveHourReloadTime() throws Exception {
    WebAssistantSettings set = AppConfig.INSTANCE.currentSite;
    // 12 × 3 600 000 = 43200000 ms, shown on the proxy page as label 8.
    edt(() -> w.primaryTimeBox.setSelectedIndex(9)); // 12 h
    assertEquals(43200000L, set.sizeLimit);
    assertTrue(config("").contains("<option value='" + FormWriter.reloadTimeLabels[8] + "' selected"));
  }

  @Test
  public void surfSetBoxSelectsTheCurrentSet() throws Exception {
    WebAssistantSettings first = AppConfig.INSTANCE.currentSite;
    // addSet with null adds a set named work; selecting it in the box makes it the current set.
    WebAssistantSettings work = AppConfig.INSTANCE.sites.addSet(null, "work");
    edt(() -> w.presetBox.setSelectedItem(work));
    assertSame(work, AppConfig.INSTANCE.currentSite);
    assertSame(work, w.currentPreset);
    edt(() -> w.autoStartBox.doClick()); // the box now switches the chosen set
    assertFalse(work.autoProxy);
    assertTrue(first.autoProxy);
    // Undoes the click on work and selects the first set again, since later tests read
    // currentSite.
    edt(() -> w.autoStartBox.doClick());
    edt(() -> w.presetBox.setSelectedItem(first));
    assertSame(first, AppConfig.INSTANCE.currentSite);
  }

  @Test
  public void buttonsOpenOptionsSurfSetEditorAndMirror() throws Exception {
    // invokeLater rather than edt lets the test thread go on polling with waitFor whether or not
    // the click returns at once.
    SwingUtilities.invokeLater(((AbstractButton) field("startButton"))::doClick);
    waitFor(() -> w.selectionDialog != null && w.selectionDialog.isShowing());
    SwingUtilities.invokeLater(((AbstractButton) field("stopButton"))::doClick);
    waitFor(() -> w.overlayWindow != null);
    // The stop action stays disabled while its overlay window is open.
    assertFalse(w.stopAction.isEnabled());
    SwingUtilities.invokeLater(((AbstractButton) field("updateButton"))::doClick);
    // waitFor's supplier cannot throw checked exceptions, so the reflection call is wrapped.
    waitFor(() -> {
      try {
        return field("operationTask") instanceof MirrorConfigPanel;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertFalse(w.updateAction.isEnabled());
  }

  @Test
  public void logPanesShowTheTrafficTogglesHideThemClearEmptiesThem() throws Exception {
    // Port 0 gives a free local port; the thread serves exactly one request as the origin.
    try (ServerSocket origin = new ServerSocket(0)) {
      Thread server = new Thread(() -> {
        try (Socket s = origin.accept()) {
          s.setSoTimeout(5000);
          InputStream in = s.getInputStream();
          byte[] buf = new byte[4096];
          StringBuilder head = new StringBuilder();
          // Reads until the blank line ending the request head, or until the connection ends.
          while (head.indexOf("\r\n\r\n") < 0) {
            int n = in.read(buf);
            if (n < 0) {
              break;
            }
            head.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
          }
          OutputStream out = s.getOutputStream();
          // Content-Length 14 is the 13 characters of "<p>origin</p>" plus the newline.
          out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: 14\r\n\r\n<p>origin</p>\n".getBytes());
          out.flush();
        } catch (Exception ignore) {
        }
      });
      server.start();
      String url = "http://127.0.0.1:" + origin.getLocalPort() + "/page.html";
      // The HTTP proxy type sends the absolute URL to the program's port, so the request passes
      // through the proxy.
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
          new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
      c.setReadTimeout(10000);
      try (InputStream in = c.getInputStream()) {
        assertEquals("<p>origin</p>\n", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
      }
      // join waits at most 5 s for the server thread.
      server.join(5000);
    }
    waitFor(() -> w.pagesArea.getText().contains("/page.html"));
    // a failed request goes to the red pane
    int closed = freePort();
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + closed + "/gone.html").openConnection(
        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
    c.setReadTimeout(10000);
    assertTrue(c.getResponseCode() >= 400);
    waitFor(() -> w.bodyArea.getText().contains(closed + "/gone.html"));

    // the headers toggle hides its pane and shows it again
    Component headers = field("headersScroll");
    assertTrue(headers.isShowing());
    // The toggle also clears AppConfig.INSTANCE.showHeaders; the pages pane must stay visible.
    edt(() -> { try { ((AbstractButton) field("showHeaders")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
    assertFalse(AppConfig.INSTANCE.showHeaders);
    assertFalse(headers.isShowing());
    assertTrue(((Component) field("pagesScroll")).isShowing());
    // The second click shows the headers pane again for the tests that follow.
    edt(() -> { try { ((AbstractButton) field("showHeaders")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
    assertTrue(headers.isShowing());

    // The button in the saveButton field empties all three log areas.
    edt(() -> { try { ((AbstractButton) field("saveButton")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
    assertEquals("", w.pagesArea.getText());
    assertEquals("", w.headersArea.getText());
    assertEquals("", w.bodyArea.getText());
  }

  @Test
  public void statisticsPanelAndProtocolWindowFollowTheirOptions() throws Exception {
    assertTrue(((Component) field("trayIcon")).isShowing());
    assertTrue(w.browserFrame.isShowing());
  }

  @Test
  public void filterTogglesSwitchTheSetsAdvertisingAndSessionFilters() throws Exception {
    WebAssistantSettings set = AppConfig.INSTANCE.currentSite;
    // the set's two filters are named on the command line
    AbstractButton advertising = field("mainLogToggle");
    AbstractButton session = field("rawLogToggle");
    waitFor(() -> advertising.isEnabled() && session.isEnabled());
    // The starting values are recorded so the test holds for either state; each toggle is clicked
    // twice, which restores them.
    boolean ads = set.useRuleNames;
    boolean sessions = set.useRuleList;
    edt(advertising::doClick);
    assertEquals(!ads, set.useRuleNames);
    assertEquals(sessions, set.useRuleList);
    edt(session::doClick);
    assertEquals(!sessions, set.useRuleList);
    edt(advertising::doClick);
    edt(session::doClick);
    assertEquals(ads, set.useRuleNames);
  }

  @Test
  public void clearResetsPrefetchQueueAndCountersPendingToggleAppliesFolders() throws Exception {
    // Counters are set non-zero first so the clear button's reset can be seen.
    TransferMode.INSTANCE.activeCount = 3;
    AppConfig.INSTANCE.tracker.totalBytes = 99;
    edt(() -> { try { ((AbstractButton) field("clearButton")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
    assertEquals(0, TransferMode.INSTANCE.activeCount);
    assertEquals(0, AppConfig.INSTANCE.tracker.totalBytes);

    WebAssistantSettings set = AppConfig.INSTANCE.currentSite;
    File[] old = set.directories;
    // handle(set) with pending folders shows the toggle button and locks the set box until the
    // folders are applied.
    File[] pending = { new File(dir, "data/Other/") };
    set.pendingDirectories = pending;
    edt(() -> w.handle(set));
    assertTrue(w.toggleButton.isShowing());
    assertFalse(w.presetBox.isEnabled());
    // The toggle moves pendingDirectories into directories and sets pending to null.
    edt(w.toggleButton::doClick);
    assertArrayEquals(pending, set.directories);
    assertNull(set.pendingDirectories);
    assertFalse(w.toggleButton.isShowing());
    assertTrue(w.presetBox.isEnabled());
    // The set's folders are put back for the tests that follow.
    set.directories = old;
  }

  @Test
  public void helpKeyOpensTheDocumentationOfTheControlUnderTheMouse() throws Exception {
    File opened = new File(dir, "browser.txt");
    // updateStatus makes presetBox the control the help key refers to.
    edt(() -> w.updateStatus(w.presetBox));
    JComponent root = (JComponent) w.frame.getContentPane();
    // Calls the action bound to F1 in the window-wide input map directly, so no key event or focus
    // is needed.
    edt(() -> root.getActionMap().get(root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .get(javax.swing.KeyStroke.getKeyStroke("F1"))).actionPerformed(new ActionEvent(root, 0, "help")));
    // The browser script has run once browser.txt is non-empty.
    waitFor(() -> opened.length() > 0);
    String url = Files.readString(opened.toPath()).trim();
    assertEquals(AppConfig.INSTANCE.localDocumentationUrl(ColumnNames.surfSetHelp, null), url);
  }

  /** Runs the program in its own process (it ends with System.exit) and closes its main window. */
  public static final class Exit {
    /**
     * Arguments are the folder, the port and, on the first run, a third word; that run adds and
     * saves a work set copied from the current one, selects it, moves the frame to 123,77 and
     * closes the window. The sleep and exit(1) run only if the program has not ended itself within
     * 5 s. A run without the third word prints the restored place and set name.
     */
    public static void main(String[] a) throws Exception {
      MainWindow2 app = start(new File(a[0]), Integer.parseInt(a[1]));
      if (a.length > 2) {
        AppConfig config = AppConfig.INSTANCE;
        WebAssistantSettings work = config.sites.addSet(config.currentSite, "work");
        new SurfSetConfig().save(work);
        edt(() -> app.presetBox.setSelectedItem(work));
        edt(() -> app.frame.setLocation(123, 77));
        edt(() -> app.frame.dispatchEvent(new WindowEvent(app.frame, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(5000);
        System.exit(1);
      }
      System.out.println("restored " + app.frame.getX() + "," + app.frame.getY() + " " + AppConfig.INSTANCE.currentSite.name);
      System.exit(0);
    }
  }

  /**
   * Starts Exit in a child JVM with this JVM's java and class path, sends its output and errors to
   * `out`, waits up to 40 s and returns "exitcode output".
   */
  static String run(File out, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), Exit.class.getName()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    assertTrue(p.waitFor(40, TimeUnit.SECONDS));
    return p.exitValue() + " " + Files.readString(out.toPath(), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void closingSavesPlacementAndSurfSetAndTheNextStartRestoresThem() throws Exception {
    File home = Files.createTempDirectory("mwexit").toFile();
    String p = Integer.toString(freePort());
    // The first run saves the placement and the work set on close; its exit code is checked
    // against 130, not the fallback 1.
    String first = run(new File(home, "out1.txt"), home.getPath(), p, "close");
    assertTrue(first, first.startsWith("130 "));
    // Carriage returns are removed so the section check holds with either line ending.
    String gui = Files.readString(new File(home, "data/config/MM3-WebAssistant.gui").toPath()).replace("\r", "");
    assertTrue(gui, gui.contains("[mainMenu\nx=123\ny=77\n]"));
    String meta = Files.readString(new File(home, "data/config/surfSet/surfSet.meta").toPath());
    assertTrue(meta, meta.contains("name=work"));

    // The second run starts on the same folder and must restore both.
    String second = run(new File(home, "out2.txt"), home.getPath(), p);
    assertTrue(second, second.startsWith("0 ") && second.contains("restored 123,77 work"));
  }

  /** The program in its own process on the Windows branch, driven through its tray menu. */
  public static final class Tray {
    /**
     * Finds a menu item by its message label; a missing one fails with the message id.
     */
    static java.awt.MenuItem item(java.awt.PopupMenu menu, int id) {
      for (int i = 0; i < menu.getItemCount(); i++) {
        if (Messages.getString(id).equals(menu.getItem(i).getLabel())) {
          return menu.getItem(i);
        }
      }
      throw new AssertionError(id);
    }

    public static void main(String[] a) throws Exception {
      // the JDK's own platform parts are loaded first, as Linux; then the platform is Windows
      new javax.swing.JFrame().pack();
      new ServerSocket(0).close();
      // os.name is set before start, so the program's own platform check sees Windows.
      System.setProperty("os.name", "Windows 10");
      MainWindow2 app = start(new File(a[0]), Integer.parseInt(a[1]));
      java.awt.TrayIcon[] icons = java.awt.SystemTray.getSystemTray().getTrayIcons();
      // The parent test checks this line for exactly one tray icon.
      System.out.println("icons=" + icons.length);
      java.awt.PopupMenu menu = icons[0].getPopupMenu();
      java.awt.CheckboxMenuItem offline = (java.awt.CheckboxMenuItem) item(menu, 672);
      // The item's listeners are called directly with a SELECTED event instead of clicking the
      // native menu.
      for (java.awt.event.ItemListener l : offline.getItemListeners()) {
        l.itemStateChanged(new java.awt.event.ItemEvent(offline,
            java.awt.event.ItemEvent.ITEM_STATE_CHANGED, offline, java.awt.event.ItemEvent.SELECTED));
      }
      waitFor(() -> !AppConfig.INSTANCE.currentSite.autoProxy);
      // Lets queued event-thread work finish, then reads the menu again so the item's new state is
      // seen.
      edt(() -> { });
      menu = icons[0].getPopupMenu();
      System.out.println("offline=" + ((java.awt.CheckboxMenuItem) item(menu, 672)).getState()
          + " box=" + app.autoStartBox.isSelected());
      // Exit's listeners should end the process; the sleep and exit(1) are reached only if they do
      // not within 5 s.
      java.awt.MenuItem exit = item(menu, 971);
      for (java.awt.event.ActionListener l : exit.getActionListeners()) {
        l.actionPerformed(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, ""));
      }
      Thread.sleep(5000);
      System.exit(1);
    }
  }

  @Test
  public void windowsTrayMenuSwitchesTheSurfModeAndExits() throws Exception {
    Process tray;
    try {
      // trayer provides a system tray; if it cannot be started the test is skipped.
      tray = new ProcessBuilder("trayer").redirectErrorStream(true).redirectOutput(File.createTempFile("tray", ".txt")).start();
    } catch (java.io.IOException noTray) {
      org.junit.Assume.assumeTrue("no system tray (trayer) on this machine", false);
      // assumeTrue(false) always throws; the return only lets the compiler see `tray` as assigned
      // below.
      return;
    }
    try {
      // Waits up to 10 s for a system tray to become available.
      waitFor(java.awt.SystemTray::isSupported);
      File home = Files.createTempDirectory("mwtray").toFile();
      List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-cp", System.getProperty("java.class.path"), Tray.class.getName(), home.getPath(), Integer.toString(freePort())));
      File out = new File(home, "out.txt");
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
      assertTrue(p.waitFor(40, TimeUnit.SECONDS));
      String text = Files.readString(out.toPath(), StandardCharsets.ISO_8859_1);
      // The output is the failure message, so the child's log shows when its exit code is not 130.
      assertEquals(text, 130, p.exitValue());
      assertTrue(text, text.contains("icons=1") && text.contains("offline=true box=false"));
      assertTrue(new File(home, "data/config/MM3-WebAssistant.gui").isFile());
    } finally {
      // trayer is stopped even when an assertion fails.
      tray.destroy();
    }
  }
}
