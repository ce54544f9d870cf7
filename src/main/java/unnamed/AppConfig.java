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
 *
 * Names that mean a member declared here or in AbstractConfig (point callers at the real one):
 * instance = INSTANCE; baseDir, baseDirectory = dataDir; bypassFiles, directories,
 * getDirectories(), defaultOptions.allDirs = allDirs; searchDirsByName, archives = dirsByName;
 * presets, presetBox, setList = sites (presetAt = getSetAt, indexOfKey/indexOfSite = indexOfName,
 * getSelected = getSelectedSet); currentSettings, currentPreset, currentProxy, proxySettings.get(),
 * defaultOptions = currentSite; listenHost, host = proxyHost and port, httpPort = proxyPort (the
 * plain listener, option keys host and portPlain); httpsPort, ServerConfig.proxyPort = portSSL;
 * proxyAddress = getHostPort(); hostName = hostPattern ("l.s"); altHostName = domainShort ("ls");
 * indexPage, listPath = lsComandDir ("ls"); connectionTracker, fileCache (NetworkSpeedPanel) =
 * tracker; accessMode = access; lanRanges, ranges = accessIps; reportMissing = reportNotFound;
 * browser, browserCommand, browserProgram = logName; startPage = homeUrl; index, labelIndex =
 * languageIndex; setIndex = applyLanguage; hitCount/setHitCount = batchSize/setBatchSize.
 * Log switches (.option keys): logEnabled = showBody (isLogError); logRequests = showPages
 * (isLogBrowser); logOnline = historyOnline; logOffline = historyOffline; logAllMissing =
 * historyFileNotFound; rotation = historyOnlineNew (0 day, 1 week, 2 month).
 */
public class AppConfig extends AbstractConfig {

  public static final AppConfig INSTANCE = new AppConfig();

  /** Name of the program as used in its file headers. */
  public static final String PRODUCT_NAME = "MM3-WebAssistant";

  // ==== members for area A ====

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
  public boolean reportNotFound = false;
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
  // the proxy's own address

  public final String getAddress() {
    return getHostPort();
  }

  public final String hostPort() {
    return getHostPort();
  }

  public final void appendProxyHost(StringBuilder buf) {
    appendHostPort(buf);
  }

  //===================================================
  // URLs of the own pages (http://host:port/path)

  public final StringBuilder newBaseBuilder() {
    return newBaseUrl();
  }

  public final StringBuilder buildUrl(String path) {
    return baseUrlWith(path);
  }

  public final StringBuilder pathUrl(String path) {
    return baseUrlWith(path);
  }

  public final StringBuilder absoluteUrl(String path) {
    return baseUrlWith(path);
  }

  public final StringBuilder buildPath(String path) {
    return baseUrlWith(path);
  }

  public final String buildLocalUrl(String path) {
    return baseUrlWith(path).toString();
  }

  public final String findString(String path) {
    return baseUrlWith(path).toString();
  }

  public final String helpPath(String path) {
    return baseUrlWith(path).toString();
  }

  public final StringBuilder documentationBase() {
    return newBaseUrl();
  }

  public final void appendUrl(StringBuilder buf, String path) {
    appendUrlPath(buf, path);
  }

  /** Appends the own URL of path, with "?query" when query is not null. */
  public final void appendUrl(StringBuilder buf, String path, String query) {
    appendUrlPath(buf, path);
    if (query != null) {
      buf.append('?').append(query);
    }
  }

  public final void appendLocation(StringBuilder buf, String path) {
    appendUrl(buf, path, null);
  }

  public final void appendLocation(StringBuilder buf, String path, String query) {
    appendUrl(buf, path, query);
  }

  public final void appendResource(StringBuilder buf, String path) {
    appendUrlPath(buf, path);
  }

  public final void appendLink(StringBuilder buf, String path) {
    appendUrlPath(buf, path);
  }

  public final void appendVersion(StringBuilder buf) {
    buf.append(productVersion);
  }

  //===================================================
  // documentation pages (label and anchor by language)

  public final void appendUrl(StringBuilder buf, String[] labels, String[] anchors) {
    appendDocumentationUrl(buf, labels, anchors);
  }

  public final void appendLink(StringBuilder buf, String[] labels, String[] anchors) {
    appendDocumentationUrl(buf, labels, anchors);
  }

  public final void appendHref(StringBuilder buf, String[] labels, String[] anchors) {
    appendDocumentationUrl(buf, labels, anchors);
  }

  public final void appendFooter(StringBuilder buf, String[] labels, String[] anchors) {
    appendDocumentationUrl(buf, labels, anchors);
  }

  /** the documentation page served by the proxy */
  public final String getOrDefault(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String getUrl(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String get(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String getLabel(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String getText(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String findValue(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String getColumnLabel(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String buildConfigLink(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  public final String buildCopyText(String[] labels, String[] anchors) {
    return documentationUrl(labels, anchors);
  }

  /** the documentation page in the install folder, else on the web site */
  public final String getRawOrDefault(String[] labels, String[] anchors) {
    return localDocumentationUrl(labels, anchors);
  }

  public final String getLocalUrl(String[] labels, String[] anchors) {
    return localDocumentationUrl(labels, anchors);
  }

  public final String getHelpUrl(String[] labels, String[] anchors) {
    return localDocumentationUrl(labels, anchors);
  }

  public final String resolveUrl(String[] labels, String[] anchors) {
    return localDocumentationUrl(labels, anchors);
  }

  //===================================================
  // the vendor's web site

  /** site root with a trailing '/' */
  public final String getBaseUrl() {
    return getSiteRoot();
  }

  public final String homepageUrl() {
    return getSiteRoot();
  }

  /** site root without the trailing '/' */
  public final String baseUrl() {
    String root = getSiteRoot();
    return root.substring(0, root.length() - 1);
  }

  public final String getDocumentationBase() {
    return baseUrl();
  }

  public final String contactEmail() {
    return getContactAddress();
  }

  public final String getContact() {
    return getContactAddress();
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

  /** opens the url in the browser */
  public final void showMessage(Object url) {
    logMessage(url);
  }

  public final void openLink(Object url) {
    logMessage(url);
  }

  public final void copyText(Object text) {
    setClipboard(text);
  }

  public final void copyToClipboard(Object text) {
    setClipboard(text);
  }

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

  //===================================================
  // language

  public final boolean isActive() {
    return isGerman();
  }

  public final void setActive(int language) {
    applyLanguage(language);
  }

  public final boolean isGermanLocale() {
    return isGerman();
  }

  public final String getLanguage() {
    return languageCode();
  }

  public final String getAcceptLanguage() {
    return languageCode();
  }

  public final String acceptLanguage() {
    return languageCode();
  }

  // ==== members for area B ====

  // ==== members for area C ====

  // ==== members for area D ====

  // ==== members for area E ====

  // ==== members for area F ====
}
