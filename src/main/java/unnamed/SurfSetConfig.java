/*
 * Reads and writes one surf-set settings file per WebAssistantSettings object, named after
 * data.name with a .surfSet suffix in configSetDir. Loading goes from load to applySettings. It
 * first turns list-valued keys into arrays: cache directories and the archival, URL, session and
 * mark filter names. It also renames legacy keys and may generate and persist URL or session
 * filters, then hands off to applyFields for the single-valued settings. Saving goes through save
 * and saveFile to appendTo, which writes the body as key=value lines grouped under '#' headers.
 * The DES cipher and key built in the constructor serve both directions, decrypting proxy
 * passwords on read and encrypting them on write.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/*
 * サーフセット(監視)設定ファイル
 * 動作設定
 * URLフィルタ
 * セッションフィルタ
 * マークフィルタ
 */
public final class SurfSetConfig extends ConfigFile implements Archivable {
 /**
  * Shared application settings; dataDir, tempDir and the scripting flag are all taken from here.
  */
 private static final AppConfig config = AppConfig.INSTANCE;

 /** サーフセット(監視)設定ディレクトリ */
 public static final File configSetDir = new File(config.dataDir, "config/surfSet/");

 /**
  * Both stay null if the constructor's DES setup throws, and are then passed as null to
  * readEncryptedString and appendEncryptedField.
  */
 private Cipher cipher;
 private SecretKey secretKey;

 /** コンストラクタ */
  public SurfSetConfig() {
   // Any exception from the provider lookup or the key spec is swallowed, so construction itself
   // never throws; DESKeySpec takes the first 8 bytes of keyData as the key.
   try {
    /* 暗号鍵をインポート */
    byte[] keyData = "MM3WAPro".getBytes(StandardCharsets.US_ASCII);
    this.cipher = Cipher.getInstance("DES");
    this.secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyData));
   } catch (Exception e) {
    /* 暗号鍵の取得に失敗 */
   }
  }

 /**
  * 設定ファイルを保存
  * @param data サーフセット(監視)設定データ
  */
 public final void save(WebAssistantSettings data) {
   // The file name depends only on data.name, so two settings objects with the same name write to
   // the same file.
   saveFile(configSetDir, new StringBuilder(20).append(data.name).append(".surfSet").toString(), "MM3-WebAssistant SurfSet ", 2, data);
 }

 /** 設定ファイルをロード */
 public final void applySettings(OptionMap options, WebAssistantSettings data) {
  // A null target returns before any key is renamed or read, so options is left untouched.
  if (data == null) {
   return;
  }

  // Each entry is resolved with PathUtils.resolvePath against dataDir, except ".", which maps to
  // tempDir. The LinkedHashSet compares the resolved strings, so two entries resolving to the same
  // path collapse into one while first-seen order is kept; [".", "a", "a"] gives two directories,
  // tempDir then the resolved "a".
  if (options.containsKey("cacheActive")) {
   /* ディレクトリ名指定 "."は一時ディレクトリ */
   String[] dirNames = toStringArray(options.get("cacheActive"));
   Set<String> paths = new LinkedHashSet<>();
   PathUtils pathUtils = new PathUtils();
   File dataDir = AppConfig.INSTANCE.dataDir;
   int limit = dirNames.length;
   for (int i = 0; i < limit; i++) {
    paths.add((".".equals(dirNames[i])) ? config.tempDir.toString() : pathUtils.resolvePath(dataDir, dirNames[i]).toString());
   }
   // An empty list still falls back to tempDir, so directories is never empty once the key is
   // present; limit is reused first as the count and then as the write index.
   if ((limit = paths.size()) == 0) {
    data.directories = new File[] {config.tempDir};
   } else {
    data.directories = new File[limit];
    limit = 0;
    for (String s : paths) {
     data.directories[limit++] = new File(s);
    }
   }
  }

  // A blank or missing value becomes the built-in style; otherwise a trailing ';' is ensured, so
  // "color:red" becomes "color:red;" while "color:red;" is kept as is.
  if (options.containsKey("localLinkManual")) {
   /* 選択スタイルをセミコロンで終端しておく 未指定なら既定のスタイル */
   String style = options.findString("localLinkManual");
   if (style != null && (style = style.trim()).length() > 0) {
    if (style.lastIndexOf(';') != style.length() - 1) {
     style = new StringBuilder(style.length() + 1).append(style).append(';').toString();
    }
   } else {
    style = "background-color:#9c6;text-decoration:underline;cursor:crosshair;";
   }
   data.selectedStyle = style;
  }

  /* 旧キー名の互換 */
  renameKey(options, "isGZip", "isZip");
  // An empty list is stored as null rather than a zero-length array; a non-empty one is sorted in
  // place.
  if (options.containsKey("archivalFilter")) {
   data.rules = toStringArray(options.get("archivalFilter"));
   if (data.rules.length == 0) {
    data.rules = null;
   } else {
    Arrays.sort(data.rules);
   }
  }

  // URL filter names come from advertisingFilter first, then urlFilter, then rules built from
  // filterDomain, filterSubDomain, filterDir and filterFile; if none yields anything, ruleNames
  // keeps the value data already had.
  if (options.containsKey("advertisingFilter")) {
   data.ruleNames = toStringArray(options.get("advertisingFilter"));
  } else {
   if (options.containsKey("urlFilter")) {
    data.ruleNames = toStringArray(options.get("urlFilter"));
   } else {
    /* ドメイン名等の個別フィルタ指定からURLフィルタを生成 */
    String[] items = buildUrlFilters(options, data);
    if (items != null) {
     data.ruleNames = items;
    }
   }
  }
  // This normalization runs even when no key was present, so a pre-existing zero-length array also
  // becomes null.
  if ((data.ruleNames == null) || (data.ruleNames.length == 0)) {
   data.ruleNames = null;
  } else {
   Arrays.sort(data.ruleNames);
  }

  // When this.version is 1, sessionFilter holds raw domain/pattern entries that are turned into a
  // new filter; otherwise it is read as a plain list of filter names.
  if (this.version == 1) {
   /* セッションフィルタを生成 */
   data.ruleListNames = buildSessionFilters(options, data);
  } else {
   if (options.containsKey("sessionFilter")) {
    data.ruleListNames = toStringArray(options.get("sessionFilter"));
   }
  }
  // In the version 1 branch buildSessionFilters never returns an empty array, so the result is
  // always sorted here, e.g. {"session", "news"} becomes {"news", "session"}.
  if ((data.ruleListNames == null) || (data.ruleListNames.length == 0)) {
   data.ruleListNames = null;
  } else {
   Arrays.sort(data.ruleListNames);
  }

  /* 旧キー名の互換 */
  renameKey(options, "isSessionFilter", "isSession");
  // Same null-for-empty and sort-in-place rule as the archival filter list.
  if (options.containsKey("markFilter")) {
   data.ruleListSources = toStringArray(options.get("markFilter"));
   if (data.ruleListSources.length == 0) {
    data.ruleListSources = null;
   } else {
    Arrays.sort(data.ruleListSources);
   }
  }

  /* 旧キー名の互換 */
  renameKey(options, "isUserAgentChange", "isUserAgentAdd");
  // These renames must run before applyFields, which looks up only the current key names; without
  // them, files using the older names would lose their prefetch settings.
  renameKey(options, "prefetchDepth", "frettDepth");
  renameKey(options, "prefetchFollow", "frettFollow");
  renameKey(options, "isPrefetchLinkAll", "isFrettLinkAll");
  renameKey(options, "isPrefetchLinkImg", "isFrettLinkImg");
  renameKey(options, "isPrefetchLinkPdf", "isFrettLinkPdf");
  renameKey(options, "isPrefetchLinkZip", "isFrettLinkZip");

  // A fresh empty map is passed as fields on every load and threaded through every read helper in
  // applyFields.
  applyFields(options, new HashMap(), data);
  return;
 }

 /** 設定ファイルをロード */
 public final void applyFields(OptionMap options, HashMap fields, WebAssistantSettings data) {
  /* 動作設定 */
  data.autoProxy = readBoolean(options, fields, "isOnline", data.autoProxy);
  // Both reload times are looked up through the parallel arrays reloadTimeLabels and
  // reloadTimeValues, the same pair appendMapped uses in the opposite direction when writing.
  data.sizeLimit = readLongChoice(options, fields, "htmlReloadTime", reloadTimeLabels, reloadTimeValues, data.sizeLimit);
  data.sizeBase = readLongChoice(options, fields, "gifReloadTime", reloadTimeLabels, reloadTimeValues, data.sizeBase);
  data.logEnabled = readBoolean(options, fields, "isHtmlReloadSize", data.logEnabled);
  data.gifSizeCheck = readBoolean(options, fields, "isGifReloadSize", data.gifSizeCheck);

  /* リンクスタイル */
  data.directEnabled = readBoolean(options, fields, "isLocalLinkOffline", data.directEnabled);
  data.proxyEnabled = readBoolean(options, fields, "isLocalLinkOnline", data.proxyEnabled);
  // The chosen style index is paired with localLinkManual, which applySettings already read into
  // selectedStyle.
  data.colorStyleIndex = readChoice(options, fields, "localLinkMark", localLinkMarkChoices, data.colorStyleIndex);

  /* 差分 */
  data.highlight = readBoolean(options, fields, "isChangeText", data.highlight);
  data.highlightMode = readChoice(options, fields, "changeTextMark", changeTextMarkChoices, data.highlightMode);
  data.highlightStyle = readString(options, fields, "changeTextManual", data.highlightStyle);

  /* フィルタ */
  for (int i = 4; i-- > 0;) {
   data.enabledFlags[i] = readBoolean(options, fields, flagKeys[i], data.enabledFlags[i]);
   data.modes[i] = readChoice(options, fields, modeKeys[i], modeLabels, data.modes[i]);
   data.values[i] = readString(options, fields, valueKeys[i], data.values[i]);
  }
  data.updateFilteredValues();

  /* プリフェッチ */
  data.limit = readIntChoice(options, fields, "prefetchDepth", depthChoices, data.limit);
  data.retries = readChoice(options, fields, "prefetchFollow", followChoices, data.retries);
  data.debug = readBoolean(options, fields, "isPrefetchLinkAll", data.debug);
  data.keepAlive = readBoolean(options, fields, "isPrefetchLinkPdf", data.keepAlive);
  data.bypassLocal = readBoolean(options, fields, "isPrefetchLinkImg", data.bypassLocal);
  data.ftpPassive = readBoolean(options, fields, "isPrefetchLinkZip", data.ftpPassive);

  /* アーカイブ共通 */
  data.useDefaultRules = readBoolean(options, fields, "isStore", data.useDefaultRules);
  data.trackHistory = readBoolean(options, fields, "isGZip", data.trackHistory);

  // appendTo writes only the corrected spelling, so re-saving drops the old key.
  if (options.containsKey("isStopBrowserDeletFile")) {
   /* 旧キー名(綴り誤り)があればそちらを優先 */
   data.strictMode = readBoolean(options, fields, "isStopBrowserDeletFile", data.strictMode);
  } else {
   data.strictMode = readBoolean(options, fields, "isStopBrowserDeleteFile", data.strictMode);
  }

  /* アーカイバルフィルタ */
  data.setPacRulesEnabled(readBoolean(options, fields, "isArchivalFilter", data.usePacRules));

  /* URLフィルタ(広告フィルタ) */
  data.setRuleNamesEnabled(readBoolean(options, fields, "isAdvertisingFilter", data.useRuleNames));

  /* セッションフィルタ */
  data.setRuleListArrayEnabled(readBoolean(options, fields, "isSessionFilter", data.useRuleList));

  /* マークフィルタ */
  data.setRuleListEnabled(readBoolean(options, fields, "isMark", data.useRuleListArray));

  /* プロキシURL */
  data.useAltRules = config.scripting
   ? readBoolean(options, fields, "isProxyURL", data.useAltRules) : false;
  // The proxy URL string is read even when useAltRules was just forced to false because scripting
  // is off.
  data.sourceUrl = readString(options, fields, "proxyURL", data.sourceUrl);

  // scriptText is cleared on every load, so any script held from earlier is dropped.
  data.scriptText = null;

  // Each setProxy call takes, in order, the enabled flag, host, port, basic-auth flag, user and
  // password, then the NTLM flag, user, password, workstation and domain. Both passwords are
  // decrypted with the shared cipher and key. Defaults come from data fields whose names differ
  // from the keys (the NTLM user defaults to httpRealm, its password to httpDomain), and appendTo
  // writes those same fields back under the same keys.
  data.setProxy(Protocol.HTTP,
   readBoolean(options, fields, "isProxyHttp", data.useHttpProxy),
   readString(options, fields, "proxyHttpHost", data.httpHost),
   readInt(options, fields, "proxyHttpPort", data.httpPort),
   readBoolean(options, fields, "isProxyHttpBasic", data.useHttpAuth),
   readString(options, fields, "proxyHttpBasicUser", data.httpUser),
   readEncryptedString(options, fields, "proxyHttpBasicPassword", data.httpPassword, cipher, secretKey),
   readBoolean(options, fields, "isProxyHttpNtlm", data.useHttpCredentials),
   readString(options, fields, "proxyHttpNtlmUser", data.httpRealm),
   readEncryptedString(options, fields, "proxyHttpNtlmPassword", data.httpDomain, cipher, secretKey),
   readString(options, fields, "proxyHttpNtlmWorkstation", data.httpScheme),
   readString(options, fields, "proxyHttpNtlmDomain", data.httpPath));

  data.setProxy(Protocol.HTTPS,
   readBoolean(options, fields, "isProxyHttps", data.useHttpsProxy),
   readString(options, fields, "proxyHttpsHost", data.httpsHost),
   readInt(options, fields, "proxyHttpsPort", data.httpsPort),
   readBoolean(options, fields, "isProxyHttpsBasic", data.useHttpsAuth),
   readString(options, fields, "proxyHttpsBasicUser", data.httpsUser),
   readEncryptedString(options, fields, "proxyHttpsBasicPassword", data.httpsPassword, cipher, secretKey),
   readBoolean(options, fields, "isProxyHttpsNtlm", data.useHttpsCredentials),
   readString(options, fields, "proxyHttpsNtlmUser", data.httpsRealm),
   readEncryptedString(options, fields, "proxyHttpsNtlmPassword", data.httpsDomain, cipher, secretKey),
   readString(options, fields, "proxyHttpsNtlmWorkstation", data.httpsScheme),
   readString(options, fields, "proxyHttpsNtlmDomain", data.httpsPath));

  data.setProxy(Protocol.FTP,
   readBoolean(options, fields, "isProxyFtp", data.useFtpProxy),
   readString(options, fields, "proxyFtpHost", data.ftpHost),
   readInt(options, fields, "proxyFtpPort", data.ftpPort),
   readBoolean(options, fields, "isProxyFtpBasic", data.useFtpAuth),
   readString(options, fields, "proxyFtpBasicUser", data.ftpUser),
   readEncryptedString(options, fields, "proxyFtpBasicPassword", data.ftpPassword, cipher, secretKey),
   readBoolean(options, fields, "isProxyFtpNtlm", data.useFtpCredentials),
   readString(options, fields, "proxyFtpNtlmUser", data.ftpRealm),
   readEncryptedString(options, fields, "proxyFtpNtlmPassword", data.ftpDomain, cipher, secretKey),
   readString(options, fields, "proxyFtpNtlmWorkstation", data.ftpScheme),
   readString(options, fields, "proxyFtpNtlmDomain", data.ftpPath));

  // This test reads useHttpProxy, useHttpsProxy and useFtpProxy only after all three setProxy
  // calls have run.
  if (data.useAltRules && (data.useHttpProxy || data.useHttpsProxy || data.useFtpProxy)) {
   /* 外部プロキシ使用時はプロキシURLを無効にする */
   data.useAltRules = false;
  }

  data.useCache = readBoolean(options, fields, "isRefererOnlyInDomain", data.useCache);
  data.useNames = readBoolean(options, fields, "isUserAgentChange", data.useNames);
  data.nameMode = readChoice(options, fields, "userAgentMode", userAgentModeChoices, data.nameMode);
  data.defaultName = readString(options, fields, "userAgentManual", data.defaultName);
  // The user agent text is trimmed only after userAgentManual has been read.
  data.trimDefaultName();

  data.useRetries = readBoolean(options, fields, "isCookieFromServer", data.useRetries);
  data.useTimeouts = readBoolean(options, fields, "isCookieToServer", data.useTimeouts);

  data.useLogging = readBoolean(options, fields, "isHttps", data.useLogging);

  // ftpPassword is a choice index against ftpPasswordChoices, not a password; the free text sits
  // in ftpPasswordManual.
  data.logMode = readChoice(options, fields, "ftpPassword", ftpPasswordChoices, data.logMode);
  data.logPrefix = readString(options, fields, "ftpPasswordManual", data.logPrefix);

  // refresh is called last, after every field above has been assigned.
  data.refresh();
  return;
 }

 /**
  * ドメイン名、サブドメイン名、ディレクトリ、ファイル名フィルタからURLフィルタを生成
  * @param options 設定テーブル
  * @param data サーフセット(監視)設定データ
  * @return 生成したURLフィルタ名 生成しなかった場合はnull
  */
 private static String[] buildUrlFilters(OptionMap options, WebAssistantSettings data) {
  String[] items;
  List list = new ArrayList();
  if (options.containsKey("filterDomain")) {
   for (int i = (items = toStringArray(options.get("filterDomain"))).length; i-- > 0;) {
    list.add(new PlainRule(new StringBuilder("*.").append(items[i]).append(".*").toString()));
   }
  }

  if (options.containsKey("filterSubDomain")) {
   for (int i = (items = toStringArray(options.get("filterSubDomain"))).length; i-- > 0;) {
    list.add(new PlainRule(items[i] + ".*.*"));
   }
  }

  if (options.containsKey("filterDir")) {
   for (int i = (items = toStringArray(options.get("filterDir"))).length; i-- > 0;) {
    list.add(new PlainRule(new StringBuilder("*.*.*/*").append(items[i]).append("*/").toString()));
   }
  }

  if (options.containsKey("filterFile")) {
   for (int i = (items = toStringArray(options.get("filterFile"))).length; i-- > 0;) {
    list.add(new PlainRule(new StringBuilder("*.*.*/*/").append(items[i]).toString()));
   }
  }

  // The name starts as data.name and gets [1], [2] and so on appended until PlainFilter.instance
  // has no list by that name; with "news" and "news[1]" taken the result is "news[2]". The list is
  // registered in memory and saved under config/filter/url/. isFilter is then renamed to
  // isAdvertisingFilter so that applyFields picks up the enable flag.
  if (!list.isEmpty()) {
   /* 既存の名前と重ならないよう番号を付けて登録し保存 */
   RuleIndex index = PlainFilter.instance;
   String name = data.name;
   for (int i = 1; index.getList(name) != null; i++) {
    name = new StringBuilder(20).append(data.name).append('[').append(i).append(']').toString();
   }
   index.putList(name, list);
   new UrlFilterList("config/filter/url/", "URL").saveFilter(name, list);
   renameKey(options, "isAdvertisingFilter", "isFilter");
   items = new String[] {name};
   return items;
  }

  return null;
 }

 /**
  * セッションフィルタ指定からセッションフィルタを生成
  * 各指定の先頭語をドメイン、残りの語をパターンとする
  * @param options 設定テーブル
  * @param data サーフセット(監視)設定データ
  * @return 使用するセッションフィルタ名
  */
 private static String[] buildSessionFilters(OptionMap options, WebAssistantSettings data) {
  // The result always starts with the fixed name "session" and adds the generated name only when
  // at least one rule was built.
  RuleIndex index = EmptyRuleIndex.INSTANCE;
  String session = null;
  if (options.containsKey("sessionFilter")) {
   List list = new ArrayList();
   String[] items = toStringArray(options.get("sessionFilter"));
   for (int limit = items.length; limit-- > 0;) {
    List<String> ss = new ArrayList<>();
    // Tokens split on space, comma and tab are trimmed, lower-cased and de-duplicated. The first
    // token is the domain and each later one a pattern, so "Example.com, SID jsessionid" yields
    // two UrlRule2 entries for "*.example.com.*", with "*jsessionid*" and with "*sid*". An entry
    // with fewer than two distinct tokens adds nothing.
    for (StringTokenizer tokenizer = new StringTokenizer(items[limit], " ,\t", false); tokenizer.hasMoreTokens();) {
     String s;
     if (!(s = tokenizer.nextToken().trim().toLowerCase()).isEmpty()) {
      if (!ss.contains(s)) {
       ss.add(s);
      }
     }
    }
    int size;
    if ((size = ss.size()) >= 2) {
     for (; --size > 0;) {
      list.add(new UrlRule2(new StringBuilder("*.").append(ss.get(0)).append(".*").toString(),
       4, new StringBuilder("*").append(ss.get(size)).append("*").toString()));
     }
    }
   }

   if (!list.isEmpty()) {
    session = data.name;
    // Only one suffix is tried: if data.name is taken, the name becomes data.name + "[1]" and that
    // name is not checked again.
    if (index.getList(session) != null) {
     session = session + "[1]";
    }
    index.putList(session, list);
    new SessionFilterStore().saveSessionFilter(session, list);
   }
  }

  if (session == null) {
   return new String[] {"session"};
  }

  return new String[] {"session", session};
 }

 /**
  * 設定ファイルをロード
  * @param data サーフセット(監視)設定データ
  */
 @Override
 public final void load(ConfigSection section, Object data) {
  // data must be a WebAssistantSettings, or the cast throws ClassCastException.
  applySettings((OptionMap) section, (WebAssistantSettings) data);
  return;
 }

 /**
  * サーフセット設定ファイルのボディのみを作成
  * ヘッダーは呼び出し先で生成
  * @param buffer バッファ
  * @param raw サーフセット設定データ
  */
 @Override
 protected final void appendTo(StringBuilder buffer, Object raw) {
  // Lines end in CRLF; the first is data.name as a '#' comment, and each group starts with a blank
  // line and a '#' header.
  WebAssistantSettings data = (WebAssistantSettings) raw;
  if (data == null) {
   return;
  }

  /* 設定名をコメントとして出力 */
  buffer.append('#').append(data.name).append("\r\n");

  /* 動作設定 */
  buffer.append("\r\n#surf mode\r\n");
  appendBoolean(buffer, "isOnline", data.autoProxy);
  appendMapped(buffer, "htmlReloadTime", data.sizeLimit, reloadTimeValues, reloadTimeLabels);
  appendBoolean(buffer, "isHtmlReloadSize", data.logEnabled);
  appendMapped(buffer, "gifReloadTime", data.sizeBase, reloadTimeValues, reloadTimeLabels);
  appendBoolean(buffer, "isGifReloadSize", data.gifSizeCheck);

  /* キャッシュアーカイブ */
  buffer.append("\r\n#cache archive\r\n");
  // pendingDirectories, when non-null, is written in place of directories.
  appendFiles(buffer, "cacheActive", data.pendingDirectories == null ? data.directories : data.pendingDirectories);

  /* リンクスタイル */
  buffer.append("\r\n#links\r\n");
  appendBoolean(buffer, "isLocalLinkOffline", data.directEnabled);
  appendBoolean(buffer, "isLocalLinkOnline", data.proxyEnabled);
  appendIndexed(buffer, "localLinkMark", data.colorStyleIndex, localLinkMarkChoices);
  appendField(buffer, "localLinkManual", data.selectedStyle);

  buffer.append("\r\n#difference\r\n");
  appendBoolean(buffer, "isChangeText", data.highlight);
  appendIndexed(buffer, "changeTextMark", data.highlightMode, changeTextMarkChoices);
  appendField(buffer, "changeTextManual", data.highlightStyle);

  /* フィルタ */
  buffer.append("\r\n#\r\n");
  // Slots are written from 3 down to 0, the same order applyFields reads them in.
  for (int i = 4; i-- > 0;) {
   appendBoolean(buffer, flagKeys[i], data.enabledFlags[i]);
   appendIndexed(buffer, modeKeys[i], data.modes[i], modeLabels);
   appendField(buffer, valueKeys[i], data.values[i]);
  }

  /* プリフェッチ */
  buffer.append("\r\n#Prefetch\r\n");
  // Written as a raw number although applyFields reads it as a choice from depthChoices.
  appendLong(buffer, "prefetchDepth", data.limit);
  appendIndexed(buffer, "prefetchFollow", data.retries, followChoices);
  appendBoolean(buffer, "isPrefetchLinkAll", data.debug);
  appendBoolean(buffer, "isPrefetchLinkPdf", data.keepAlive);
  appendBoolean(buffer, "isPrefetchLinkImg", data.bypassLocal);
  appendBoolean(buffer, "isPrefetchLinkZip", data.ftpPassive);

  /* アーカイブ共通 */
  buffer.append("\r\n#Archival filter\r\n");
  appendBoolean(buffer, "isStore", data.useDefaultRules);
  appendBoolean(buffer, "isGZip", data.trackHistory);
  appendBoolean(buffer, "isStopBrowserDeleteFile", data.strictMode);

  /* アーカイバルフィルタ */
  appendBoolean(buffer, "isArchivalFilter", data.usePacRules);
  appendAll(buffer, "archivalFilter", data.rules);
  buffer.append("\r\n");

  /* URLフィルタ(広告フィルタ) */
  buffer.append("\r\n#Advertising filter\r\n");
  appendBoolean(buffer, "isAdvertisingFilter", data.useRuleNames);
  appendAll(buffer, "advertisingFilter", data.ruleNames);
  buffer.append("\r\n");

  /* セッションフィルタ */
  buffer.append("\r\n#Session filter\r\n");
  appendBoolean(buffer, "isSessionFilter", data.useRuleList);
  appendAll(buffer, "sessionFilter", data.ruleListNames);
  buffer.append("\r\n");

  /* マークフィルタ */
  buffer.append("\r\n#Mark filter\r\n");
  appendBoolean(buffer, "isMark", data.useRuleListArray);
  appendAll(buffer, "markFilter", data.ruleListSources);
  buffer.append("\r\n");

  /* 外部プロキシ(HTTP) */
  buffer.append("\r\n#HTTP protocol\r\n");
  appendBoolean(buffer, "isProxyURL", data.useAltRules);
  appendField(buffer, "proxyURL", data.sourceUrl);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyHttp", data.useHttpProxy);
  appendField(buffer, "proxyHttpHost", data.httpHost);
  appendLong(buffer, "proxyHttpPort", data.httpPort);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyHttpBasic", data.useHttpAuth);
  appendField(buffer, "proxyHttpBasicUser", data.httpUser);
  // Passwords go through appendEncryptedField with the same cipher and key that applyFields uses
  // to decrypt them; the NTLM password lives in httpDomain.
  appendEncryptedField(buffer, "proxyHttpBasicPassword", data.httpPassword, cipher, secretKey);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyHttpNtlm", data.useHttpCredentials);
  appendField(buffer, "proxyHttpNtlmUser", data.httpRealm);
  appendEncryptedField(buffer, "proxyHttpNtlmPassword", data.httpDomain, cipher, secretKey);
  appendField(buffer, "proxyHttpNtlmWorkstation", data.httpScheme);
  appendField(buffer, "proxyHttpNtlmDomain", data.httpPath);
  buffer.append("\r\n");

  /* 外部プロキシ(HTTPS) */
  appendBoolean(buffer, "isProxyHttps", data.useHttpsProxy);
  appendField(buffer, "proxyHttpsHost", data.httpsHost);
  appendLong(buffer, "proxyHttpsPort", data.httpsPort);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyHttpsBasic", data.useHttpsAuth);
  appendField(buffer, "proxyHttpsBasicUser", data.httpsUser);
  appendEncryptedField(buffer, "proxyHttpsBasicPassword", data.httpsPassword, cipher, secretKey);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyHttpsNtlm", data.useHttpsCredentials);
  appendField(buffer, "proxyHttpsNtlmUser", data.httpsRealm);
  appendEncryptedField(buffer, "proxyHttpsNtlmPassword", data.httpsDomain, cipher, secretKey);
  appendField(buffer, "proxyHttpsNtlmWorkstation", data.httpsScheme);
  appendField(buffer, "proxyHttpsNtlmDomain", data.httpsPath);
  buffer.append("\r\n");

  /* 外部プロキシ(FTP) */
  appendBoolean(buffer, "isProxyFtp", data.useFtpProxy);
  appendField(buffer, "proxyFtpHost", data.ftpHost);
  appendLong(buffer, "proxyFtpPort", data.ftpPort);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyFtpBasic", data.useFtpAuth);
  appendField(buffer, "proxyFtpBasicUser", data.ftpUser);
  appendEncryptedField(buffer, "proxyFtpBasicPassword", data.ftpPassword, cipher, secretKey);
  buffer.append("\r\n");
  appendBoolean(buffer, "isProxyFtpNtlm", data.useFtpCredentials);
  appendField(buffer, "proxyFtpNtlmUser", data.ftpRealm);
  appendEncryptedField(buffer, "proxyFtpNtlmPassword", data.ftpDomain, cipher, secretKey);
  appendField(buffer, "proxyFtpNtlmWorkstation", data.ftpScheme);
  appendField(buffer, "proxyFtpNtlmDomain", data.ftpPath);
  buffer.append("\r\n");

  buffer.append("\r\n#HTTP protocol\r\n");
  appendBoolean(buffer, "isRefererOnlyInDomain", data.useCache);
  buffer.append("\r\n");
  appendBoolean(buffer, "isUserAgentChange", data.useNames);
  appendIndexed(buffer, "userAgentMode", data.nameMode, userAgentModeChoices);
  appendField(buffer, "userAgentManual", data.defaultName);
  buffer.append("\r\n");
  // The order here differs from the read order, which does not matter because applyFields looks up
  // each key by name.
  appendBoolean(buffer, "isCookieToServer", data.useTimeouts);
  appendBoolean(buffer, "isCookieFromServer", data.useRetries);

  buffer.append("\r\n#HTTPS protocol\r\n");
  appendBoolean(buffer, "isHttps", data.useLogging);

  buffer.append("\r\n#FTP protocol\r\n");
  // Written as an index into ftpPasswordChoices, matching readChoice in applyFields.
  appendIndexed(buffer, "ftpPassword", data.logMode, ftpPasswordChoices);
  appendField(buffer, "ftpPasswordManual", data.logPrefix);
  return;
 }
}
