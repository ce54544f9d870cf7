package unnamed;

import static org.junit.Assert.*;
import static unnamed.ProgramRun.freePort;
import static unnamed.ProgramRun.get;
import static unnamed.ProgramRun.read;
import static unnamed.ProgramRun.report;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * Settings jobs, run as the user runs them: mm3.WebAssistant in its own process on an empty folder
 * with its own ports (first start: wizard, then the main window), the options dialog and the
 * surf-set editor opened the way the main window opens them and driven by {@link Driver}.
 */
public class SettingsTest {
  private Process process;
  private BufferedReader out;
  private final List<File> dirs = new ArrayList<>();

  @After
  public void stop() throws Exception {
    ProgramRun.stop(process, dirs);
  }

  private File tempDir() throws Exception {
    return ProgramRun.tempDir("set", dirs);
  }

  /** Starts the program in dir under the driver (ends any earlier run) and returns its report. */
  private String run(File dir, String script, String... args) throws Exception {
    if (process != null) {
      process.destroyForcibly().waitFor();
    }
    process = ProgramRun.start(Driver.class, dir, script, args);
    out = ProgramRun.output(process);
    return report(out);
  }

  static byte[] readBytes(File f) {
    try {
      return Files.readAllBytes(f.toPath());
    } catch (java.io.IOException e) {
      return new byte[0];
    }
  }

  /** Start: the wizard's first page, proxy started, main window. */
  static final String FIRST = "page:ActionCheckPage act answer:441 main";

  // Proxy port and listing options changed; Apply sets them live without writing; Reset brings
  // back the values in force (not the defaults); OK writes the option file; the next start listens
  // on the new port and its pages show the saved values
  @Test(timeout = 120000)
  public void optionsApplyResetOkAndTheNextStart() throws Exception {
    File dir = tempDir();
    int other = freePort();
    assertEquals("cfg proxyPort " + other + "\nfile false\nfield 0 dom\ncfg domainLabel dom\nfile true\n",
        run(dir, FIRST + " options page:ServerAddressPanel field:1=" + other
            + " page:StylePanel field:0=dom field:3=150 apply cfg:proxyPort filehas:portPlain=" + other
            + " field:0=xyz reset show:0 ok cfg:domainLabel filehas:portPlain=" + other,
            "portPlain=" + freePort(), "portSSL=" + freePort()));
    String text = read(new File(dir, "config/MM3-WebAssistant.option"));
    assertTrue(text.contains("lsComandDomain=dom") && text.contains("lsDomainAllCount=150"));

    assertEquals("field 1 " + other + "\nfield 0 dom\nfield 3 150\n",
        run(dir, FIRST + " options page:ServerAddressPanel show:1 page:StylePanel show:0 show:3"));
    assertTrue(get(other).startsWith("HTTP/1."));
  }

  // Apply with the other language switches the text column and re-lays out the main window; the
  // licence page's import refuses a register file and leaves the licence as it was
  @Test(timeout = 120000)
  public void languageSwitchAndRefusedRegisterFile() throws Exception {
    File dir = tempDir();
    File reg = new File(dir, "MM3-WebAssistantRegister.txt");
    Files.writeString(reg.toPath(), "MM3-WebAssistant Register\r\nlicense=MM3-WebAssistant Professional\r\n"
        + "email=a@b.example\r\nregisterDate=2026.12.01\r\nkey=ABCDEFGHIJKLMNOPQRSTUVWXYZ012345\r\n");
    String r = run(dir, FIRST + " options page:RadioChoicePanel cfg:languageIndex mark toggle:1 apply"
        + " cfg:languageIndex relaid page:SystemInfoPanel btn:refreshButton choose:" + reg + " msg:523 answer:OK licence",
        "portPlain=" + freePort(), "portSSL=" + freePort(), "language=en");
    assertEquals("cfg languageIndex 0\ncfg languageIndex 1\nrelaid true\nmsg 523 true\nlicensed false false\n", r);
    assertFalse(new File(dir, "config/license/MM3-WebAssistant.license").exists());
  }

  /** The surf-set files of dir, sorted. */
  static List<String> sets(File dir) {
    String[] n = new File(dir, "config/surfSet").list((d, f) -> f.endsWith(".surfSet"));
    List<String> l = new ArrayList<>(Arrays.asList(n == null ? new String[0] : n));
    java.util.Collections.sort(l);
    return l;
  }

  // Save as / rename / delete write and remove config/surfSet/<name>.surfSet (a deleted set
  // is not written again by OK); a page edit saved by OK reaches the set file and the running
  // preset, also the archival filter's box alone; the URL, archival and session filter editors save
  // a new rule to their .filter file with a dated backup
  @Test(timeout = 120000)
  public void surfSetAndFilterEditors() throws Exception {
    File dir = tempDir();
    String r = run(dir, FIRST + " surfsets btn:saveButton answer:994=Mine btn:saveButton answer:994=Gone"
        + " btn:renameButton answer:990=Other btn:deleteButton answer:986 page:ProxyBypassPage page:ConfigurationPanel page:SimpleListPanel"
        + " preset:useRuleNames toggle:0 ok preset:useRuleNames surfsets page:SimpleListPanel"
        + " btn:editButton editor addrow cell:6,0=ads.example store closeeditor page:CheckedListPanel"
        + " btn:thirdCheckBox btn:editButton editor addrow cell:1,1=www.example.org store closeeditor"
        + " page:StyleTablePanel btn:setButton editor addrow cell:1,1=zzid store closeeditor ok",
        "portPlain=" + freePort(), "portSSL=" + freePort());
    assertEquals("preset Surf Set false\npreset Surf Set true\n", r);
    assertEquals(List.of("Mine.surfSet", "Surf Set.surfSet"), sets(dir));
    String set = read(new File(dir, "config/surfSet/Surf Set.surfSet"));
    assertTrue(set.contains("isAdvertisingFilter=yes") && set.contains("isArchivalFilter=yes"));
    assertTrue(read(new File(dir, "config/surfSet/cacheArchive.txt")).contains("MM3-WebAssistant CacheArchive"));
    String[][] saved = { { "url", "url=*.ads.example" }, { "archival", "filterWhite=www.example.org" },
        { "session", "url=*.*.*/zzid/" } };
    for (String[] k : saved) {
      File d = new File(dir, "config/filter/" + k[0]);
      assertTrue(k[0], read(new File(d, "default.filter")).contains(k[1]));
      assertTrue(k[0], Arrays.stream(new File(d, "BackUp").listFiles()).anyMatch(f -> f.getName().startsWith("default 2")
          && new String(readBytes(f), StandardCharsets.ISO_8859_1).contains(k[1])));
    }
  }

  /**
   * Runs in the program's process: starts mm3.WebAssistant and works through the script, printing
   * "@@ " lines. Steps: page:Class (wizard page, or a node of the open tree dialog: selects it),
   * act, answer:id[=text] (the option dialog: fills its text field, presses button id), main,
   * options / surfsets (opened as the main window opens them), field:n=text / show:n (n-th text
   * field of the shown node page), toggle:n (n-th toggle button of the page), ok / apply / reset,
   * btn:name (a button field of the dialog or the shown node), cfg:name (AppConfig field),
   * filehas:text (the option file contains it), choose:path (approve the file chooser), msg:id
   * (the option dialog shows text id), licence (licence state), mark / relaid (the main window's
   * content was rebuilt since mark), preset:name (field of the main window's current surf set),
   * editor (the filter editor opened), addrow, cell:r,c=text, store (its save button),
   * closeeditor, wait:ms.
   */
  public static class Driver extends WizardTest.Driver {
    static File dir;
    static TreeDialog dialog;
    static BaseNode node;
    static AbstractSetEditorDialog editor;
    static Component marked;

    static <T> List<T> all(Container c, Class<T> k, List<T> l) {
      for (Component x : c.getComponents()) {
        if (k.isInstance(x) && x.isShowing()) {
          l.add(k.cast(x));
        }
        if (x instanceof Container) {
          all((Container) x, k, l);
        }
      }
      return l;
    }

    static AbstractButton button(Container c, String text) {
      for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<>())) {
        if (text.equals(b.getText())) {
          return b;
        }
      }
      return null;
    }

    static <T> T showing(Class<T> k) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && k.isInstance(w)) {
          return k.cast(w);
        }
        if (w.isShowing() && w instanceof JDialog && !all(w, k, new ArrayList<>()).isEmpty()) {
          return all(w, k, new ArrayList<>()).get(0);
        }
      }
      return null;
    }

    static void now(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
    }

    static String text(String id) {
      return id.matches("\\d+") ? Messages.getString(Integer.parseInt(id)) : id;
    }

    static Object field(Object o, String name) throws Exception {
      for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
        try {
          java.lang.reflect.Field f = k.getDeclaredField(name);
          f.setAccessible(true);
          return f.get(o);
        } catch (NoSuchFieldException e) {
          // next class up
        }
      }
      throw new NoSuchFieldException(name);
    }

    static void click(Object o, String name) throws Exception {
      AbstractButton b = (AbstractButton) field(o, name);
      SwingUtilities.invokeLater(b::doClick);
    }

    static BaseNode find(TreeNode n, String name, List<TreeNode> path) {
      path.add(n);
      if (n.getClass().getSimpleName().equals(name)) {
        return (BaseNode) n;
      }
      for (int i = 0; i < n.getChildCount(); i++) {
        BaseNode b = find(n.getChildAt(i), name, path);
        if (b != null) {
          return b;
        }
      }
      path.remove(path.size() - 1);
      return null;
    }

    static List<JTextField> fields() {
      return all(node.panel, JTextField.class, new ArrayList<>());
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
      try {
        steps(Arrays.copyOf(a, sep));
      } catch (Throwable e) {
        say("error " + e);
      }
      say("ready");
      Thread.sleep(Long.MAX_VALUE);
    }

    static void steps(String[] script) throws Exception {
      for (String step : script) {
        String cmd = step.replaceAll(":.*", "");
        String arg = step.substring(cmd.length() + (step.contains(":") ? 1 : 0));
        switch (cmd) {
        case "page":
          if (dialog == null) {
            await(step, () -> page() != null && page().getClass().getSimpleName().equals(arg) && dialog() == null);
            Thread.sleep(150);
          } else {
            List<TreeNode> path = new ArrayList<>();
            node = find((TreeNode) dialog.navigationTree.getModel().getRoot(), arg, path);
            now(() -> dialog.navigationTree.setSelectionPath(new TreePath(path.toArray())));
            await(step, () -> node.panel != null && node.panel.isShowing() && dialog.contentLoaded);
          }
          break;
        case "act":
          SwingUtilities.invokeLater(page().context.actionButton::doClick);
          break;
        case "answer": {
          String[] f = arg.split("=", 2);
          await(step, () -> dialog() != null && button(dialog(), text(f[0])) != null);
          now(() -> {
            if (f.length > 1) {
              all(dialog(), JTextField.class, new ArrayList<>()).get(0).setText(f[1]);
            }
          });
          SwingUtilities.invokeLater(button(dialog(), text(f[0]))::doClick);
          await(step, () -> dialog() == null);
          break;
        }
        case "main":
          await(step, () -> AppHolder.app != null && AppHolder.app.frame.isShowing() && page() == null);
          break;
        case "options":
          SwingUtilities.invokeLater(() -> AppHolder.app.selectFromDialog(0));
          await(step, () -> (dialog = showing(OptionsDialog.class)) != null && dialog.contentLoaded);
          break;
        case "surfsets":
          SwingUtilities.invokeLater(((MainWindow2) AppHolder.app)::runPrimary);
          await(step, () -> (dialog = showing(SurfSetPanel.class)) != null && dialog.contentLoaded);
          break;
        case "field": {
          String[] f = arg.split("=", 2);
          now(() -> fields().get(Integer.parseInt(f[0])).setText(f[1]));
          break;
        }
        case "show":
          now(() -> say("field " + arg + " " + fields().get(Integer.parseInt(arg)).getText()));
          break;
        case "toggle":
          now(() -> all(node.panel, JToggleButton.class, new ArrayList<>()).get(Integer.parseInt(arg)).doClick());
          break;
        case "ok":
          click(dialog, "defaultButton");
          await(step, () -> !dialog.isShowing());
          break;
        case "apply":
          now(() -> ((AbstractButton) field0(dialog, "backButton")).doClick());
          break;
        case "reset":
          now(() -> ((AbstractButton) field0(dialog, "actionButton")).doClick());
          break;
        case "btn":
          click(node != null && hasField(node, arg) ? node : dialog, arg);
          break;
        case "cfg":
          now(() -> say("cfg " + arg + " " + field0(AppConfig.INSTANCE, arg)));
          break;
        case "filehas":
          say("file " + read(new File(dir, "config/MM3-WebAssistant.option")).contains(arg));
          break;
        case "choose": {
          await(step, () -> showing(JFileChooser.class) != null);
          JFileChooser c = showing(JFileChooser.class);
          now(() -> {
            c.setSelectedFile(new File(arg));
            c.approveSelection();
          });
          break;
        }
        case "msg":
          await(step, () -> dialog() != null);
          now(() -> say("msg " + arg + " "
              + text(arg).equals(all(dialog(), JOptionPane.class, new ArrayList<>()).get(0).getMessage())));
          break;
        case "licence":
          say("licensed " + LicenseManager.isFullyLicensed() + " " + LicenseManager.hasFlag(4));
          break;
        case "editor":
          await(step, () -> (editor = showing(AbstractSetEditorDialog.class)) != null);
          break;
        case "addrow":
          SwingUtilities.invokeLater(button(editor, text("831"))::doClick);
          break;
        case "cell": {
          String[] f = arg.split("[,=]", 3);
          now(() -> editor.table.setValueAt(f[2], Integer.parseInt(f[0]), Integer.parseInt(f[1])));
          break;
        }
        case "store":
          now(editor.saveButton::doClick);
          break;
        case "rows":
          now(() -> say("rows " + editor.table.getRowCount()));
          break;
        case "preset":
          now(() -> {
            Object set = field0(AppHolder.app, "currentPreset");
            say("preset " + set + " " + field0(set, arg));
          });
          break;
        case "closeeditor":
          now(editor::dispose);
          break;
        case "wait":
          Thread.sleep(Integer.parseInt(arg));
          break;
        case "mark":
          now(() -> marked = AppHolder.app.frame.getContentPane().getComponent(0));
          break;
        case "relaid":
          now(() -> say("relaid " + (AppHolder.app.frame.getContentPane().getComponent(0) != marked)));
          break;
        }
      }
    }

    static boolean hasField(Object o, String name) {
      try {
        field(o, name);
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    static Object field0(Object o, String name) {
      try {
        return field(o, name);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }
}
