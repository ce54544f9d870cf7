package unnamed;

/**
 * Keywords and values of the option file (MM3-WebAssistant.option) and of the option pages:
 * each String[] lists the tokens of one choice key by index.
 */
public interface ConfigReader {

  /** access: this computer only (0), the accessIp ranges (1), every client (2) */
  String[] accessChoices = { "local", "ip", "all" };

  String[] accessModes = accessChoices;

  /** autoUpdate: check each week (0) or month (1) */
  String[] autoUpdateChoices = { "week", "month" };

  String[] autoUpdateModes = autoUpdateChoices;

  /** historyOnlineNew: a new history file each day, week or month */
  String[] historyOnlineChoices = { "day", "week", "month" };

  /** language (languageIndex) */
  String[] languageChoices = Configurable.LANGUAGE_CODES;

  String[] languageNames = languageChoices;

  /** lsSort and lsView: the sort= and view= tokens of the ls page */
  String[] lsSortChoices = { "date", "size", "name", "type" };

  String[] lsViewChoices = Persistable.viewNames;

  String[] dbSortChoices = Persistable.sortNames;

  String[] dbViewChoices = Persistable.viewNames;

  /** sort= of the directory compare (update) results: size (0), match ratio (1), name (2) */
  String[] SORT_KEYS = { "size", "ratio", "name" };

  String[] difSortChoices = SORT_KEYS;

  int[] fontSizes = { 10, 11, 12, 13, 14, 16, 18, 20 };

  int[] fontSizeLevels = fontSizes;

  int[] searchHits = { 10, 20, 30, 50, 100 };

  int[] searchLevels = searchHits;

  /** reload times (older option files) */
  String[] reloadTimeChoices = Archivable.reloadTimeLabels;

  String[] reloadTimeNames = reloadTimeChoices;

  /** index of the default reload time (1 ms) */
  int reloadTimeDefault = 0;

  int reloadTimeIndex = reloadTimeDefault;

  /** frettDepth and frettFollow (older option files) */
  int[] frettDepthValues = Archivable.depthChoices;

  String[] frettFollowChoices = Archivable.followChoices;

  int[] prefetchFollows = { 0, 1, 2, 3 };

  String[] localLinkModes = Archivable.localLinkMarkChoices;

  String[] changeTextModes = Archivable.changeTextMarkChoices;

  String[] userAgentModes = Archivable.userAgentModeChoices;

  String[] ftpPasswordModes = Archivable.ftpPasswordChoices;

  /** mirrorReport */
  String[] mirrorReportModes = { "no", "new", "all" };

  /** default of isTrayIcon */
  boolean trayIconEnabled = true;
}
