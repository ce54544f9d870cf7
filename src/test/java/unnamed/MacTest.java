/*
 * Drives the program's macOS branch inside the test JVM: os.name is set to "Mac OS X", the program
 * is launched and taken through its wizard, and the test does the native side's part by calling
 * the application delegate's methods through reflection and invoking menu items' action methods on
 * their targets. The Application and NSApplication objects keep what the program registered, such
 * as menu flags, listeners and the delegate, and the tests read these back. Quitting is checked in
 * separate JVMs started through the Quit class, whose exit codes and written files show which exit
 * path ran. The main window w is shared with MainWindowTest, whose statically imported helpers and
 * port field are used here.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MainWindowTest.*;
import static unnamed.ProgramRun.freePort;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.UIManager;

import mm3.webassistant.gui.TrayMenuMac;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mac jobs on the stand-ins: the program starts with os.name "Mac OS X", and the test plays
 * Cocoa's part, calling the delegate's methods by name and the menu items' selectors on their
 * targets.
 */
public class MacTest {
  static File dir;
  static MainWindow2 w;
  /**
   * Taken before the wizard finishes, so a test can check that the About and Preferences items
   * appear only once the main window exists.
   */
  static boolean aboutBeforeWindow, preferencesBeforeWindow;

  /** Takes the platform as macOS; the JDK's own platform parts are loaded first, as Linux. */
  static void asMac() throws Exception {
    new JFrame().pack();
    new java.net.ServerSocket(0).close();
    // Must come last: code that reads os.name after this sees macOS.
    System.setProperty("os.name", "Mac OS X");
  }

  @BeforeClass
  public static void startOnMac() throws Exception {
    asMac();
    dir = Files.createTempDirectory("mac").toFile();
    // This assigns MainWindowTest's port, brought in by the static import and used by launch.
    port = freePort();
    launch(dir, port);
    // Waits until messages have a locale and find returns something for the text of message 559.
    waitFor(() -> Messages.locale != null && find(Messages.getString(559)) != null);
    aboutBeforeWindow = Application.getApplication().aboutMenuItemPresent;
    preferencesBeforeWindow = Application.getApplication().preferencesMenuItemPresent;
    w = throughWizard();
    // MainWindowTest's helpers work on its own w field, so it is given the same window.
    MainWindowTest.w = w;
  }

  /**
   * Matches by name only, so the first public method of the delegate with that name is called
   * whatever its parameters; the args must fit it, and a missing name throws
   * NoSuchMethodException.
   */
  static Object cocoaCalls(String method, Object... args) throws Exception {
    Object delegate = NSApplication.sharedApplication().delegate;
    for (Method m : delegate.getClass().getMethods()) {
      if (m.getName().equals(method)) {
        return m.invoke(delegate, args);
      }
    }
    throw new NoSuchMethodException(method);
  }

  /**
   * Fails with the item's title when the item is disabled; the method is called with no arguments,
   * so only selectors whose parameterTypes are empty can be chosen.
   */
  static void choose(NSMenuItem item) throws Exception {
    assertTrue(item.title, item.enabled);
    item.target.getClass().getMethod(item.action.name, item.action.parameterTypes).invoke(item.target);
  }

  @Test
  public void startTakesTheMacBranch() throws Exception {
    assertTrue(NSApplication.sharedApplication().delegate instanceof TrayMenuMac);
    assertSame(w, TrayMenuMac.getInstance().mainController);
    Application application = Application.getApplication();
    assertFalse(aboutBeforeWindow);
    assertFalse(preferencesBeforeWindow);
    assertTrue(application.aboutMenuItemPresent && application.aboutMenuEnabled);
    assertTrue(application.preferencesMenuItemPresent && application.preferencesMenuEnabled);
    // Exactly one listener is registered, and it is the MacAppHandler singleton.
    assertEquals(List.of(MacAppHandler.getInstance()), application.listeners);
    assertSame(w, MacAppHandler.getInstance().delegate);
    assertFalse(UIManager.getLookAndFeel() instanceof com.jgoodies.looks.plastic.PlasticLookAndFeel);
    assertTrue(w.frame.getTitle().startsWith("MM3-WebAssistant "));
  }

  @Test
  public void applicationMenuAboutAndPreferencesOpenTheOptionsDialog() throws Exception {
    ApplicationAdapter handler = Application.getApplication().listeners.get(0);
    ApplicationEvent about = new ApplicationEvent(Application.getApplication());
    edt(() -> handler.handleAbout(about));
    assertTrue(about.isHandled());
    assertTrue(w.selectionDialog.isShowing());
    // About must open the options dialog on node 22 and Preferences must move the selection to
    // node 0.
    assertSame(w.selectionDialog.findNode(22), w.selectionDialog.navigationTree.getSelectionPath().getLastPathComponent());
    edt(() -> handler.handlePreferences(new ApplicationEvent(Application.getApplication())));
    assertSame(w.selectionDialog.findNode(0), w.selectionDialog.navigationTree.getSelectionPath().getLastPathComponent());
  }

  @Test
  public void dockMenuListsModesTimesSetsAndItsItemsDriveTheMainWindow() throws Exception {
    // Kept to check at the end that going offline changes only the chosen set.
    WebAssistantSettings first = AppConfig.INSTANCE.currentSite;
    WebAssistantSettings work = AppConfig.INSTANCE.sites.addSet(null, "work");
    NSMenu menu = (NSMenu) cocoaCalls("applicationDockMenu", NSApplication.sharedApplication());
    // mirror, options, surf sets, the two reload times, offline
    assertEquals(6, menu.items.size());
    NSMenu sets = menu.items.get(2).submenu;
    // The sets submenu has two items more than there are sets; the last of them opens the surf-set
    // editor further down.
    assertEquals(AppConfig.INSTANCE.sites.getSize() + 2, sets.items.size());
    assertEquals(MainWindow2.timeOptions.length, menu.items.get(3).submenu.items.size());
    NSMenuItem offline = menu.items.get(5);
    assertEquals(0, offline.state);

    // a surf set
    NSMenuItem workItem = null;
    for (NSMenuItem item : sets.items) {
      if ("work".equals(item.title)) {
        workItem = item;
      }
    }
    choose(workItem);
    // The empty task runs after work the item queued on the event thread, so the checks see its
    // result.
    edt(() -> { });
    assertSame(work, AppConfig.INSTANCE.currentSite);
    assertSame(work, w.presetBox.getSelectedItem());

    // a reload time of the chosen set (the 5 min item)
    menu = (NSMenu) cocoaCalls("applicationDockMenu", NSApplication.sharedApplication());
    choose(menu.items.get(3).submenu.items.get(4));
    edt(() -> { });
    // 300000 ms is 5 × 60 × 1000, the 5 min item at index 4.
    assertEquals(300000L, work.sizeLimit);
    assertEquals(4, w.primaryTimeBox.getSelectedIndex());

    // offline
    choose(menu.items.get(5));
    // The set's autoProxy flag is cleared after the menu call returns, hence the wait.
    waitFor(() -> !work.autoProxy);
    edt(() -> { });
    assertFalse(w.autoStartBox.isSelected());
    menu = (NSMenu) cocoaCalls("applicationDockMenu", NSApplication.sharedApplication());
    assertEquals(1, menu.items.get(5).state);
    // While offline the reload-time submenu item is disabled.
    assertFalse(menu.items.get(3).enabled);
    assertTrue(first.autoProxy);

    // the surf-set editor
    choose(menu.items.get(2).submenu.items.get(sets.items.size() - 1));
    waitFor(() -> w.overlayWindow != null);
    // reopening shows the hidden main window
    edt(() -> w.frame.setVisible(false));
    // The delegate is told no windows are visible and must answer true and show the hidden frame.
    assertEquals(true, cocoaCalls("applicationShouldHandleReopen", NSApplication.sharedApplication(), false));
    assertTrue(w.frame.isShowing());
  }

  /** The program in its own process on the Mac branch; ends through the application menu or dock. */
  public static final class Quit {
    /**
     * Arguments are a mode, a home directory and a port. "browse" only opens a URL and exits 0;
     * "early" quits while the first wizard screen shows, the other modes after the wizard.
     * "terminate" goes through the delegate, any other mode through the first listener's
     * handleQuit. If the program has not exited within 5 s, exit code 1 shows that no quit path
     * ended it.
     */
    public static void main(String[] a) throws Exception {
      asMac();
      if (a[0].equals("browse")) {
        BrowserLauncher.open(null, "file:///tmp/a b.html");
        Thread.sleep(3000);
        System.exit(0);
      }
      launch(new File(a[1]), Integer.parseInt(a[2]));
      if (a[0].equals("early")) {
        waitFor(() -> Messages.locale != null && find(Messages.getString(559)) != null);
      } else {
        throughWizard();
      }
      if (a[0].equals("terminate")) {
        Object delegate = NSApplication.sharedApplication().delegate;
        delegate.getClass().getMethod("applicationShouldTerminate", NSApplication.class)
            .invoke(delegate, NSApplication.sharedApplication());
      } else {
        Application.getApplication().listeners.get(0).handleQuit(new ApplicationEvent(Application.getApplication()));
      }
      Thread.sleep(5000);
      System.exit(1);
    }
  }

  /**
   * Starts Quit in a fresh JVM with the same java binary and class path, output merged into a
   * temporary file and env added to the environment; fails if the process runs past 40 s, else
   * returns its exit code.
   */
  static int run(Map<String, String> env, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), Quit.class.getName()));
    cmd.addAll(List.of(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
        .redirectOutput(File.createTempFile("mac", ".txt"));
    pb.environment().putAll(env);
    Process p = pb.start();
    assertTrue(p.waitFor(40, TimeUnit.SECONDS));
    return p.exitValue();
  }

  @Test
  public void quitBeforeTheWindowExitsAtOnceQuitAndDockTerminateExitThroughExitApp() throws Exception {
    File early = Files.createTempDirectory("macq").toFile();
    assertEquals(130, run(Map.of(), "early", early.getPath(), Integer.toString(freePort())));
    // A quit before the window exists must exit with 130 without writing the surf set.
    assertFalse(new File(early, "data/config/surfSet/surfSet.meta").exists());

    for (String how : new String[] { "quit", "terminate" }) {
      File home = Files.createTempDirectory("macq").toFile();
      assertEquals(how, 130, run(Map.of(), how, home.getPath(), Integer.toString(freePort())));
      // exitApp writes the surf set; the placement is written where the window is closed
      assertTrue(how, new File(home, "data/config/surfSet/surfSet.meta").isFile());
    }
  }

  @Test
  public void browserLauncherHandsTheUrlToTheMachinesBrowser() throws Exception {
    File home = Files.createTempDirectory("macb").toFile();
    File browser = new File(home, "browser.sh");
    // The script writes its arguments to opened.txt; the BROWSER variable below points the program
    // at it.
    Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$@\" > " + home + "/opened.txt\n");
    browser.setExecutable(true);
    assertEquals(0, run(Map.of("BROWSER", browser.getPath()), "browse"));
    // The space in the URL must reach the browser encoded as %20.
    assertEquals("file:///tmp/a%20b.html",
        Files.readString(new File(home, "opened.txt").toPath(), StandardCharsets.ISO_8859_1).trim());
  }
}
