package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;

/**
 * The program-wide settings and state: folders, surf sets, the proxy's own address, URL and text
 * helpers, log and listing options. One instance, INSTANCE, serves the whole program.
 */
public class AppConfig extends AbstractConfig {

  public static final AppConfig INSTANCE = new AppConfig();

  /** Name of the program as used in its file headers. */
  public static final String PRODUCT_NAME = "MM3-WebAssistant";

  //===================================================
  // folders (set by WebAssistantLauncher before any config class loads)

  /** install folder (path=) */
  public File rootDir;
  /** work folder (workdir=), defaults to rootDir */
  public File dataDir;
  /** dataDir/CacheArchive/ */
  public File tempDir;
  /** dataDir/config/ */
  public File configDir;
  /** the cache-archive folders (config/surfSet/cacheArchive.txt, else tempDir) */
  public File[] allDirs = new File[0];
  /** allDirs by name (mapArchives) */
  public Map<String, File> dirsByName = new TreeMap<>();

  //===================================================
  // start-up flags

  /** isHeadLess: no look and feel, no dynamic layout */
  public boolean offline = false;
  /** a script engine for PAC files may be used */
  public boolean scripting = false;
  /** the file system tells upper from lower case (paths are then compared exactly) */
  public boolean enabled = false;
  /** start mode chosen in the wizard (0 = standard) */
  public int mode = 0;

  //===================================================
  // surf sets

  /** all surf sets (config/surfSet/*.surfSet) */
  public final SetList sites = new SetList();
  /** the surf set in use */
  public WebAssistantSettings currentSite;

  //===================================================
  // server state

  /** the running proxy listener */
  public ProxyServer serverOptions;
  /** counts the bytes and hosts of the running transfers */
  public final ConnectionTracker tracker = new ConnectionTracker();
  /** this computer's address, the value of myIpAddress() in PAC scripts */
  public String localAddress = findLocalAddress();

  //===================================================
  // access, listings, search

  public boolean dirLinks = true;
  public boolean searchSubdirs = false;
  /** sort of the ls page (index of the sort= tokens) */
  public int sortIndex = 0;
  /** view of the ls page (index of the view= tokens) */
  public int viewIndex = 0;
  public int snippetLength = 200;
  public String matchStyle = "background-color:#ff0;";
  public boolean showStatus = false;

  //===================================================
  // logging

  public boolean logMissingAnchors = false;
  public boolean logMissingQueries = false;
  public boolean debug = false;
  public boolean dumpEnabled = false;

  //===================================================
  // main window state

  public boolean anyVisible = false;
  public boolean pagesVisible = false;
  public boolean headersVisible = false;
  public boolean bodyVisible = false;
  public javax.swing.Timer statusTimer;
  public javax.swing.Timer updater;

  //===================================================
  // texts

  public String productVersion = "2024/160";
  public String displayName = PRODUCT_NAME;

  //===================================================

  private static String findLocalAddress() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch (Exception err) {
      return "127.0.0.1";
    }
  }

  //===================================================
  // the version shown on the own pages

  public final void appendVersion(StringBuilder buf) {
    buf.append(productVersion);
  }

  //===================================================
  // the vendor's web site

  /** site root without the trailing '/' */
  public final String baseUrl() {
    String root = getSiteRoot();
    return root.substring(0, root.length() - 1);
  }

  /** Stores allDirs in config/surfSet/cacheArchive.txt and names them anew. */
  public final void updateBypassFiles() {
    new CacheArchiveConfig().saveDefault();
    mapArchives();
  }

  /** Fills dirsByName with allDirs, each under its path as cacheArchive.txt writes it. */
  public final void mapArchives() {
    dirsByName.clear();
    for (File dir : allDirs) {
      dirsByName.put(PathUtils.relativePath(dataDir, dir), dir);
    }
  }

  public final String getName() {
    return PRODUCT_NAME;
  }

  //===================================================
  // desktop

  public final void setClipboard(Object text) {
    StringSelection data = new StringSelection(String.valueOf(text));
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
  }

  /** Two columns as text lines "name<TAB>value". */
  public final String formatTable(String[] names, String[] values) {
    StringBuilder text = new StringBuilder(500);
    for (int i = 0; i < names.length; i++) {
      text.append(names[i]).append('\t')
      .append(i < values.length ? values[i] : "").append("\r\n");
    }
    return text.toString();
  }
}
