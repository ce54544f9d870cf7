package unnamed;

/**
 * Keywords and values of the surf-set (.surfSet) and filter (.filter) files and of the /config
 * form: each String[] lists the tokens of one choice key by index.
 */
public interface Archivable {

  /** htmlReloadTime and gifReloadTime: the tokens of reloadTimeValues (ms) */
  String[] reloadTimeLabels = { "1ms", "0ms", "1min", "5min", "10min", "30min", "1h", "6h",
    "12h", "1d", "7d", "28d", "3360d" };

  /** reload times in milliseconds, the order of MainWindow2.timeOptions */
  long[] reloadTimeValues = { 1L, 0L, 60000L, 300000L, 600000L, 1800000L, 3600000L, 21600000L,
    43200000L, 86400000L, 604800000L, 2419200000L, 290304000000L };

  long[] reloadTimes = reloadTimeValues;

  long[] LONG_VALUES = reloadTimeValues;

  /** localLinkMark: the built-in style (0) or localLinkManual (1) */
  String[] localLinkMarkChoices = { "default", "manual" };

  /** changeTextMark: the built-in style (0) or changeTextManual (1) */
  String[] changeTextMarkChoices = localLinkMarkChoices;

  /** the four page marks (WebAssistantSettings.filteredValues): on/off, style choice, own style */
  String[] flagKeys = { "isPageMark1", "isPageMark2", "isPageMark3", "isPageMark4" };

  String[] modeKeys = { "pageMark1", "pageMark2", "pageMark3", "pageMark4" };

  String[] modeLabels = localLinkMarkChoices;

  String[] valueKeys = { "pageMarkManual1", "pageMarkManual2", "pageMarkManual3",
    "pageMarkManual4" };

  /** the built-in styles of the four page marks */
  String[] defaults = { "background-color:#fdd;", "background-color:#ffd;",
    "background-color:#dfd;", "background-color:#ddf;" };

  /** prefetchDepth */
  int[] depthChoices = { 0, 1, 2, 3, 4, 5 };

  int[] prefetchDepths = depthChoices;

  /** prefetchFollow */
  String[] followChoices = { "0", "1", "2", "3" };

  String[] followValues = followChoices;

  /** userAgentMode: defaultName after the browser's agent (0) or alone (1) */
  String[] userAgentModeChoices = { "append", "replace" };

  /** ftpPassword: the built-in password (0), the licence e-mail (1) or ftpPasswordManual (2) */
  String[] ftpPasswordChoices = { "default", "email", "manual" };

  /** session filter modes (UrlRule2.type) */
  String[] sessionModes = { "query0", "query1", "query2", "query3", "path", "directory",
    "semicolon", "text" };

  /** session filter modes of version 1 files (no mode 3) */
  String[] sessionModesV1 = { "query0", "query1", "query2", "path", "directory", "semicolon",
    "text" };
}
