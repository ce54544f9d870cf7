/*
 * Holds pairs of documentation page names, with the English name at index 0 and the German one at
 * index 1. The config helpers pick an element with languageIndex and append ".html" to build local
 * or online documentation URLs, so every array must keep exactly these two positions. Interface
 * fields are implicitly public, static and final. The final modifier fixes only the array
 * reference; the elements can still be changed.
 */
package unnamed;

//=====================================================

public interface HelpTopics {

  //===================================================

  static final String[] contactHelp = {
    "Contact",                //    [ 0]
    "Kontakt"                 //    [ 1]
  };

  /**
   * With languageIndex 1 this resolves to the page file Lizenzvereinbarung.html.
   */
  static final String[] licenseAgreementHelp = {
    "LicenseAgreement",       //    [ 0]
    "Lizenzvereinbarung"      //    [ 1]
  };

  /**
   * Both languages share one page name, so the local fallback to the other language finds the same
   * file name.
   */
  static final String[] installationHelp = {
    "Installation",           //    [ 0]
    "Installation"            //    [ 1]
  };

  /**
   * Identical in both languages; only the directory or site root differs between English and
   * German.
   */
  static final String[] onlineHelp = {
    "Online",                 //    [ 0]
    "Online"                  //    [ 1]
  };

  //===================================================

  static final String[] protocolHttpsHelp = {
    "ProtocolHttps",          //    [ 0]
    "ProtokollHttps"          //    [ 1]
  };

  /**
   * Certificate pages follow the pattern of browser name plus "Certificate" in English and
   * "Zertifikat" in German.
   */
  static final String[] firefoxCertificateHelp = {
    "FirefoxCertificate",           //    [ 0]
    "FirefoxZertifikat"             //    [ 1]
  };

  static final String[] operaClassicCertificateHelp = {
    "OperaClassicCertificate",      //    [ 0]
    "OperaClassicZertifikat"        //    [ 1]
  };

  /**
   * A single page covers three browsers in each language.
   */
  static final String[] chromeEdgeOperaCertificateHelp = {
    "ChromeEdgeOperaCertificate",   //    [ 0]
    "ChromeEdgeOperaZertifikat"     //    [ 1]
  };

  static final String[] internetExplorerWindowsCertificateHelp = {
    "InternetExplorerWindowsCertificate", //    [ 0]
    "InternetExplorerWindowsZertifikat"   //    [ 1]
  };

  static final String[] safariCertificateHelp = {
    "SafariCertificate",      //    [ 0]
    "SafariZertifikat"        //    [ 1]
  };

  /**
   * The German name contains a non-ASCII letter, and it is appended to file names and URLs exactly
   * as written.
   */
  static final String[] strongKeyHelp = {
    "strongCryptographicKey", //    [ 0]
    "starkeKryptographischeSchlüssel" //[ 1]
  };

  //===================================================

  static final String[] mirrorHelp = {
    "Mirror",                 //    [ 0]
    "Spiegeln"                //    [ 1]
  };

  /**
   * Same names as updateMenuHelp and updateAltHelp, but each is a separate array object.
   */
  static final String[] updateHelp = {
    "Update",                 //    [ 0]
    "Update"                  //    [ 1]
  };

  //===================================================

  static final String[] generalHelp = {
    "General",                //    [ 0]
    "Allgemein"               //    [ 1]
  };

  static final String[] followingLinksHelp = {
    "FollowingLinks",         //    [ 0]
    "Linkverfolgung"          //    [ 1]
  };

  /**
   * With languageIndex 0 this maps to Authentication.html.
   */
  static final String[] authenticationHelp = {
    "Authentication",         //    [ 0]
    "Authentifizierung"       //    [ 1]
  };

  //===================================================

  static final String[] browserProxyHelp = {
    "BrowserProxyConfiguration",    //  [ 0]
    "BrowserProxyKonfiguration"     //  [ 1]
  };

  /**
   * The proxy configuration pages add "Lan" or "DialUp" after the browser name for the
   * connection-specific variants.
   */
  static final String[] chromeEdgeOperaProxyHelp = {
    "ChromeEdgeOperaProxyConfiguration",    //    [ 0]
    "ChromeEdgeOperaProxyKonfiguration"     //    [ 1]
  };

  static final String[] chromeEdgeOperaLanProxyHelp = {
    "ChromeEdgeOperaLanProxyConfiguration",    //    [ 0]
    "ChromeEdgeOperaLanProxyKonfiguration"     //    [ 1]
  };

  static final String[] chromeEdgeOperaDialUpProxyHelp = {
    "ChromeEdgeOperaDialUpProxyConfiguration",    //  [ 0]
    "ChromeEdgeOperaDialUpProxyKonfiguration"     //  [ 1]
  };

  static final String[] internetExplorerWindowsProxyHelp = {
    "InternetExplorerWindowsProxyConfiguration",    //  [ 0]
    "InternetExplorerWindowsProxyKonfiguration"     //  [ 1]
  };

  static final String[] internetExplorerWindowsLanProxyHelp = {
    "InternetExplorerWindowsLanProxyConfiguration",   // [ 0]
    "InternetExplorerWindowsLanProxyKonfiguration"    // [ 1]
  };

  /**
   * This is the longest name in the file, and its length grows the builder beyond the initial
   * capacity chosen by the URL helpers; StringBuilder grows on its own.
   */
  static final String[] internetExplorerWindowsDialUpProxyHelp = {
    "InternetExplorerWindowsDialUpProxyConfiguration",  // [ 0]
    "InternetExplorerWindowsDialUpProxyKonfiguration"   // [ 1]
  };

  static final String[] safariProxyHelp = {
    "SafariProxyConfiguration",       //  [ 0]
    "SafariProxyKonfiguration"        //  [ 1]
  };

  static final String[] safariLanProxyHelp = {
    "SafariLanProxyConfiguration",    //  [ 0]
    "SafariLanProxyKonfiguration"     //  [ 1]
  };

  /**
   * Closes the proxy configuration group; the German names end in "Konfiguration" rather than
   * "Configuration".
   */
  static final String[] safariDialUpProxyHelp = {
    "SafariDialUpProxyConfiguration",  //  [ 0]
    "SafariDialUpProxyKonfiguration"   //  [ 1]
  };

  //===================================================

  static final String[] optionHelp = {
    "Option",                 //    [ 0]
    "Optionen"                //    [ 1]
  };

  /**
   * Holds the same names as generalHelp, so both resolve to the same page.
   */
  static final String[] generalOptionsHelp = {
    "General",                //    [ 0]
    "Allgemein"               //    [ 1]
  };

  static final String[] logHelp = {
    "Log",                    //    [ 0]
    "Protokoll"               //    [ 1]
  };

  /**
   * The hyphen is kept in the file name, giving URL-History.html in both languages.
   */
  static final String[] urlHistoryHelp = {
    "URL-History",            //    [ 0]
    "URL-History"             //    [ 1]
  };

  static final String[] proxyServerHelp = {
    "ProxyServer",            //    [ 0]
    "ProxyServer"             //    [ 1]
  };

  /**
   * Holds the same names as httpsTopicHelp, so both resolve to https.html.
   */
  static final String[] httpsHelp = {
    "https",                  //    [ 0]
    "https"                   //    [ 1]
  };

  /**
   * With languageIndex 1 this resolves to Zugriffsrechte.html.
   */
  static final String[] accessHelp = {
    "Access",                 //    [ 0]
    "Zugriffsrechte"          //    [ 1]
  };

  static final String[] browserHelp = {
    "Browser",                //    [ 0]
    "Browser"                 //    [ 1]
  };

  static final String[] languageHelp = {
    "Language",               //    [ 0]
    "Sprache"                 //    [ 1]
  };

  /**
   * Identical in both languages.
   */
  static final String[] taskBarHelp = {
    "TaskBar",               //    [ 0]
    "TaskBar"                //    [ 1]
  };

  static final String[] navigationHelp = {
    "Navigation",             //    [ 0]
    "Navigation"              //    [ 1]
  };

  static final String[] navigationDomainHelp = {
    "NavigationDomain",       //    [ 0]
    "NavigationDomain"        //    [ 1]
  };

  static final String[] navigationDirectoryHelp = {
    "NavigationDirectory",    //    [ 0]
    "NavigationVerzeichnis"   //    [ 1]
  };

  static final String[] javaScriptHelp = {
    "JavaScript",             //    [ 0]
    "JavaScript"              //    [ 1]
  };

  /**
   * The German name contains a non-ASCII letter that is used verbatim in the page file name.
   */
  static final String[] fontSizeHelp = {
    "FontSize",               //    [ 0]
    "Fontgröße"               //    [ 1]
  };

  static final String[] searchHelp = {
    "Search",                 //    [ 0]
    "Suche"                   //    [ 1]
  };

  static final String[] updateMenuHelp = {
    "Update",                 //    [ 0]
    "Update"                  //    [ 1]
  };

  /**
   * The English and German pages have unrelated names.
   */
  static final String[] licenseHelp = {
    "License",                //    [ 0]
    "Lizenzverwaltung"        //    [ 1]
  };

  static final String[] surfSetHelp = {
    "SurfSet",                //    [ 0]
    "Surf-Set"                //    [ 1]
  };

  static final String[] surfModeHelp = {
    "SurfMode",               //    [ 0]
    "SurfModus"               //    [ 1]
  };

  /**
   * The German name contains a hyphen, unlike the English one.
   */
  static final String[] cacheArchiveHelp = {
    "CacheArchive",           //    [ 0]
    "Cache-Archiv"            //    [ 1]
  };

  static final String[] markerHelp = {
    "Marker",                 //    [ 0]
    "Marker"                  //    [ 1]
  };

  static final String[] markerLocalLinkHelp = {
    "MarkerLocalLink",        //    [ 0]
    "MarkerLokalLink"         //    [ 1]
  };

  /**
   * The German name contains a non-ASCII letter that is used verbatim.
   */
  static final String[] markerDifferenceHelp = {
    "MarkerDifference",       //    [ 0]
    "MarkerVeränderungen"     //    [ 1]
  };

  static final String[] markerSourceHelp = {
    "MarkerSource",           //    [ 0]
    "MarkerQuelle"            //    [ 1]
  };

  /**
   * Identical in both languages; prefetchTopic below refers to this same array.
   */
  static final String[] prefetchHelp = {
    "Prefetch",               //    [ 0]
    "Prefetch"                //    [ 1]
  };

  //===================================================

  static final String[] filterHelp = {
    "Filter",                 //    [ 0]
    "Filter"                  //    [ 1]
  };

  static final String[] filterArchivalHelp = {
    "FilterArchival",         //    [ 0]
    "FilterArchivierung"      //    [ 1]
  };

  /**
   * filterAdvertisingTopic below refers to this same array object.
   */
  static final String[] filterAdvertisingHelp = {
    "FilterAdvertising",      //    [ 0]
    "FilterWerbung"           //    [ 1]
  };

  static final String[] filterSessionHelp = {
    "FilterSession",          //    [ 0]
    "FilterSession"           //    [ 1]
  };

  //===================================================

  static final String[] protocolHelp = {
    "Protocol",               //    [ 0]
    "Protokoll"               //    [ 1]
  };

  //===================================================

  static final String[] proxyHelp = {
    "Proxy",                  //    [ 0]
    "Proxy"                   //    [ 1]
  };

  /**
   * Identical in both languages.
   */
  static final String[] httpHelp = {
    "http",                   //    [ 0]
    "http"                    //    [ 1]
  };

  //===================================================

  static final String[] httpsTopicHelp = {
    "https",                  //    [ 0]
    "https"                   //    [ 1]
  };

  //===================================================

  static final String[] ftpHelp = {
    "ftp",                    //    [ 0]
    "ftp"                     //    [ 1]
  };

//=====================================================

  static final String[] mainMenuHelp = {
    "MainMenu",               //    [ 0] english
    "Hauptmenue"              //    [ 1] german
  };

  //===================================================

  static final String surfModeTopic[]
    = surfModeHelp;

  /**
   * Assigns the existing array rather than copying it, so surfSetTopic and surfSetHelp are the
   * same object.
   */
  static final String surfSetTopic[]
    = surfSetHelp;

  static final String optionTopic[]
    = optionHelp;

  static final String prefetchTopic[]
    = prefetchHelp;

  /**
   * The topic aliases give other names to the same arrays, so changing an element through either
   * name affects both.
   */
  static final String mirrorTopic[]
    = mirrorHelp;

  //===================================================

  static final String filterAdvertisingTopic[]
    = filterAdvertisingHelp;

  /**
   * Also an alias of an existing array rather than a copy.
   */
  static final String filterSessionTopic[]
    = filterSessionHelp;

  //===================================================

  static final String logTopic[]
    = logHelp;

  //===================================================


  static final String navigationAltHelp[] = {
    "Navigation",           //    [ 0]
    "Navigation"            //    [ 1]
  };

  /**
   * The names from here on are a separate set of page names; some of them repeat earlier ones as
   * distinct arrays.
   */
  static final String domainHelp[] = {
    "Domain",               //    [ 0]
    "Domain"                //    [ 1]
  };

  static final String domainNavigationHelp[] = {
    "DomainNavigation",    //    [ 0]
    "DomainNavigation"     //    [ 1]
  };

  static final String directoryHelp[] = {
    "Directory",           //    [ 0]
    "Verzeichnis"          //    [ 1]
  };

  static final String directoryNavigationHelp[] = {
    "DirectoryNavigation", //    [ 0]
    "VerzeichnisNavigation" //   [ 1]
  };

  /**
   * The English and German names differ only in the spelling of "Local"/"Lokale".
   */
  static final String localSitemapHelp[] = {
    "LocalSitemap",        //    [ 0]
    "LokaleSitemap"         //   [ 1]
  };

  static final String filterAltHelp[] = {
    "Filter",              //    [ 0]
    "Filter"                //   [ 1]
  };

  static final String archivalHelp[] = {
    "Archival",            //    [ 0]
    "Archivierung"          //   [ 1]
  };

  static final String advertisingHelp[] = {
    "Advertising",         //    [ 0]
    "Werbung"               //   [ 1]
  };

  static final String sessionHelp[] = {
    "Session",             //    [ 0]
    "Session"               //   [ 1]
  };

  /**
   * Holds the same names as searchHelp, but as a separate array.
   */
  static final String searchAltHelp[] = {
    "Search",              //    [ 0]
    "Suche"                 //   [ 1]
  };

  static final String indexingHelp[] = {
    "Indexing",            //    [ 0]
    "Indexierung"           //   [ 1]
  };

  static final String updateAltHelp[] = {
    "Update",              //    [ 0]
    "Update"                //   [ 1]
  };

  /**
   * With languageIndex 1 this resolves to Konvertieren.html.
   */
  static final String convertHelp[] = {
    "Convert",             //    [ 0]
    "Konvertieren"          //   [ 1]
  };

  static final String evaluationHelp[] = {
    "Evaluation",          //    [ 0]
    "Evaluierung"           //   [ 1]
  };

  /**
   * The last pair; like all the others, it must keep two elements so that index 1 is valid.
   */
  static final String evaluationLicenseHelp[] = {
    "EvaluationLicense",   //    [ 0]
    "EvaluierungsLizenz"    //   [ 1]
  };

  //===================================================
}
