/*
 * Reads the main program options from a config section into an AbstractConfig and writes them back
 * out in the same key layout. loadFromFile opens a UTF-8 reader and passes it to the inherited
 * loadFromReader, while load casts its arguments and hands them to applyConfigNode.
 * applyConfigNode first handles renamed keys and the access IP ranges, then calls
 * applyGeneralSettings for the shared option keys. For config versions 0 to 4 it also builds this
 * loader's own networkSettings from the older network keys. appendTo writes the "#" headed groups
 * and the "[accessIp" blocks that the read side consumes.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Liest und speichert die Programm-Optionen in der Datei "MM3-WebAssistant.option".
 */
public final class MainOptionsLoader extends ConfigFile implements ConfigReader, Archivable {

	/**
	 * Shared application singleton, used here for dataDir (the config folder) and tempDir (the
	 * fallback cache directory).
	 */
	private static final AppConfig appContext = AppConfig.INSTANCE;

	// Netzwerk-Einstellungen aus älteren Config-Versionen
	public WebAssistantSettings networkSettings;

	// --- Dateipfad ---
	public static final File configDir = new File(appContext.dataDir, "config/");

	// --------------- lesen/laden ---------------

	// einlesen der Datei
	public final void loadFromFile(final String filename, final AppConfig options) {
		// Any exception from opening or reading is caught and dropped, so a missing file leaves
		// the options untouched by this call.
		try {
			// The raw stream is not in the try-with-resources itself, but closing the
			// BufferedReader closes the InputStreamReader and this stream with it.
			final var fileReader = Files.newInputStream(Paths.get(filename));
			try (final var reader = new BufferedReader(new InputStreamReader(fileReader, StandardCharsets.UTF_8))) {
				loadFromReader(reader, options);
			}
		} catch (Exception ex) {}
	}

	// Optionsdaten speichern
	public final void loadOptions(final AppConfig options) {
		// Hands the options to the inherited saveFile with the fixed folder, file name, header
		// text and type code 6.
		saveFile(configDir, "MM3-WebAssistant.option", "MM3-WebAssistant Option ", 6 /*TYPE_MAIN_DATA*/, options);
	}

	@Override
	public final void load(final ConfigSection source, final Object data) {
		// The casts throw ClassCastException if the section is not an OptionMap or the data is not
		// an AbstractConfig.
		applyConfigNode((OptionMap) source, (AbstractConfig) data);
	}

	/**
	 * Übergibt den Inhalt des ConfigSection in die Optionen des Programms.
	 *
	 */
	public final void applyConfigNode(final OptionMap section, final AbstractConfig options) {
		// A null options object ends the call before any key is renamed or read.
		if (options == null) return; // keine Optionen zum laden
		final OptionMap source = section;

		// >>>>> Kompatibilität zu älteren Versionen: alte Schlüsselnamen übernehmen
		renameKey(source, "portPlain", "port");

		// Zugang einschränken
		if (source.containsKey("access")) options.access = indexOfChoice(source.findString("access"), accessChoices, 0);
		// Repeated accessIp sections come only in a MultiOptionMap (a file), not on the
		// command line. A range whose From or To fails to parse is skipped on its own.
		if (source.containsKey("accessIp")) {
			// Collects every accessIp range that parses; ranges are kept in the order the sections
			// appear.
			final var accessIps = new ArrayList<IpRange>();
			final List<OptionMap> list;
			// Only a MultiOptionMap can return the repeated accessIp sections, so for a plain
			// OptionMap the list stays null and the range list ends up empty. Example: two
			// sections, the second with an unparsable To, yield one range.
			if ((list = source instanceof MultiOptionMap ? ((MultiOptionMap) source).getList("accessIp") : null) != null)
				for (final var macIp: list) {
					try {
						final var ipRange = new IpRange();
						ipRange.setStart(IpRange.parseAddress(macIp.findString("From")));
						ipRange.setEnd(  IpRange.parseAddress(macIp.findString("To")));
						accessIps.add(ipRange);
					} catch (final Exception ex) { /* ignored */ }
				}
			// Ohne gültige Einträge wird der Zugang 1 auf 0 zurückgesetzt
			if (accessIps.isEmpty()) {
				// Only access value 1 is reset to 0 when no range survived; any other access value
				// is kept, and the previous accessIps array is left as it was.
				if (options.access == 1) options.access = 0;
			}
			else {
				// The exact-size array is filled by toArray and replaces the previous accessIps.
				final var data = new IpRange[accessIps.size()];
				options.accessIps = accessIps.toArray(data);
			}
		}
		else if (source.containsKey("accessIpFrom") && source.containsKey("accessIpTo"))
			try {
				final var ipRange = new IpRange();
				ipRange.setStart(IpRange.parseAddress(source.findString("accessIpFrom")));
				ipRange.setEnd(  IpRange.parseAddress(source.findString("accessIpTo")));
				options.accessIps = new IpRange[]{ipRange};
			} catch (final Exception ex) {
				if (options.access == 1) options.access = 0;
			}

		// The first-named keys in these renames are the ones applyGeneralSettings reads, so the
		// renames must run before that call.
		renameKey(source, "browserProgram", "browserPath");
		renameKey(source, "isLogError",   "isProtocolErr");
		renameKey(source, "isLogBrowser", "isProtocolBrowser");
		renameKey(source, "isLogPrefetch", "isProtocolFrett");
		renameKey(source, "isLogError",   "isProtocolError");

		// A fresh empty map is passed as the reset argument on every call.
		applyGeneralSettings(source, new HashMap<>(), options);

		// isHeadLess -> Offline
		if ((options instanceof AppConfig) && source.getBoolean("isHeadLess", false))
			((AppConfig) options).offline = true;

		// >>>>> Kompatibilität zu älteren Config-Versionen
		if ((version >= 0) && (version < 5)) {
			final var options2 = this;
			final OptionMap source2 = source;
			options2.networkSettings = new WebAssistantSettings();

			// Each value below is read with its own default, so a key missing from an older file
			// still gives a complete settings object.
			options2.networkSettings.autoProxy = source2.getBoolean("isOnline", true);

			// indexOfChoice maps the stored text to a position in reloadTimeChoices, with
			// reloadTimeDefault as the fallback index. That position then indexes
			// reloadTimeValues, so the two arrays must line up entry by entry.
			options2.networkSettings.sizeLimit = reloadTimeValues[indexOfChoice(source2.findString("htmlReloadTime"), reloadTimeChoices, reloadTimeDefault)];
			options2.networkSettings.sizeBase  = reloadTimeValues[indexOfChoice(source2.findString("gifReloadTime"),  reloadTimeChoices, reloadTimeDefault)];

			// Each setProxy call takes the same eleven values for one protocol. The default port
			// is 80 for HTTP, 443 for HTTPS and 21 for FTP, and getNonNegativeInt is used for the
			// port.
			options2.networkSettings.setProxy(Protocol.HTTP,
					source2.getBoolean("isProxyHttp", false),
					source2.getString( "proxyHttpHost", ""),
					source2.getNonNegativeInt("proxyHttpPort", 80),
					source2.getBoolean("isProxyHttpBasic", false),
					source2.getString( "proxyHttpBasicUser", ""),
					source2.getString( "proxyHttpBasicPassword", ""),
					source2.getBoolean("isProxyHttpNtlm", false),
					source2.getString( "proxyHttpNtlmUser", ""),
					source2.getString( "proxyHttpNtlmPassword", ""),
					source2.getString( "proxyHttpNtlmWorkstation", ""),
					source2.getString( "proxyHttpNtlmDomain", ""));

			options2.networkSettings.useNames = source2.getBoolean("isUserAgentAdd", true);

			options2.networkSettings.defaultName = source2.getString("userAgentManual", "MM3-WebAssistant");

			renameKey(source2, "isCookieFromServer", "isCookFromServer");
			renameKey(source2, "isCookieFromServer", "isCookFromServer");
			options2.networkSettings.useRetries = source2.getBoolean("isCookieFromServer", true);
			options2.networkSettings.useTimeouts = source2.getBoolean("isCookieToServer", true);

			options2.networkSettings.setProxy(Protocol.HTTPS,
					source2.getBoolean("isProxyHttps", false),
					source2.getString( "proxyHttpsHost", ""),
					source2.getNonNegativeInt("proxyHttpsPort", 443),
					source2.getBoolean("isProxyHttpsBasic", false),
					source2.getString( "proxyHttpsBasicUser", ""),
					source2.getString( "proxyHttpsBasicPassword", ""),
					source2.getBoolean("isProxyHttpsNtlm", false),
					source2.getString( "proxyHttpsNtlmUser", ""),
					source2.getString( "proxyHttpsNtlmPassword", ""),
					source2.getString( "proxyHttpsNtlmWorkstation", ""),
					source2.getString( "proxyHttpsNtlmDomain", ""));

			options2.networkSettings.setProxy(Protocol.FTP,
					source2.getBoolean("isProxyFtp", false),
					source2.getString( "proxyFtpHost", ""),
					source2.getNonNegativeInt("proxyFtpPort", 21),
					source2.getBoolean("isProxyFtpBasic", false),
					source2.getString( "proxyFtpBasicUser", ""),
					source2.getString( "proxyFtpBasicPassword", ""),
					source2.getBoolean("isProxyFtpNtlm", false),
					source2.getString( "proxyFtpNtlmUser", ""),
					source2.getString( "proxyFtpNtlmPassword", ""),
					source2.getString( "proxyFtpNtlmWorkstation", ""),
					source2.getString( "proxyFtpNtlmDomain", "") );

			// The choice index from ftpPassword is stored as logMode, and the free text
			// ftpPasswordManual becomes logPrefix.
			options2.networkSettings.logMode = indexOfChoice(source2.findString("ftpPassword"), ftpPasswordChoices, 0);
			options2.networkSettings.logPrefix = source2.getString("ftpPasswordManual", "");

			// "no" clears both flags, "offline" enables only directEnabled, and "online" enables
			// both. The fallback index 1 gives the offline combination.
			switch (indexOfChoice(source2.findString("localLink"), new String[]{"no","offline","online"}, 1)) {
			case 0: { options2.networkSettings.directEnabled=false; options2.networkSettings.proxyEnabled=false; break; }
			case 1: { options2.networkSettings.directEnabled=true;  options2.networkSettings.proxyEnabled=false; break; }
			case 2: { options2.networkSettings.directEnabled=true;  options2.networkSettings.proxyEnabled=true;  break; }
			}
			// Style choice index and free-text style string are read as a pair; the manual style
			// has a full CSS default.
			options2.networkSettings.colorStyleIndex = indexOfChoice(source2.findString("localLinkMark"), localLinkMarkChoices, 0);
			options2.networkSettings.selectedStyle = source2.getString("localLinkManual", "background-color:#9c6;text-decoration:underline;cursor:crosshair;");

			// Only the exact text "yes" enables highlight; a missing key gives false.
			options2.networkSettings.highlight = "yes".equals(source2.findString("changeText"));
			options2.networkSettings.highlightMode = indexOfChoice(source2.findString("changeTextMark"), changeTextMarkChoices, 0);
			options2.networkSettings.highlightStyle = source2.getString("changeTextManual", "");

			// parseIntChoice turns the stored depth text into a limit using frettDepthValues.
			options2.networkSettings.limit = parseIntChoice(source2.findString("frettDepth"), frettDepthValues);
			options2.networkSettings.retries = indexOfChoice(source2.findString("frettFollow"), frettFollowChoices, 0);

			options2.networkSettings.debug = source2.getBoolean("isFrettLinkAll", false);

			options2.networkSettings.bypassLocal = source2.getBoolean("isFrettLinkImg", false);
			options2.networkSettings.keepAlive = source2.getBoolean("isFrettLinkPdf", false);
			options2.networkSettings.ftpPassive = source2.getBoolean("isFrettLinkZip", false);

			options2.networkSettings.useDefaultRules = source2.getBoolean("isStore", true);

			// PAC rules are always switched off for settings built from an old config.
			options2.networkSettings.setPacRulesEnabled(false);

			// Liste der Speicherpfade bauen
			renameKey(source2, "cacheActive", "cacheActiv");
			// ';' beendet einen Pfad, ";;" steht für ein ';' im Pfad
			final String cacheActive;
			final String[] sourcePath;
			// A missing cacheActive key leaves sourcePath null, and the directory list of
			// networkSettings is then not set at all.
			if ((cacheActive = source2.findString("cacheActive")) == null) {
				sourcePath = null;
			} else {
				// A ";;" adds a literal ';' to the current path. A ';' at the very end closes the
				// last path, and any text after the last closing ';' is not added. Example:
				// "a;;b;" gives the single path "a;b".
				final int len = cacheActive.length();
				final var dirs = new ArrayList<String>();
				boolean isDir = false;
				var builder = new StringBuilder();
				for (int i=0; i<len; ++i) {
					final char chr;
					if ((chr = cacheActive.charAt(i)) == ';') {
						if (i >= (len-1)) isDir = true;
						else {
							if (cacheActive.charAt(++i) == ';') builder.append(';');
							else isDir = true;
						}
						if (isDir) {
							isDir = false;
							dirs.add(builder.toString());
							builder = new StringBuilder();
						}
					} else builder.append(chr);
				}
				// Copies the collected paths into an exact-size array.
				final String[] data = new String[dirs.size()];
				dirs.toArray(data);
				sourcePath = data;
			}
			if (sourcePath != null) {
				// The LinkedHashSet drops duplicate paths but keeps the first-seen order, and "."
				// is replaced by the temp directory. Example: ".", "x", "." becomes tempDir, "x".
				final Set<String> new1 = new LinkedHashSet<>();
				for (final var element: sourcePath)
					new1.add(".".equals(element) ? appContext.tempDir.toString() : element);
				int len;
				// An empty path list, for example from an empty cacheActive value, falls back to
				// the temp directory alone.
				if ((len = new1.size()) == 0) new1.add(appContext.tempDir.toString());
				// The array size is taken after the possible fallback entry, so it always matches
				// the set.
				options2.networkSettings.directories = new File[len=new1.size()];
				int i = 0;
				for (final var element: new1)
					options2.networkSettings.directories[i++] = new File(element);
			}

			// The last legacy value is read here, just before refresh applies the collected
			// settings.
			options2.networkSettings.trackHistory = source2.getBoolean("isZip", false);

			// setzt alle Einstellungen um
			options2.networkSettings.refresh();
		}
	}

	// --------------- übernehmen ---------------

	public static void applyGeneralSettings(final OptionMap source, final HashMap reset, final AbstractConfig options) {
		// #PROTOKOLL
		options.displayStatistic= readBoolean(source, reset, "isDisplayStatistic", options.displayStatistic);
		// Each read passes the current option value as its fallback, and the key names here match
		// the ones appendTo writes.
		options.displayProtocol = readBoolean(source, reset, "isDisplayProtocol", options.displayProtocol);
		options.showPages       = readBoolean(source, reset, "isLogBrowser", options.showPages);
		options.showHeaders     = readBoolean(source, reset, "isLogPrefetch", options.showHeaders);
		options.showBody        = readBoolean(source, reset, "isLogError", options.showBody);
		options.clientServerFrame = readBoolean(source, reset, "isClientServerFrame", options.clientServerFrame);

		// #URL-historie
		options.historyOnline = readBoolean(source, reset, "isHistoryOnline", options.historyOnline);
		options.historyOnlineNew = readChoice(source, reset, "historyOnlineNew", historyOnlineChoices, options.historyOnlineNew);
		options.historyOffline = readBoolean(source, reset, "isHistoryOffline", options.historyOffline);

		options.historyOfflineFormPost = readBoolean(source, reset, "isHistoryOfflineFormPost", options.historyOfflineFormPost);
		options.historyOfflineFormGet = readBoolean(source, reset, "isHistoryOfflineFormGet", options.historyOfflineFormGet);
		options.historyFileNotFound= readBoolean(source, reset, "isHistoryFileNotFound", options.historyFileNotFound);

		options.historySession     = readBoolean(source, reset, "isHistorySession", options.historySession);

		// #PROXY
		options.proxyHost = readString(source, reset, "host", options.proxyHost);
		// The stored key is "portPlain", which the rename at the start of applyConfigNode prepares
		// for older files.
		options.proxyPort= readInt(source, reset, "portPlain", options.proxyPort);
		options.portSSL  = readInt(source, reset, "portSSL", options.portSSL);

		// #BROWSERSTART
		options.logName       = readString(source, reset, "browserProgram", options.logName);
		options.browserStart  = readBoolean(source, reset, "isBrowserStart", options.browserStart);
		options.homeUrl       = readString(source, reset, "startPage", options.homeUrl);

		// "switch": aktuelle Sprache als "en"/"de" übernehmen
		if ("switch".equals(source.get("language"))) source.put("language", (Object) (options.isGerman() ? "de" : "en"));
		// By this point a "switch" language value has been replaced by "de" or "en" from the
		// current language, so readChoice sees a real choice.
		options.setLanguage(readChoice(source, reset, "language", languageChoices, options.languageIndex));

		// #Tray
		if (options.trayMenu) {
			// The tray keys are read only while trayMenu is set; otherwise the saved values are
			// ignored.
			options.trayIcon = readBoolean(source, reset, "isTrayIcon", options.trayIcon);
			options.iconified = readBoolean(source, reset, "isIconified", options.iconified);
		}

		// #NAVIGATION
		options.domainLabel = readString(source, reset, "lsComandDomain", options.domainLabel);
		options.subdomainLabel = readString(source, reset, "lsComandTop", options.subdomainLabel);
		options.acceptAltHost = readBoolean(source, reset, "isLsComandShort", options.acceptAltHost);
		options.domainShort = readString(source, reset, "lsComandShort", options.domainShort);
		// Runs after all four host label reads and before the remaining navigation values.
		options.normalizeHostParts();
		options.maxThreads = readInt(source, reset, "lsDomainAllCount", options.maxThreads);
		options.lsDomainHtml = readBoolean(source, reset, "isLsDomainHtml", options.lsDomainHtml);
		options.shortTimeout = readInt(source, reset, "lsDomainCompactCount", options.shortTimeout);
		options.longTimeout = readInt(source, reset, "lsDomainFilterCount", options.longTimeout);
		options.aliasLabel = readString(source, reset, "lsDomainFilter", options.aliasLabel);

		options.lsComandDir = readString(source, reset, "lsComandDir", options.lsComandDir);
		options.lsDirHtml = readBoolean(source, reset, "isLsDirHtml", options.lsDirHtml);
		options.lsSession = readBoolean(source, reset, "isLsSession", options.lsSession);
		options.lsSort = readChoice(source, reset, "lsSort", lsSortChoices, options.lsSort);
		options.lsView = readChoice(source, reset, "lsView", lsViewChoices, options.lsView);
		// The batch size goes through setBatchSize rather than a direct field assignment.
		options.setBatchSize(readInt(source, reset, "lsDirCount", options.batchSize));
		options.lsSubDir  = readBoolean(source, reset, "isLsSubDir", options.lsSubDir);

		// #DATENBANK
		options.dbSort = readChoice(source, reset, "dbSort", dbSortChoices, options.dbSort);
		options.dbView = readChoice(source, reset, "dbView", dbViewChoices, options.dbView);
		options.dbHit = readInt(source, reset, "dbHit", options.dbHit);

		// #VERZEICHNISS-ABGLEICH
		options.difSort = readChoice(source, reset, "difSort", difSortChoices, options.difSort);
		options.difView = readInt(source, reset, "difView", options.difView);

		// #JAVASKRIPT
		options.javaScript = readBoolean(source, reset, "isJavaScript", options.javaScript);

		// #FONTGRÖßE
		options.fontSize = readIntChoice(source, reset, "fontSize",  fontSizes, options.fontSize);

		// #SUCHEN
		options.searchHit = readInt(source, reset, "searchHit", options.searchHit);
		options.searchSession = readBoolean(source, reset, "isSearchSession", options.searchSession);
		options.highlightStyle = readString(source, reset, "searchSelectStyle", options.highlightStyle);

		// #UPDATE
		options.autoUpdate = readBoolean(source, reset, "isAutoUpdate", options.autoUpdate);
		options.autoUpdateMode = readChoice(source, reset, "autoUpdate", autoUpdateChoices, options.autoUpdateMode);
		options.updateServer = readString(source, reset, "updateServer", options.updateServer);
	}

	// --------------- schreiben/speichern ---------------

	/**
	 * Schreibt die Programmoptionen im Config-Format in den Puffer.
	 *
	 */
	@Override
	public final void appendTo(final StringBuilder tokens, final Object data) {
		final AbstractConfig options; // Optionen (# = Abschnitt)

		// Null data writes nothing at all, not even the section headers.
		if ((options = (AbstractConfig) data) == null) return; // keine Optionen zum speichern

		final StringBuilder target = tokens; // Puffer für die Optionen

		// Lines are ended with CRLF, and "#" lines mark the groups of the output.
		target.append("\r\n").append("#general").append("\r\n");

		target.append("#").append("protocol").append("\r\n");
		appendBoolean(target, "isDisplayStatistic", options.displayStatistic);
		appendBoolean(target, "isDisplayProtocol",  options.displayProtocol);
		appendBoolean(target, "isLogBrowser",       options.showPages);
		appendBoolean(target, "isLogPrefetch",      options.showHeaders);
		appendBoolean(target, "isLogError",         options.showBody);
		appendBoolean(target, "isClientServerFrame",options.clientServerFrame);

		target.append("\r\n").append("#URL history").append("\r\n");
		appendBoolean(target, "isHistoryOnline",    options.historyOnline);
		appendIndexed(target, "historyOnlineNew",(options.historyOnlineNew), historyOnlineChoices);
		appendBoolean(target, "isHistoryFileNotFound",       options.historyFileNotFound);
		appendBoolean(target, "isHistoryOffline",            options.historyOffline);
		appendBoolean(target, "isHistoryOfflineFormPost",    options.historyOfflineFormPost);
		appendBoolean(target, "isHistoryOfflineFormGet",     options.historyOfflineFormGet);

		appendBoolean(target, "isHistorySession",   options.historySession);

		// Proxy Allgemein
		target.append("\r\n").append("#proxy").append("\r\n");
		appendField(target, "host",      options.proxyHost);
		// The proxy port is written under the key that applyGeneralSettings reads.
		appendField(target, "portPlain",         options.proxyPort);
		appendField(target, "portSSL",           options.portSSL);

		target.append("\r\n").append("#access").append("\r\n");
		// Zugang einschränken
		appendIndexed(target, "access", options.access, accessChoices);
		// Parameter für eingeschränkten Zugriff
		var accessIps = options.accessIps;
		if (accessIps != null)
			for (int index = accessIps.length; index-->0;) {
				final var ipRange = accessIps[index];
				target.append("[accessIp\n");
				appendField(target, "From", ipRange.startAddressText());
				appendField(target, "To", ipRange.endAddressText());
				target.append("]\n");
			}

		//-- browser --
		target.append("\r\n").append("#browser").append("\r\n");
		appendField(target, "browserProgram", options.logName);
		appendBoolean(target, "isBrowserStart",   options.browserStart);
		appendField(target, "startPage",      options.homeUrl);

		target.append("\r\n").append("#language").append("\r\n");
		appendIndexed(target, "language", options.languageIndex, languageChoices);

		// The tray keys are written under no header, and they are written even when trayMenu is
		// off; loading only reads them back while trayMenu is set.
		target.append("\r\n\r\n");
		appendBoolean(target, "isTrayIcon",         options.trayIcon);
		appendBoolean(target, "isIconified",        options.iconified);

		// navigation
		target.append("\r\n").append("#Navigation (comand ls)").append("\r\n");
		target.append("#").append("domain").append("\r\n");
		appendField(target, "lsComandDomain",        options.domainLabel);
		appendField(target, "lsComandTop",           options.subdomainLabel);
		appendBoolean(target, "isLsComandShort",  options.acceptAltHost);
		appendField(target, "lsComandShort", options.domainShort);

		appendField(target, "lsDomainAllCount", options.maxThreads);
		appendBoolean(target, "isLsDomainHtml", options.lsDomainHtml);
		appendField(target, "lsDomainCompactCount", options.shortTimeout);
		target.append("\r\n");
		appendField(target, "lsDomainFilterCount", options.longTimeout);
		appendField(target, "lsDomainFilter", options.aliasLabel);

		target.append("\r\n").append("#directory").append("\r\n");
		appendField(target, "lsComandDir", options.lsComandDir);
		appendBoolean(target, "isLsDirHtml",   options.lsDirHtml);
		appendBoolean(target, "isLsSession", options.lsSession);
		appendIndexed(target, "lsSort", options.lsSort, lsSortChoices);
		appendIndexed(target, "lsView", options.lsView, lsViewChoices);
		// Anzahl der zu zeigenden Verzeichnis-Zeilen
		appendField(target, "lsDirCount",   options.batchSize);
		appendBoolean(target, "isLsSubDir", options.lsSubDir);

		appendIndexed(target, "dbSort", options.dbSort, dbSortChoices);
		appendIndexed(target, "dbView", options.dbView, dbViewChoices);
		appendField(target, "dbHit",   options.dbHit);

		appendIndexed(target, "difSort", options.difSort, difSortChoices);
		appendField(target, "difView",   options.difView);

		target.append("\r\n").append("#javaScript & Font").append("\r\n");
		appendBoolean(target, "isJavaScript", options.javaScript);
		// fontSize is written as a plain field, while loading reads it back through readIntChoice
		// with fontSizes.
		appendField(target, "fontSize",(options.fontSize));

		target.append("\r\n").append("#search").append("\r\n");
		appendField(target, "searchHit",  options.searchHit);
		appendBoolean(target, "isSearchSession",      options.searchSession);
		appendField(target, "searchSelectStyle", options.highlightStyle);

		target.append("\r\n").append("#update").append("\r\n");
		appendBoolean(target, "isAutoUpdate", options.autoUpdate);
		appendIndexed(target, "autoUpdate", options.autoUpdateMode, autoUpdateChoices);
		// The output ends with a final CRLF after the update group.
		appendField(target, "updateServer", options.updateServer);

		target.append("\r\n");
	}

} // class MainOptionsLoader
