/*
 * Holds the program's user settings as public, mutable fields with built-in defaults, plus helpers
 * that turn those settings into strings. setLanguage and parseLanguage keep languageIndex at 0
 * (English) or 1 (German). That index then chooses the locale used for dates and the element taken
 * from two-element label arrays when documentation URLs are built. The URL helpers share one base
 * made from proxyHost and proxyPort. localDocumentationUrl looks for pages on disk under the
 * AppConfig root directory and falls back to remoteDocumentationUrl, whose site root also depends
 * on the language.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//=====================================================

public class AbstractConfig implements Configurable, Persistable {

  //===================================================

  // locale data

  /** the current locale */
  public Locale locale = Locale.ENGLISH;

  /** the current date format */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd");

  /** the fixed time format */
  private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

  //===================================================

  public boolean debugMode = false;

  public boolean verbose = false;

  public boolean keepAlive = true;

  public boolean strictMode = false;

  public boolean mirror = true;

  //===================================================

  public boolean ftpPassive = false;
  public boolean trackHistory = false;

  public int proxyMode = 1;

  public boolean useAuth = false;
  public boolean useProxy = false;
  public boolean autoUpdate = false;

  public boolean sendReferer = false;
  public boolean allowCache = false;

  public String proxyHost = "127.0.0.1";
  public int proxyPort = 8080;
  public int listenPort = 8888;
  public int retryCount = 0;

  public IpRange bypassRules[];

  //===================================================

  public String logName;
  public boolean useSsl = false;
  public String homeUrl = "http://l.s";
  public int languageIndex = 0;
  public boolean defaultFlag = DEFAULT_FLAG;
  public boolean enableCookies = false;
  public boolean enableScripts = false;
  public boolean enableImages = false;
  public boolean followRedirects = true;

  public String domainLabel = "l";
  public String subdomainLabel = "s";
  /**
   * Computed once from the default labels when the object is created; after the labels change it
   * is only rebuilt by normalizeHostParts.
   */
  public String hostPattern = domainLabel+"."+subdomainLabel;

  public String domainShort = "ls";
  /**
   * Copies domainShort only at construction; normalizeHostParts repairs domainShort but does not
   * update this field.
   */
  public String hostShort = domainShort;

  //===================================================

  public int maxThreads = 100;
  public boolean cleanupOnExit = true;

  public int shortTimeout = 200;
  public int longTimeout = 500;

  //===================================================

  public String aliasLabel = "a";
  public boolean compressLog = false;
  public boolean showNotices = true;
  public boolean saveState = true;
  public int maxRetries = 3;

  public int offsetBase = 0;

  public int batchSize = 50;
  public int maxDepth = 2;

  //===================================================

  public int startIndex = 0;
  public int pageSize = 50;
  public int minOffset = 0;
  public int panelWidth = 170;
  public boolean keepHistory = false;

  //===================================================

  public int fontSize = 12;
  public int lineHeight = 10;
  public boolean highlightEnabled = false;
  public java.lang.String highlightStyle="background-color:#ff0;font-weight:normal;";

  //===================================================

  public boolean showTray = true;
  public int lastIndex = 0;

  //===================================================

  @Override
  public final int getLanguageIndex() {
    return languageIndex;
  }

  //===================================================

  public final String formatDate(long ts) {
    // Uses whichever dateFormat setLanguage last installed, so month names follow the current
    // language.
    return dateFormat.format( new Date(ts) );
  }

  public final void appendDateTime(StringBuilder text) {
    // A single Date feeds both parts, so the date and the time always describe the same instant.
    Date d = new Date();
    String datePart = dateFormat.format(d);
    String timePart = timeFormat.format(d);
    // The date and time strings are the two arguments of message 1048, which is formatted into the
    // caller's builder.
    Messages.formatTo(text, 1048,
      new Object[]{ datePart,timePart });
  }

  //===================================================

  public final void setLanguage(int lang) {

    // Only 1 selects German. Any other value, including negatives, falls to English, so
    // languageIndex is always 0 or 1 afterwards.
    switch (lang) {

      case 1: {
        locale = Locale.GERMAN;
        languageIndex = 1;
        break;
      }

      default: {
        locale = Locale.ENGLISH;
        languageIndex = 0;
      }
    }
    // Changes the JVM-wide default locale, so every other locale-dependent formatting in the
    // process follows the chosen language too.
    Locale.setDefault(locale);
    // Rebuilt so that month abbreviations use the new locale; timeFormat needs no rebuild because
    // its output is purely numeric.
    dateFormat = new SimpleDateFormat("yyyy MMM dd",locale);
  }

  //===================================================

  public final void applyLanguage(int language) {
    // The language is set before the layout is rebuilt. If the rebuild throws, the error is
    // swallowed and the new language stays in effect.
    setLanguage(language);
    try {
    if (AppHolder.app instanceof MainWindow2) {
      ((MainWindow2)AppHolder.app)
        .buildLayout();
    }}
    catch (Exception err) {
    }
  }

  //===================================================

  public static int parseLanguage(String text) {
    // Only "de", trimmed and compared ignoring case, gives 1. For example " DE " gives 1, while
    // null, blank or "en" give 0.
    if (text == null) {
      return 0;
    }
    text = text.trim();
    if (text.isEmpty()) {
      return 0;
    }
    if ("de".equalsIgnoreCase(text)) {
      return 1;
    }
    return 0;
  }

  //===================================================

  public final String languageCode() {
    try {
      // If languageIndex has no entry in LANGUAGE_CODES, the exception is caught and "en" is
      // returned.
      return LANGUAGE_CODES[languageIndex];
    }
    catch (Exception err) {
      return "en";
    }
  }

  //===================================================

  public final boolean isGerman() {
    return languageIndex == 1;
  }

  //===================================================

  public final String getHostPort() {
    StringBuilder result
    = new StringBuilder(20);
    appendHostPort(result);
    return result.toString();
  }

  //===================================================

  public final void appendHostPort(StringBuilder buf) {
    buf.append(proxyHost).append(':')
    .append(proxyPort);
  }

  //===================================================

  public final StringBuilder newBaseUrl() {
    StringBuilder url
    = new StringBuilder(100);
    appendHttpBase(url);
    return url;
  }

  //===================================================

  public final StringBuilder baseUrlWith(String suffix) {

    StringBuilder url
    = newBaseUrl();
    // The suffix is appended verbatim, so it must supply its own leading slash.
    url.append(suffix);

    return url;
  }

  //===================================================

  private void appendHttpBase(
    StringBuilder buf) {
    buf.append("http://");
    appendHostPort(buf);
  }

  //===================================================

  public final void appendUrlPath(
    StringBuilder buf, String path) {
    appendHttpBase(buf);
    buf.append(path);
  }

  //===================================================

  public final String documentationUrl(
    String[] labelList, String[] anchorList) {

    StringBuilder url
    = new StringBuilder(80);
    appendDocumentationUrl(url,
      labelList,anchorList);

    return url.toString();
  }

  //===================================================

  public final void appendDocumentationUrl(
    StringBuilder url,
    String[] labelList, String[] anchorList) {

    final String path = "/documentation/professional/";

    appendUrlPath(url, path);

    // Both arrays need an element at languageIndex, otherwise ArrayIndexOutOfBoundsException is
    // thrown.
    url.append( labelList[languageIndex] );
    url.append(".html");

    if (anchorList != null) {
      url.append('#').append(
        anchorList[languageIndex]);
    }
  }

  //===================================================

  /** Returns a file url of the local documentation page
  (falling back to the other language), else the online url. */
  public final String localDocumentationUrl(
    String[] labelList, String[] anchorList) {

    final String path = "/documentation//professional/";

    // Casts this to AppConfig to read rootDir, so the method only works on AppConfig instances;
    // any other subclass gets a ClassCastException.
    File dir = new File(((AppConfig) this).rootDir,path);

    int lang = languageIndex;

    String label = labelList[lang];

    String fileName
      = new StringBuilder(50)
      .append(label).append(".html").toString();

    File file = new File(dir, fileName);
    if ( !file.isFile() ) {

      // Swaps 0 and 1, trying the page of the other language before giving up on local files.
      lang = (lang == 0) ? 1 : 0;
      label = labelList[lang];

      fileName
        = new StringBuilder(50)
        .append(label).append(".html").toString();

      file = new File(dir, fileName);
    }

    if (file.isFile()) {

      String url
      = file.toString();

      StringBuilder result
      = new StringBuilder(100)
      .append( url.charAt(0) == '/'
        ? "file://" : "file:///")
      .append(url);

      if (anchorList == null) {
        return result.toString();
      }

      // When logName is set, the anchor is appended as a fragment of the page just found.
      if (logName != null) {

        return result
        .append('#').append(anchorList[lang])
        .toString();
      }

      if ( result.toString()
        .endsWith(".html") ) {

        // Without logName, looks for a separate page named "ref/" + label + anchor + ".html" next
        // to the main page; it is returned without a fragment when it exists.
        file = new File( dir,
          new StringBuilder(40)
          .append("ref/")
          .append(label)
          .append(anchorList[lang])
          .append(".html").toString());

        if ( file.isFile() ) {

          url = file.toString();
          return new StringBuilder(100)
          .append( url.charAt(0) == '/'
            ? "file://" : "file:///")
          .append(url)
          .toString();
        }
      }
    }
    // Reached when neither language's page exists on disk, or when the separate reference page is
    // missing.
    return remoteDocumentationUrl(labelList,anchorList);
  }

  //===================================================

  public final String remoteDocumentationUrl(
    String[] labelList, String[] anchorList) {
    StringBuilder url
    = new StringBuilder(70);
    appendRemoteDocumentation(url,
      labelList,anchorList);
    return url.toString();
  }

  //===================================================

  private void appendRemoteDocumentation(
    StringBuilder buf,
    String[] labelList, String[] anchorList) {

    // Uses languageIndex directly; unlike the local lookup, there is no fallback to the other
    // language.
    String docType
      = labelList[languageIndex];

    // The site root switches with isGerman, so both the host and the label follow the current
    // language.
    buf.append(getSiteRoot())
    .append("professional/")
    .append(docType).append(".html");

    if (anchorList != null) {
      buf.append('#').append(
        anchorList[languageIndex]);
    }
  }

  //===================================================

  public final void logMessage(Object name) {
    // Passes logName and the argument's string form to BrowserLauncher.open; a null argument
    // throws NullPointerException before that call.
    BrowserLauncher.open(
      logName, name.toString());
  }

  //===================================================

  public final String getContactAddress() {
    // Chooses between two fixed addresses according to the current language.
    return isGerman()
    ? "contact@vendor-de.example"
    : "contact@vendor.example";
  }

  //===================================================

  public final String getSiteRoot() {
  return isGerman()?
  "https://www.vendor-de.example/" :
  "https://www.vendor.example/";
  }

  //===================================================

  public final void setBatchSize(int value) {
    // Zero or negative input restores the default; for example setBatchSize(-5) leaves batchSize
    // at 50.
    batchSize = value > 0 ? value : 50;
  }

  //===================================================

  public final void normalizeHostParts() {
    // Empty labels fall back to their defaults before hostPattern is rebuilt; for example
    // domainLabel "" with subdomainLabel "x" gives "l.x".
    if (domainLabel.isEmpty()) {
      domainLabel = "l";
    }
    if (subdomainLabel.isEmpty()) {
      subdomainLabel = "s";
    }
    hostPattern = domainLabel + '.'
    + subdomainLabel;
    if (domainShort.isEmpty()) {
      domainShort = "ls";
    }
  }

  //===================================================

  // .option fields (MainOptionsLoader)

  // #protocol
  public boolean displayStatistic = false;
  public boolean displayProtocol = false;
  /** isLogBrowser, isLogPrefetch, isLogError: the three log panes of the main window */
  public boolean showPages = true;
  public boolean showHeaders = false;
  public boolean showBody = true;
  public boolean clientServerFrame = false;

  // #URL history
  public boolean historyOnline = false;
  /** a new online history file each day (0), week (1) or month (2) */
  public int historyOnlineNew = 0;
  public boolean historyOffline = false;
  public boolean historyOfflineFormPost = false;
  public boolean historyOfflineFormGet = false;
  public boolean historyFileNotFound = false;
  public boolean historySession = false;

  // #proxy: the TLS listener (host and portPlain are proxyHost/proxyPort)
  public int portSSL = 8888;

  // #access: 0 all, 1 the ranges of accessIps only
  public int access = 0;
  public IpRange accessIps[];

  // #browser
  public boolean browserStart = false;

  // #Tray (read only when trayMenu is set: a tray menu can be shown on this system)
  public boolean trayMenu = false;
  /**
   * Copied from ConfigReader's static value when the object is created; later changes to that
   * value are not seen here.
   */
  public boolean trayIcon = ConfigReader.trayIconEnabled;
  public boolean iconified = false;

  // #Navigation (comand ls)
  /** the short host (domainShort) is accepted besides hostPattern */
  public boolean acceptAltHost = true;
  public boolean lsDomainHtml = true;
  /** file name of the listing page */
  public String lsComandDir = "ls";
  public boolean lsDirHtml = true;
  public boolean lsSession = false;
  public int lsSort = 0;
  public int lsView = 0;
  public boolean lsSubDir = false;

  // #database and #directory compare
  public int dbSort = 0;
  public int dbView = 0;
  public int dbHit = 10;
  public int difSort = 0;
  public int difView = 0;

  public boolean javaScript = false;

  // #search
  public int searchHit = 10;
  public boolean searchSession = false;

  // #update: check each week (0) or month (1)
  public int autoUpdateMode = 0;

  /** Base URL of the update server that the program's own update check asks (option key
   * updateServer, e.g. "http://127.0.0.1:9000/update/"); null asks the vendor's update site. */
  public String updateServer = null;
}
