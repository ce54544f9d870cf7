/*
 * Serves the assistant's local web pages by routing on the directory and file name of the URL held
 * by the inherited session. A request is answered directly, redirected, or passed to the serve
 * methods for the documentation, history, mirror, update, bookmark and search sections. Root-level
 * requests with parameters first apply those parameters to the shared settings, then render one of
 * three outputs: a settings form, a script object literal or a summary of the changes. parseParams
 * builds the decoded option map that every path reads and always adds an isReload flag taken from
 * the request headers. Report and resource files are resolved against a base directory and checked
 * with isInside before they are read or deleted.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Request handler for local assistant pages. Handles configuration pages,
 * reports and static resources.
 */
public final class AssistantRequestHandler extends ResourceHandler {

	/**
	 * Configuration singleton used for base URLs, root and data directories, proxy host and port,
	 * and the surf-set list. The settings code below writes through FormWriter.config instead.
	 */
	private static final AppConfig config = AppConfig.INSTANCE;

	/**
	 * Constructor.
	 *
	 * @param session  Client session
	 */
	AssistantRequestHandler(ClientSession session) {
		// The session holds the request URL and headers and is the only output channel. Every
		// reply, redirect and byte write below goes through it.
		super(session);
	}

	/**
	 * Handles a local assistant request.
	 *
	 * @param log  Flag passed on to the http proxy configuration page
	 * @throws IOException  Error in communication with client occurred
	 */
	public final void handleRequest(boolean log) throws IOException {
		// The URL is split once into directory and file name. A null name means the URL has no
		// file part, which the root, history, mirror and update branches treat as a request for a
		// listing.
		Url url = super.session.url;
		String dir = url.getDirectory();
		String name = url.getFile();
		// Root requests try the named static resources first, then the settings pages chosen by
		// name and parameter count. Anything not answered here falls through the prefix checks
		// below, none of which match "/", and ends in the final redirect to the base URL.
		if ("/".equals(dir)) {
			// paraMap always holds the isReload entry added by parseParams, so its size is one
			// more than the number of real parameters. For example, "/?" with an empty query gives
			// size 1.
			MultiOptionMap paraMap = parseParams(url.getQuery());
			// display version page
			if (name == null && paraMap.size() == 1) {    // 1 for the isReload entry
				// A bare root request, with no file and no parameter other than isReload, gets the
				// version page.
				super.session.sendText(HtmlPages.versionPage());
				return;
			}
			// handle static pages
			if (name != null) {
				// These names are sections served by the prefix branches below. The client is sent
				// to the same name with a trailing slash on the base URL, so "search" becomes base
				// + "/search/" and the next request reaches the search branch.
				if ("documentation".equals(name) || "search".equals(name) || "history".equals(name) || "mirror".equals(name) || "update".equals(name) || "httpProxyConfiguration".equals(name) || "httpsProxyConfiguration".equals(name)) {
					StringBuilder sb = config.newBaseUrl();
					sb.append('/').append(name).append('/');
					super.session.redirect(sb);
					return;
				}
				if ("proxyConfiguration".equals(name)) {
					// The older name is kept as an alias and always leads to the http proxy page.
					super.session.redirect(config.baseUrlWith("/httpProxyConfiguration/"));
					return;
				}
				if ("proxy.pac".equals(name)) {
					// Proxy auto-config script that tells the browser to use this proxy's host and
					// port for every URL. The text is encoded as ISO-8859-1, the same charset
					// named in the response.
					StringBuilder sb = new StringBuilder(75);
					sb.append("function FindProxyForURL(url,host){\nreturn 'PROXY ");
					config.appendHostPort(sb);
					sb.append("';\n}");
					byte[] bytes = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
					super.session.sendStatusBytes(200, bytes, "application/x-ns-proxy-autoconfig", "ISO-8859-1");
					return;
				}
				if ("searchPlugin.xml".equals(name)) {
					// OpenSearch description whose icon, search template and suggestion template
					// all point back at this server. The suggestions URL is answered by
					// serveSearch as a JSON array, and the search URL appends "*" to the term.
					StringBuilder sb = new StringBuilder(1000);
					sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">\n <ShortName>MM3-WebAssistant</ShortName>\n <Image height='16' width='16' type='image/vnd.microsoft.icon'>");
					config.appendUrlPath(sb, "/favicon.ico");
					sb.append("</Image>\n <Developer>Example Software</Developer>\n <Contact>").append(config.getContactAddress()).append("</Contact>\n <InputEncoding>UTF-8</InputEncoding>\n <Url type='text/html' template='");
					config.appendUrlPath(sb, "/search/?q={searchTerms}*");
					sb.append("' />\n <Url type='application/x-suggestions+json' template='");
					config.appendUrlPath(sb, "/search/?suggestions={searchTerms}");
					sb.append("' />\n <SyndicationRight>limited</SyndicationRight>\n</OpenSearchDescription>");
					byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
					super.session.sendStatusBytes(200, bytes, "application/opensearchdescription+xml", "UTF-8");
					return;
				}
				// When the certificate file is missing, handleCertificate returns false. The
				// request then goes on through the suffix and name checks below and, if nothing
				// else matches, ends in the final redirect.
				if ("MM3-WebAssistant.cer".equals(name) && handleCertificate()) {
					return;
				}
				String suffix;
				// p > 0 ignores a leading dot, so ".png" keeps its whole name and gets no suffix.
				// For "logo.PNG" the suffix is "png", lower-cased, and name becomes "logo". From
				// here on, name never carries its extension.
				int p = name.lastIndexOf('.');
				if (p > 0) {
					suffix = name.substring(p + 1).toLowerCase();
					name = name.substring(0, p);
				}
				else {
					suffix = null;
				}
				// The image and style handlers return false when they have no matching resource.
				// The request then continues to the name checks and settings logic below with the
				// shortened name.
				if ("png".equals(suffix)) {
					if (handleImage(name)) {
						return;
					}
				}
				else if ("css".equals(suffix)) {
					if (handleStyle(name)) {
						return;
					}
				}
				else if ("ico".equals(suffix) && "favicon".equals(name) && ImageResources.iconData != null) {
					// The icon is sent only when its data was loaded; otherwise "favicon"
					// continues like any other name.
					super.session.sendBytes(ImageResources.iconData, "image/vnd.microsoft.icon");
					return;
				}
				// Lists every surf set with its cache directories and the number of entries in
				// each directory. cacheMap holds one count per directory, so a directory shared by
				// several sets is listed by each of them but read from disk only once.
				if ("surfSet".equals(name)) {
					ClientSession session = super.session;
					StringBuilder sb = HtmlPages.page("Surf Set", "<style type='text/css'><!--\nmain table{margin:0px 0px 1em 0px; padding:0px;border:solid 1px #000;}\nmain caption{text-align:left;white-space:nowrap;}\nmain thead{background-color:#C0C0C0}\nmain thead th{font-style:normal;font-weight:bold;text-align:center;}\nmain th {font-style:normal;font-weight:normal;text-align:left;padding:5px;}\nmain td {text-align:right;padding:5px}\n\n// --></style>", ColumnNames.surfSetHelp, null, "/");
					HashMap<File,String> cacheMap = new HashMap<>();
					NumberFormat format = NumberFormat.getInstance();
					for (int index = 0, size = config.sites.getSize(); index < size; index++) {
						WebAssistantSettings site = config.sites.getSetAt(index);
						sb.append("<table border='1' frame='box' rules='cols' cellpadding='10' cellspacing='0'><caption>Surf-Set: <b>").append(site.name).append("</b></caption><thead><tr><th>Cache Archive</th><th>Domain</th></tr></thead>");
						for (int index2 = 0, size2 = site.directories.length; index2 < size2; index2++) {
							File dir2 = site.directories[index2];
							String s;
							if ((s = cacheMap.get(dir2)) == null) {
								String[] contents;
								// list() returns null for a missing or unreadable directory, and
								// that directory is shown as not available. Counts use the default
								// locale's grouping, so 12345 may appear as "12,345".
								s = (contents = dir2.list()) != null ? format.format(contents.length) : "Cache Archive not available";
								cacheMap.put(dir2, s);
							}
							sb.append("<tr");
							// Odd rows get a tinted background. The rule tables in the settings
							// form use the same pattern.
							if (index2 % 2 == 1) {
								sb.append(" bgcolor='#F0F8FF'");
							}
							sb.append("><th>").append(dir2).append("</th><td>").append(s).append("</td></tr>");
						}
						sb.append("</table>");
					}
					sb.append("</main>");
					HtmlPages.appendFooter(sb, "/", "/");
					session.sendText(sb.toString());
					return;
				}
				if ("htmlValidator".equals(name)) {
					// A loaded template replaces the generated validator page entirely.
					if (HtmlTemplates.htmlValidatorHtml != null) {
						super.session.sendText(HtmlTemplates.htmlValidatorHtml);
						return;
					}
					// read url (query or post)
					String s = url.getQueryAndPost();
					String translate = "";
					String encoding = "UTF-8";
					if (s != null) {
						s = urlDecode(s);
						if (s.startsWith("url=")) {
							s = s.substring(4);
						}
						s = s.trim();
						if (s.isEmpty()) {
							s = null;
						}
					}
					String errorMessage;
					if (s == null) {
						errorMessage = Messages.getString(424);
						s = "http://";
					}
					else {
						try {
							// Only a locally cached copy can be validated. The processor resolves
							// the URL against the session's cache directories and session rules
							// and then checks the cache. An uncached URL yields a message with an
							// escaped link to it, and no markup is shown.
							Url httpUrl = new Url(s);
							ContentProcessor processor = new ContentProcessor(httpUrl, ((Transfer) this.session).options.directories, null, ((Transfer) this.session).options.ruleListArray, 0, null);
							processor.process();
							processor.resolve();
							processor.checkCache();
							if (processor.cached) {
								errorMessage = "";
								FileResponseSource fileResponse = new FileResponseSource();
								ResponseSource httpResponse = fileResponse;
								fileResponse.serveFile(processor.cacheFile, "close");
								try {
									// generate html with validation markup
									HtmlLinkCollector htmlLinks = new HtmlLinkCollector(null);
									EncodedText html = httpResponse.readBody();
									htmlLinks.parse(html, httpUrl, ((Transfer) this.session).options);
									htmlLinks.collectLinks();
									htmlLinks.dumpTags();
									translate = html.toString();
									if (html.hasCharset()) {
										encoding = html.getCharsetName();
									}
								}
								catch (Exception ignore) {
									// A failure while parsing the cached copy still shows the
									// form, with a fixed notice in place of the markup.
									translate = "html is not validate";
								}
							}
							else {
								StringBuilder sb = new StringBuilder(200);
								sb.append(Messages.getString(423)).append("<br><a href='").append(HtmlPages.escapeHtml(httpUrl.getUrlWithQuery())).append("'>").append(HtmlPages.escapeHtml(s)).append("</a>");
								errorMessage = sb.toString();
							}
						}
						catch (Exception ignore) {
							// A malformed URL or any failure in processing shows the same message
							// as an empty target.
							errorMessage = Messages.getString(424);
						}
					}
					StringBuilder sb = HtmlPages.validatorFormHead(encoding, errorMessage, s);
					sb.append(translate).append("</main>");
					HtmlPages.appendFooter(sb, "/", "/");
					byte[] bytes;
					// The page is encoded in the chosen charset. If that name is not supported,
					// the platform default encoding is used and the charset is sent as null.
					try {
						bytes = sb.toString().getBytes(encoding);
					}
					catch (Exception ignore) {
						encoding = null;
						bytes = sb.toString().getBytes();
					}
					super.session.sendStatusBytes(200, bytes, "text/html", encoding);
					return;
				}
			}
			// page 0 renders the settings form (/config), page 1 a script object (/firefox), and
			// page 2 a summary of the applied changes. The summary is built only when real
			// parameters exist, that is, when paraMap holds more than the isReload entry.
			int page = 2;
			if ("config".equals(name)) {
				page = 0;
			}
			else if ("firefox".equals(name)) {
				page = 1;
			}
			if (page < 2 || paraMap.size() > 1) {
				if (paraMap.containsKey("exit")) {
					// The reply is sent before the JVM stops. System.exit does not return, so
					// nothing after it runs.
					super.session.sendText("Exit");
					System.exit(0);
				}
				String option;
				String html;
				// Window actions are queued onto the Swing event thread with invokeLater rather
				// than run on the handler's thread. Unknown options, and an application that is
				// not the main window, do nothing. html stays null, so this branch sends no page
				// and the request ends in the final redirect to the base URL.
				if ((option = paraMap.findString("gui")) != null) {
					Object application = AppHolder.app;
					if (application instanceof MainWindow2) {
						MainWindow2 mainWindow = (MainWindow2) application;
						switch (option) {
							case "option":
								SwingUtilities.invokeLater(() -> mainWindow.selectFromDialog(0));
								break;
							case "surfSet":
								SwingUtilities.invokeLater(() -> mainWindow.runPrimary());
								break;
							case "mainMenu":
								SwingUtilities.invokeLater(() -> mainWindow.setWindowVisible(true));
								break;
							case "mirror":
								SwingUtilities.invokeLater(() -> mainWindow.startOperation());
								break;
						}
					}
					html = null;
				}
				else if (paraMap.containsKey("version")) {
					html = HtmlPages.tablePage(new StringBuilder(38).append("MM3-WebAssistant Professional 2024"));
				}
				else if (paraMap.containsKey("help")) {
					html = HelpText.buildHelp(true);
				}
				else {
					// Parameters are applied to the settings before any output is built, so each
					// page shows the new values. Each applied setting is recorded in changes in
					// insertion order, as a SettingValue whose flag marks a real change. The
					// summary page lists these entries.
					FormWriter formWriter = new FormWriter(paraMap);
					Transfer transfer = (Transfer) super.session;
					LinkedHashMap<String,SettingValue> changes = new LinkedHashMap<>();
					// The window, when the session's log is one, is kept in step with the changes
					// made through the web form.
					MainWindow2 mainWindow = transfer.log instanceof MainWindow2 ? (MainWindow2) transfer.log : null;
					if (formWriter.paraMap.containsKey("surfSet")) {
						String setName;
						int setIndex;
						// A known set name counts as a change only when it differs from the
						// current set, and the window, if present, is told to select it. An
						// unknown or empty name records the current set as unchanged. The key is
						// then removed, so the loaders below never receive it.
						if ((setName = formWriter.paraMap.findString("surfSet")) != null && (setIndex = FormWriter.config.sites.indexOfName(setName)) >= 0) {
							changes.put("surfSet", new SettingValue(!setName.equals(FormWriter.config.currentSite.name), setName));
							if (mainWindow != null) {
								mainWindow.setSelectedPreset(FormWriter.config.sites.getSetAt(setIndex));
							}
						}
						else {
							changes.put("surfSet", new SettingValue(false, FormWriter.config.currentSite.name));
						}
						formWriter.paraMap.remove("surfSet");
					}
					formWriter.settings = FormWriter.config.currentSite;
					// Pending directories are applied through the window's toggle button when a
					// window exists, so its controls follow. Otherwise they are applied directly
					// on the settings.
					if (formWriter.paraMap.containsKey("update")) {
						if (formWriter.settings.pendingDirectories != null) {
							if (mainWindow != null) {
								mainWindow.toggleButton.doClick();
							}
							else {
								formWriter.settings.applyPendingDirectories();
							}
						}
						formWriter.paraMap.remove("update");
					}
					// General options and then surf-set fields are read from the remaining
					// parameters. Both record what they applied in changes, which the display
					// check and the summary page use.
					MainOptionsLoader.applyGeneralSettings(formWriter.paraMap, changes, FormWriter.config);
					new SurfSetConfig().applyFields(formWriter.paraMap, changes, formWriter.settings);
					if (mainWindow != null) {
						mainWindow.autoStartBox.setSelected(formWriter.settings.autoProxy);
						mainWindow.handle(formWriter.settings);
						String[] displayKeys = {"isDisplayStatistic", "isDisplayProtocol", "isLogBrowser", "isLogPrefetch", "isLogError", "isClientServerFrame"};
						// update the log display if one of these options was changed
						for (int index = 0; index < 6; index++) {
							SettingValue entry = changes.get(displayKeys[index]);
							if (entry != null && entry.flag) {
								if (AppHolder.app instanceof MainWindow2) {
									((MainWindow2) AppHolder.app).buildLayout();
								}
								break;
							}
						}
					}
					// These static flags keep their value across requests. Each one changes only
					// when its parameter is present, so sending viewArchival=yes once keeps long
					// archival lists expanded until no is sent. The toggle links below send
					// exactly these values.
					FormWriter.viewArchival = formWriter.paraMap.getBoolean("viewArchival", FormWriter.viewArchival);
					FormWriter.viewAdvertising = formWriter.paraMap.getBoolean("viewAdvertising", FormWriter.viewAdvertising);
					FormWriter.viewSession = formWriter.paraMap.getBoolean("viewSession", FormWriter.viewSession);
					// Every HTML page starts with this head. The script branch replaces the whole
					// buffer, so its output has no doctype.
					formWriter.out = new StringBuilder(16000).append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n<link rel='shortcut icon' href='/favicon.png'>");
					switch (page) {
						case 0: {
							WebAssistantSettings settings = formWriter.settings;
							StringBuilder out = formWriter.out;
							HtmlPages.appendHead(out, "MM3-WebAssistant Professional 2024", '7', null, Messages.getString(46), "/");
							// Set names come from the list items' string forms and serve as both
							// the option values and the labels of the select box.
							int size = config.sites.items.size();
							String[] setNames = new String[size];
							for (int index = 0; index < size; index++) {
								setNames[index] = config.sites.items.get(index).toString();
							}
							out.append("<table><tr id='s' ><td><h1>").append(Messages.getString(967)).append("</h1></td><td><form action='/config' method='get' accept-charset='UTF-8'>");
							// The name argument closes its own quote to add an onchange attribute.
							// The script below hides the submit button and submits the form as
							// soon as another set is chosen.
							formWriter.appendSelect("surfSet' onchange='s(this)", setNames, FormWriter.config.sites.getSelectedIndex(), setNames);
							out.append("<input type='submit' value='").append(Messages.getString(63)).append("' /><script language='javascript' type='text/javascript'><!--\ndocument.getElementsByTagName('input')[0].style.display = 'none';\nfunction s(box) {box.parentNode.submit();\n}\n// --></script></form></td></tr></table>");
							out.append("<main>\n<form action='/config' method='get' accept-charset='UTF-8'>\n<h1>").append(Messages.getString(963)).append("</h1>").append(Messages.getString(962)).append("<div><h2>").append(Messages.getString(963)).append("</h2><table class='top'><tr><th>");
							// The yes and no radio buttons share the name isOnline and both
							// reflect autoProxy.
							formWriter.appendRadioYes("isOnline", settings.autoProxy);
							out.append("</th><td>");
							formWriter.appendLabel("isOnlineY", FormWriter.label(959));
							out.append("</td></tr><tr><th>");
							formWriter.appendRadioNo("isOnline", settings.autoProxy);
							out.append("</th><td>");
							formWriter.appendLabel("isOnlineN", FormWriter.label(961));
							out.append("</td></tr></table>\n");
							String[] reloadLabels = {Messages.getString(1034), Messages.getString(1032), Messages.getString(1030), Messages.getString(1029), Messages.getString(1028), Messages.getString(1027), Messages.getString(1026), Messages.getString(1025), Messages.getString(1024), Messages.getString(1023), Messages.getString(1022), Messages.getString(1021), Messages.getString(1019)};
							out.append("<h2>").append(Messages.getString(957)).append("</h2><table>");
							formWriter.appendSelectRow("htmlReloadTime", FormWriter.reloadTimeLabels, FormWriter.label(settings.sizeLimit), Messages.getString(956) + " <img src='16.png' alt=''>", reloadLabels);
							formWriter.appendSelectRow("gifReloadTime", FormWriter.reloadTimeLabels, FormWriter.label(settings.sizeBase), Messages.getString(955) + " <img src='31.png' alt=''>", reloadLabels);
							out.append("</table>");
							out.append("</div>\n<h1>").append(Messages.getString(953)).append("</h1><div>");
							// Cache directories are shown as plain text only; this form does not
							// edit them.
							for (File file : settings.directories) {
								out.append(file).append("<br>");
							}
							out.append("</div>\n<h1>").append(Messages.getString(928)).append("</h1>").append(Messages.getString(926)).append("<div><h2>").append(Messages.getString(925)).append("</h2><table>");
							formWriter.appendCheckbox("isLocalLinkOffline", settings.directEnabled, 923);
							formWriter.appendCheckbox("isLocalLinkOnline", settings.proxyEnabled, 922);
							out.append("</table></div>\n<h1>").append(Messages.getString(914)).append("</h1>").append(Messages.getString(912)).append("<div><h2>").append(Messages.getString(911)).append("</h2><table>");
							formWriter.appendCheckbox("isMark", settings.useRuleListArray, 910);
							out.append("</table></div>\n");
							out.append("<h1>").append(Messages.getString(885)).append("</h1>").append(Messages.getString(884)).append("<div><h2>").append(Messages.getString(883)).append("</h2><table>");
							// prefetch depth selection
							int[] depths = FormWriter.prefetchDepths;
							// settings.limit is compared with the option's position, not its
							// value. With depths {0, 1, 3}, for example, a limit of 2 selects the
							// option showing 3.
							int depth = settings.limit;
							out.append("<tr><th>").append(Messages.getString(882)).append("</th><td><select name='").append("prefetchDepth").append("' size='1'>");
							for (int index = 0; index < depths.length; index++) {
								out.append("<option value='").append(depths[index]).append('\'');
								if (depth == index) {
									out.append(" selected='selected'");
								}
								out.append('>').append(depths[index]).append("</option>");
							}
							out.append("</select></td></tr>\n");
							out.append("</table><h2>").append(Messages.getString(881)).append("</h2>");
							// prefetch follow radio buttons
							int[] followLabels = {880, 879, 878, 877};
							String[] follows = FormWriter.followValues;
							// settings.retries picks the radio button by position in the same way.
							// Each button's id and value come from followValues, and its label
							// comes from the message at the same position in followLabels.
							int follow = settings.retries;
							for (int index = 0; index < follows.length; index++) {
								out.append("<input type='radio' id='").append("prefetchFollow").append(follows[index]).append("' name='").append("prefetchFollow").append("' value='").append(follows[index]).append('\'');
								if (follow == index) {
									out.append(" checked='checked'");
								}
								out.append(" /><label for='").append("prefetchFollow").append(follows[index]).append("'>").append(Messages.getString(followLabels[index])).append("</label><br>\n");
							}
							out.append("</div>\n");
							out.append("<h1>").append(Messages.getString(866)).append("</h1><div><table>\n");
							formWriter.appendCheckbox("isStore", settings.useDefaultRules, 864);
							formWriter.appendCheckbox("isGZip", settings.trackHistory, 862);
							// Without archival rules, only a message with a documentation link is
							// shown, and the enable checkbox is not offered.
							if (settings.rules == null) {
								out.append("</table>").append(Messages.format(43, new Object[]{FormWriter.config.documentationUrl(ColumnNames.surfSetHelp, ColumnNames.filterArchivalHelp)}));
							}
							else {
								formWriter.appendCheckbox("isArchivalFilter", settings.usePacRules, 42);
								out.append("</table>");
								FilterRule[] rules;
								// A null parse result shows only the checkbox. More than 10 rules
								// get a show or hide link and appear only while viewArchival is
								// set; 10 or fewer are always listed. For example, 11 rules with
								// the flag off show just the link.
								if ((rules = (FilterRule[]) CombinedFilter.instance.parse(settings.rules)) != null) {
									int count;
									if ((count = rules.length) > 10) {
										out.append("<a href='?viewArchival=");
										if (FormWriter.viewArchival) {
											out.append("no'>").append(Messages.getString(40));
										}
										else {
											out.append("yes'>").append(Messages.getString(41));
										}
										out.append("</a>");
									}
									if (count <= 10 || FormWriter.viewArchival) {
										out.append("<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>").append(Messages.getString(857)).append("</th><th>").append(Messages.getString(827)).append("</th><th>").append(Messages.getString(826)).append("</th><th>").append(Messages.getString(825)).append("</th></thead></tr>");
										for (int index = 0; index < count; index++) {
											FilterRule rule = rules[index];
											out.append("<tr");
											if (index % 2 == 1) {
												out.append(" bgcolor='#F0F8FF'");
											}
											// The first column is the option text found by the
											// rule's option number in archivalOptions.
											out.append("><th>").append(ArchivalFilterPanel.archivalOptions[rule.getOption()]).append("</th><td>");
											rule.appendQualifiedName(out);
											out.append("</td><td>");
											rule.appendPath(out);
											out.append("</td><td>");
											rule.appendMember(out);
											out.append("</td></tr>");
										}
										out.append("</table>");
									}
								}
							}
							out.append("</div>\n");
							out.append("<h1>").append(Messages.getString(850)).append("</h1><div>");
							if (settings.ruleNames == null) {
								out.append(Messages.format(43, new Object[]{FormWriter.config.documentationUrl(ColumnNames.surfSetHelp, ColumnNames.filterAdvertisingHelp)}));
							}
							else {
								out.append("<table>");
								formWriter.appendCheckbox("isAdvertisingFilter", settings.useRuleNames, 844);
								out.append("</table>");
								PlainRule[] adRules;
								// A rule array already parsed on the settings is used when
								// present; otherwise the rule names are parsed here. The same
								// ten-rule threshold and link apply, switched by viewAdvertising.
								if ((adRules = settings.ruleArray) == null) {
									adRules = (PlainRule[]) PlainFilter.instance.parse(settings.ruleNames);
								}
								if (adRules != null) {
									int count;
									if ((count = adRules.length) > 10) {
										out.append("<a href='?viewAdvertising=");
										if (FormWriter.viewAdvertising) {
											out.append("no'>").append(Messages.getString(40));
										}
										else {
											out.append("yes'>").append(Messages.getString(41));
										}
										out.append("</a>");
									}
									if (count <= 10 || FormWriter.viewAdvertising) {
										out.append("<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>").append(Messages.getString(827)).append("</th><th>").append(Messages.getString(826)).append("</th><th>").append(Messages.getString(825)).append("</th></thead></tr>");
										for (int index = 0; index < count; index++) {
											PlainRule rule = adRules[index];
											out.append("<tr");
											if (index % 2 == 1) {
												out.append(" bgcolor='#F0F8FF'");
											}
											out.append("><td>");
											rule.appendQualifiedName(out);
											out.append("</td><td>");
											rule.appendPath(out);
											out.append("</td><td>");
											rule.appendMember(out);
											out.append("</td></tr>");
										}
										out.append("</table>");
									}
								}
							}
							out.append("</div>\n");
							out.append("<h1>").append(Messages.getString(841)).append("</h1><div>");
							if (settings.ruleListNames == null) {
								out.append(Messages.format(43, new Object[]{FormWriter.config.documentationUrl(ColumnNames.surfSetHelp, ColumnNames.filterSessionHelp)}));
							}
							else {
								out.append("<table>");
								formWriter.appendCheckbox("isSessionFilter", settings.useRuleList, 835);
								out.append("</table>");
								UrlRule2[] sessionRules;
								// Session rules follow the same pattern as advertising rules.
								// Their table adds two columns: the type text indexed by getType
								// and the rule's pattern string.
								if ((sessionRules = settings.ruleListArray) == null) {
									sessionRules = (UrlRule2[]) EmptyRuleIndex.INSTANCE.parse(settings.ruleListNames);
								}
								if (sessionRules != null) {
									int count;
									if ((count = sessionRules.length) > 10) {
										out.append("<a href='?viewSession=");
										if (FormWriter.viewSession) {
											out.append("no'>").append(Messages.getString(40));
										}
										else {
											out.append("yes'>").append(Messages.getString(41));
										}
										out.append("</a>");
									}
									if (count <= 10 || FormWriter.viewSession) {
										out.append("<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>").append(Messages.getString(827)).append("</th><th>").append(Messages.getString(826)).append("</th><th>").append(Messages.getString(825)).append("</th><th>").append(Messages.getString(821)).append("</th><th>").append(Messages.getString(820)).append("</th></thead></tr>");
										for (int index = 0; index < count; index++) {
											UrlRule2 rule = sessionRules[index];
											out.append("<tr");
											if (index % 2 == 1) {
												out.append(" bgcolor='#F0F8FF'");
											}
											out.append("><td>");
											rule.appendQualifiedName(out);
											out.append("</td><td>");
											rule.appendPath(out);
											out.append("</td><td>");
											rule.appendMember(out);
											out.append("</td><td>").append(SessionFilterPanel.sessionOptions[rule.getType()]).append("</td><td>").append(rule.toPatternString2()).append("</td></tr>");
										}
										out.append("</table>");
									}
								}
							}
							out.append("</div>\n");
							out.append("<h1>").append(Messages.getString(752)).append("</h1>").append(Messages.getString(750)).append("<div><h2>").append(Messages.getString(749)).append("</h2><table>");
							// History options are global configuration values, not per-set
							// settings, so they look the same whichever set is selected.
							formWriter.appendCheckbox("isHistoryOnline", FormWriter.config.historyOnline, 748);
							formWriter.appendCheckbox("isHistoryFileNotFound", FormWriter.config.historyFileNotFound, 743);
							out.append("</table><h2>").append(Messages.getString(742)).append("</h2><table>");
							formWriter.appendCheckbox("isHistoryOffline", FormWriter.config.historyOffline, 741);
							formWriter.appendCheckbox("isHistoryOfflineFormPost", FormWriter.config.historyOfflineFormPost, 740);
							formWriter.appendCheckbox("isHistoryOfflineFormGet", FormWriter.config.historyOfflineFormGet, 739);
							out.append("</table></div>\n");
							out.append("<input type='submit' value='").append(Messages.getString(976)).append("' /></form></main>\n");
							HtmlPages.appendFooter(out, "/", "/");
							break;
						}
						case 1: {
							WebAssistantSettings settings = formWriter.settings;
							// The script branch starts a fresh buffer, dropping the HTML head
							// written above. Its reply is an object literal in parentheses, such
							// as "({\nisOffline:false,\n...})".
							formWriter.out = new StringBuilder(16000);
							StringBuilder out = formWriter.out;
							out.append("({\nisOffline:").append(!settings.autoProxy).append(",\n");
							// The update key appears only while directories are pending. It
							// carries the first entry of the current directories.
							if (settings.pendingDirectories != null) {
								out.append("update:'").append(settings.directories[0]).append("',\n");
							}
							// The empty loops search reloadTimes from the end for the configured
							// value. For example, with times {a, b, c} and sizeLimit equal to b,
							// htmlIndex stops at 1 and label 1 is written.
							int htmlIndex = FormWriter.reloadTimes.length;
							while (htmlIndex-- > 0 && FormWriter.reloadTimes[htmlIndex] != settings.sizeLimit) {
							}
							int gifIndex = FormWriter.reloadTimes.length;
							while (gifIndex-- > 0 && FormWriter.reloadTimes[gifIndex] != settings.sizeBase) {
							}
							out.append("htmlReloadTime:'").append(FormWriter.reloadTimeLabels[htmlIndex]).append("',\ngifReloadTime:'").append(FormWriter.reloadTimeLabels[gifIndex]).append("',\nsurfSets:[\n");
							int selected = FormWriter.config.sites.getSelectedIndex();
							int size = FormWriter.config.sites.getSize();
							// Elements are separated by commas, with none after the last, and only
							// the selected set carries "select:true".
							for (int index = 0; index < size; index++) {
								String setName = FormWriter.config.sites.getSetAt(index).toString();
								out.append("{surfSet:'").append(setName).append("'");
								if (selected == index) {
									out.append(", select:true");
								}
								out.append("}");
								if (index < size - 1) {
									out.append(",");
								}
								out.append("\n");
							}
							out.append("]\n})");
							break;
						}
						default: {
							StringBuilder out = formWriter.out;
							// The summary lists every recorded change. Changed keys go in header
							// cells and unchanged keys in plain cells.
							HtmlPages.appendHead(out, "MM3-WebAssistant Professional 2024", '7', null, new StringBuilder(50).append("<a href='/config'>").append(Messages.getString(46)).append("</a>").toString(), "/");
							out.append("<table id='config'>\n");
							for (Map.Entry<String,SettingValue> entry : changes.entrySet()) {
								SettingValue value = entry.getValue();
								out.append("<tr>");
								if (value.flag) {
									out.append("<th>").append(entry.getKey()).append("</th>");
								}
								else {
									out.append("<td>").append(entry.getKey()).append("</td>");
								}
								out.append("<td>");
								// For choice settings, every option is listed with the current
								// value in brackets. A value that is not among the options is
								// added in brackets at the end. For example, items {on, off} with
								// text "off" give "on [off] ".
								if (value.items != null) {
									boolean found = false;
									for (String choice : value.items) {
										if (choice.equals(value.text)) {
											out.append('[').append(value.text).append(']');
											found = true;
										}
										else {
											out.append(choice);
										}
										out.append(' ');
									}
									if (!found) {
										out.append('[').append(value.text).append(']');
									}
								}
								else {
									out.append(value.text);
								}
								out.append("</td></tr>\n");
							}
							out.append("</table>");
							HtmlPages.appendFooter(out, "/", "/");
							break;
						}
					}
					html = formWriter.out.toString();
					String query;
					int p;
					if (paraMap.containsKey("url") && (p = (query = url.getQuery()).indexOf("url=")) != -1) {
						super.session.redirect(query.substring(p + 4));
						return;
					}
				}
				// html is null only after a gui action. That request then leaves this block and
				// ends in the final redirect.
				if (html != null) {
					super.session.sendText(html);
					return;
				}
			}
		}
		// site documentation
		if (dir.startsWith("/documentation/")) {
			// The favicon is also served from inside the documentation section, but only when the
			// icon data was loaded.
			if ("favicon.ico".equals(name) && ImageResources.iconData != null) {
				super.session.sendBytes(ImageResources.iconData, "image/vnd.microsoft.icon");
				return;
			}
			// The path including its query is resolved under rootDir, so a request with a query
			// names a file that does not exist and goes to the redirect logic below. isInside
			// against the documentation directory rejects paths that climb out of it with "..".
			dir = url.getPathAndQuery();
			File file = new File(config.rootDir, dir);
			if (file.isFile() && isInside(new File(config.rootDir, "documentation"), file)) {
				// The header returned by serveFile is stored on the session. For HTML, the body is
				// read back so it can be rewritten before it is sent.
				super.session.response = super.session.cookies.serveFile(file, "close");
				if (dir.endsWith(".html")) {
					EncodedText html = super.session.cookies.readBody();
					String s = html.toString();
					if (!"127.0.0.1".equals(config.proxyHost) || config.proxyPort != 8080) {
						if (!"127.0.0.1".equals(config.proxyHost)) {
							s = s.replaceAll("127.0.0.1", config.proxyHost);
						}
						if (config.proxyPort != 8080) {
							s = s.replaceAll("8080", Integer.toString(config.proxyPort));
						}
					}
					// A page without a declared charset is encoded as ISO-8859-1. The content
					// length is set from the rewritten bytes because a replacement can change the
					// size.
					String encoding = html.getCharsetName();
					if (encoding == null) {
						encoding = "ISO-8859-1";
					}
					byte[] bytes = s.getBytes(encoding);
					super.session.response.setContentLength(bytes.length);
					super.session.flushBuffer();
					super.session.writeBytes(bytes);
					super.session.output.flush();
					return;
				}
				// Files other than HTML are streamed unchanged after the header.
				super.session.flushBuffer();
				super.session.cookies.writeBody(super.session.output);
				return;
			}
			// For a missing file, the index.html of its directory is tried first. Otherwise
			// substring(14) drops "/documentation", which is 14 characters. For example,
			// "/documentation/a/x" becomes "/documentation/a/index.html", and if that file is
			// missing the client is sent to base + "/a/index.html".
			int p = dir.lastIndexOf('/');
			if (p != -1) {
				dir = dir.substring(0, p + 1) + "index.html";
				if (new File(config.rootDir, dir).isFile()) {
					super.session.redirect(config.baseUrlWith(dir));
					return;
				}
			}
			super.session.redirect(config.baseUrl() + dir.substring(14));
			return;
		}
		// http proxy configuration page
		if (dir.startsWith("/httpProxyConfiguration/")) {
			// The log argument becomes the online flag of the page builder. Each browser name maps
			// to a fixed page index, no file name gives index 1, and an unknown name is redirected
			// to the section root.
			boolean online = log;
			int pageIndex;
			name = url.getFile();
			if (name == null) {
				pageIndex = 1;
			}
			else if ("Browser".equals(name)) {
				pageIndex = 2;
			}
			else if ("Firefox".equals(name)) {
				pageIndex = 3;
			}
			else if ("OperaClassic".equals(name)) {
				pageIndex = 4;
			}
			else if ("ChromeEdgeOperaLan".equals(name)) {
				pageIndex = 6;
			}
			else if ("ChromeEdgeOperaDialUpOffline".equals(name)) {
				pageIndex = 8;
			}
			else if ("ChromeEdgeOperaDialUpOnline".equals(name)) {
				pageIndex = 7;
			}
			else if ("InternetExplorerWindowsLan".equals(name)) {
				pageIndex = 10;
			}
			else if ("InternetExplorerWindowsDialUpOffline".equals(name)) {
				pageIndex = 11;
			}
			else if ("InternetExplorerWindowsDialUpOnline".equals(name)) {
				pageIndex = 12;
			}
			else if ("SafariLan".equals(name)) {
				pageIndex = 14;
			}
			else if ("SafariDialUpOffline".equals(name)) {
				pageIndex = 15;
			}
			else if ("SafariDialUpOnline".equals(name)) {
				pageIndex = 16;
			}
			else {
				pageIndex = -1;
			}
			if (pageIndex != -1) {
				super.session.sendText(HtmlPages.browserPage(pageIndex, online));
			}
			else {
				super.session.redirect("/httpProxyConfiguration/");
			}
			return;
		}
		// https proxy configuration page
		if (dir.startsWith("/httpsProxyConfiguration/")) {
			// The secure pages share the index numbering with the http pages above. Indexes 5, 9
			// and 13 occur only here, and an unknown name is redirected to this section's root.
			int pageIndex;
			name = url.getFile();
			if (name == null) {
				pageIndex = 1;
			}
			else if ("Browser".equals(name)) {
				pageIndex = 2;
			}
			else if ("Firefox".equals(name)) {
				pageIndex = 3;
			}
			else if ("OperaClassic".equals(name)) {
				pageIndex = 4;
			}
			else if ("ChromeEdgeOpera".equals(name)) {
				pageIndex = 5;
			}
			else if ("InternetExplorerWindows".equals(name)) {
				pageIndex = 9;
			}
			else if ("Safari".equals(name)) {
				pageIndex = 13;
			}
			else {
				pageIndex = -1;
			}
			if (pageIndex != -1) {
				super.session.sendText(HtmlPages.secureBrowserPage(pageIndex));
			}
			else {
				super.session.redirect("/httpsProxyConfiguration/");
			}
			return;
		}
		// search web pages from index
		if (dir.startsWith("/search/")) {
			// A loaded search template takes precedence over everything. The name "statistic"
			// gives the archive size table, and any other request is a search or a suggestion
			// lookup.
			String html;
			if (HtmlTemplates.searchHtml != null) {
				html = HtmlTemplates.searchHtml;
			}
			else if ("statistic".equals(name)) {
				html = buildStatisticPage();
			}
			else {
				html = serveSearch(url);
			}
			super.session.sendText(html);
			return;
		}
		// display offline browser history
		if (dir.startsWith("/history/")) {
			// The history, mirror, update and bookmark handlers each strip their own prefix and
			// resolve the rest under a fixed base directory.
			serveHistory(url);
			return;
		}
		// display log for mirror operation
		if (dir.startsWith("/mirror/")) {
			serveMirror(url);
			return;
		}
		// display log for update operation
		if (dir.startsWith("/update/")) {
			serveUpdate(url);
			return;
		}
		// display bookmark list (read only)
		if (dir.startsWith("/bookmark/")) {
			serveBookmark(url);
			return;
		}
		// redirect to the http proxy configuration
		if (dir.startsWith("/proxyConfiguration/")) {
			// The older directory name always leads to the http proxy pages, whatever file
			// follows.
			super.session.redirect(config.baseUrlWith("/httpProxyConfiguration/"));
			return;
		}
		// redirect to assistant index page
		super.session.redirect(config.newBaseUrl());
	}

	/**
	 * Sends the certificate file if it exists.
	 *
	 * @return true if the certificate was sent
	 * @throws IOException  Error in communication with client occurred
	 */
	private boolean handleCertificate() throws IOException {
		// The whole certificate is read into memory and sent with its exact length and a close
		// connection header. The header is stored on the session before flushBuffer, which comes
		// before the body, the same order used for documentation files.
		File dir = new File(config.dataDir, "config/certificate/");
		File file = new File(dir, "MM3-WebAssistant.cer");
		if (file.isFile()) {
			byte[] bytes = Files.readAllBytes(file.toPath());
			HttpResponse header = new HttpResponse(200);
			header.setConnection("close");
			header.setContentLength(bytes.length);
			header.setContentType("application/x-x509-ca-cert", null);
			super.session.response = header;
			super.session.flushBuffer();
			super.session.writeBytes(bytes);
			return true;
		}
		return false;
	}

	/**
	 * Serves the bookmark pages (read only).
	 *
	 * @param url  Request URL
	 * @throws UnsupportedEncodingException  Unsupported character set occurred
	 */
	private void serveBookmark(Url url) throws UnsupportedEncodingException {
		// substring(10) drops "/bookmark/", which is 10 characters, so "/bookmark/a/b.html"
		// resolves to "a/b.html" under rootDir. A missing file, or a path that leaves rootDir,
		// gets no reply from this method. Unlike documentation pages, HTML here is re-encoded in
		// its own charset with no text replaced.
		String path = url.getPathAndQuery().substring(10);
		File file = new File(config.rootDir, path);
		if (file.isFile() && isInside(new File(config.rootDir, ""), file)) {
			super.session.response = super.session.cookies.serveFile(file, "close");
			if (path.endsWith(".html")) {
				EncodedText html = super.session.cookies.readBody();
				String s = html.toString();
				String encoding = html.charsetName;
				if (encoding == null) {
					encoding = "ISO-8859-1";
				}
				byte[] bytes = s.getBytes(encoding);
				super.session.response.setContentLength(bytes.length);
				super.session.flushBuffer();
				super.session.writeBytes(bytes);
				return;
			}
			super.session.flushBuffer();
			super.session.cookies.writeBody(super.session.output);
		}
	}

	private static String buildStatisticPage() {
		// For each named archive directory, the search index files are measured and shown as one
		// table. An archive is listed only when its meta.txt exists, and that file's modification
		// date is shown as the index date.
		StringBuilder sb = HtmlPages.page(Messages.getString(365), "<style type='text/css'><!--\nmain table{margin:0px 0px 1em 0px; padding:0px;border:solid 1px #000;}\nmain caption{text-align:left;white-space:nowrap;padding:0px 0px 5px 0px}\nmain table th {text-align:center;font-weight:bold;background-color:#C0C0C0;padding:5px}\nmain table td{text-align:right;vertical-align:middle;padding:5px}\n// --></style>", ColumnNames.searchHelp, null, "/");
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yy");
		NumberFormat numberFormat = NumberFormat.getInstance();
		for (Map.Entry<String,File> entry : config.dirsByName.entrySet()) {
			File searchDir = new File(entry.getValue(), "mm3tools/www.de/WebAssistant/search/");
			File file = new File(searchDir, "meta.txt");
			if (file.isFile()) {
				try {
					// Index files hold 4 bytes per entry, so the entry count is length / 4. For
					// example, a word.index of 4000 bytes lists 1000 words.
					int wordIndexLength = (int)new File(searchDir, "word.index").length();
					int wordDbLength = (int)new File(searchDir, "word.db").length();
					int tableDbLength = (int)new File(searchDir, "table.db").length();
					int domainIndexLength = (int)new File(searchDir, "domain.index").length();
					int domainDbLength = (int)new File(searchDir, "domain.db").length();
					BinaryFileStream in = new BinaryFileStream(new File(searchDir, "url.db"));
					long pageDbLength;
					int pageSize;
					try {
						// The last 4 bytes of url.db are read as an unsigned count shown as the
						// number of URLs. The file is closed in finally even if the seek or read
						// fails.
						pageDbLength = in.file.length();
						in.seek(pageDbLength - 4);
						pageSize = (int)in.readUnsignedInt();
					}
					finally {
						in.file.close();
					}
					// Archives with an empty or missing word or domain index are skipped without
					// output. This also keeps the per-entry divisions below from dividing by zero.
					if (wordIndexLength <= 0 || domainIndexLength <= 0) {
						continue;
					}
					// The caption links to a search in this archive and shows the total size of
					// all six files in bytes.
					sb.append("<table cellpadding='10' cellspacing='0' border='1' frame='box' rules='cols'><caption><a href='/search/?archiv=").append(entry.getKey()).append("'>").append(Messages.getString(336)).append("</a>: <b>").append(entry.getValue()).append("</b> - ").append(Messages.getString(335)).append(df.format(new Date(file.lastModified()))).append(" - (").append(numberFormat.format(wordIndexLength + wordDbLength + tableDbLength + domainIndexLength + domainDbLength + pageDbLength)).append(" Byte)</caption><thead><tr><th>").append(Messages.getString(333)).append("</th><th>").append(Messages.getString(332)).append("</th><th>").append(Messages.getString(331)).append("</th><th>").append(Messages.getString(330)).append("</th><th>").append(Messages.getString(329)).append("</th></tr></thead>");
					// The last column is the average record size less a fixed amount. For example,
					// word.db at 12000 bytes and word.index at 4000 bytes give 12000 * 4 / 4000 -
					// 5 = 7; domain rows subtract 6.
					sb.append("<tr><th>word</th><td>").append(numberFormat.format(wordIndexLength / 4)).append("</td><td>").append(numberFormat.format(wordIndexLength)).append("</td><td>").append(numberFormat.format(wordDbLength)).append("</td><td>").append((wordDbLength * 4 / wordIndexLength) - 5).append("</td></tr>");
					sb.append("<tr bgcolor='#F0F8FF'><th>table</th><td></td><td></td><td>").append(numberFormat.format(tableDbLength)).append("</td><td></td></tr>");
					sb.append("<tr><th>domain</th><td>").append(numberFormat.format(domainIndexLength / 4)).append("</td><td>").append(numberFormat.format(domainIndexLength)).append("</td><td>").append(numberFormat.format(domainDbLength)).append("</td><td>").append((domainDbLength * 4 / domainIndexLength) - 6).append("</td></tr>");
					sb.append("<tr bgcolor='#F0F8FF'><th>url</th><td>").append(numberFormat.format(pageSize)).append("</td><td></td><td>").append(numberFormat.format(pageDbLength)).append("</td><td>").append((pageDbLength - pageSize) / pageSize).append("</td></tr>");
					sb.append("</table>");
				}
				catch (Exception ex) {
					// Any exception while reading an archive replaces its table with a message
					// naming its directory.
					sb.append(Messages.getString(334)).append("<b>").append(entry.getValue()).append("</b>");
				}
			}
			else {
				sb.append("<p>").append(Messages.getString(334)).append("<b>").append(entry.getValue()).append("</b></p>");
			}
		}
		sb.append("</main>");
		HtmlPages.appendFooter(sb, "/", "/");
		return sb.toString();
	}

	/**
	 * Decodes a URL-encoded string, one character per escape sequence.
	 *
	 * @param s  String to be decoded
	 * @return decoded String
	 */
	private static String urlDecode(String s) {
		// "+" becomes a space, and each %XX escape becomes one char with that code. A UTF-8 pair
		// such as "%C3%A4" therefore yields two chars rather than one letter. A bad escape such as
		// "%G1" is dropped entirely, because both indexes have already advanced when parseInt
		// fails. A "%" within the last two characters makes charAt throw and drops the rest of the
		// string.
		int len = s.length();
		StringBuilder sb = new StringBuilder(len);
		for (int index = 0; index < len; index++) {
			char c = s.charAt(index);
			switch (c) {
				case '+': {
					sb.append(' ');
					break;
				}
				case '%': {
					try {
						char[] code = new char[2];
						code[0] = s.charAt(++index);
						code[1] = s.charAt(++index);
						sb.append((char)Integer.parseInt(String.valueOf(code), 16));
					}
					catch (Exception ignore) {
					}
					break;
				}
				default: {
					sb.append(c);
					break;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Serves the history pages.
	 *
	 * @param url  Request URL
	 */
	private void serveHistory(Url url) {
		// A loaded template replaces every history page.
		if (HtmlTemplates.historyHtml != null) {
			super.session.sendText(HtmlTemplates.historyHtml);
			return;
		}
		// substring(9) drops "/history/", which is 9 characters. Only the root and paths starting
		// with offline or online that stay inside report/history are served. Any other path is
		// redirected to "/history/".
		String path = url.getDirectory().substring(9);
		try {
			path = URLDecoder.decode(path, "UTF-8");
		}
		catch (Exception ignore) {
		}
		boolean root = "".equals(path);
		File base = new File(config.dataDir, "report/history/");
		if ((root || path.startsWith("offline") || path.startsWith("online")) && isInside(base, new File(base, path))) {
			HistoryPage page = new HistoryPage();
			File file = new File(config.dataDir, "report/history/" + path);
			String name = url.getFile();
			if (name == null) {
				// A file-less URL that does not name a directory is cut back to its parent.
				// lastIndexOf starts before the trailing slash, so "online/a/b/" becomes
				// "online/a/" and the client is redirected there.
				if (!file.isDirectory() && !path.isEmpty()) {
					int p = path.lastIndexOf('/', path.length() - 2);
					path = p > 0 ? path.substring(0, p + 1) : "";
				}
				else {
					super.session.sendText(page.renderListing(path, file));
					return;
				}
			}
			else {
				try {
					name = URLDecoder.decode(name, "UTF-8");
				}
				catch (Exception ignore) {
				}
				// param is the path of the entry relative to the history directory. It is passed
				// in the file= part of generated links and compared with "fileNotFound" below.
				String param = path + name;
				// At the root, the names offline, fileNotFound and online select the traffic log
				// files directly instead of entries in the directory.
				if (root) {
					if ("offline".equals(name)) {
						file = TrafficLog.offlineWorkFile;
					}
					else if ("fileNotFound".equals(name)) {
						file = TrafficLog.notFoundFile;
					}
					else if ("online".equals(name)) {
						path = "online/";
						new File(file, "online/");
						file = TrafficLog.onlineLogFile;
					}
				}
				else {
					file = new File(file, name);
					if (file.isDirectory() && isInside(base, file)) {
						path = param + "/";
					}
				}
				MultiOptionMap paraMap = parseParams(url.query);
				if (root && "offline".equals(name) && paraMap.containsKey("url")) {
					String sUrl = url.query.substring(4);
					TrafficLog.instance.logOfflineUrl(sUrl);
					super.session.sendText(HtmlPages.offlinePage(sUrl));
					return;
				}
				// report deletes the log file and then falls through to the redirect back to its
				// directory. load writes the full report through ReportWriter. Otherwise a results
				// page is rendered, or the not-found page for the root fileNotFound log.
				if (file.isFile() && (root || isInside(base, file))) {
					if (paraMap.containsKey("report")) {
						file.delete();
					}
					else {
						if (paraMap.containsKey("load")) {
							ReportWriter writer = new ReportWriter(((Transfer) super.session).options, super.session, 385);
							if (root) {
								writer.writeReport(file, "history/" + name + "/", null);
							}
							else {
								writer.writeReport(file, "history/" + path, name);
							}
							return;
						}
						if ("fileNotFound".equals(param)) {
							super.session.sendText(page.renderFileNotFound());
							return;
						}
						super.session.sendText(page.renderResults(path, name, "&amp;file=history/" + param, file, ((Transfer) super.session).options.ruleListArray, paraMap));
						return;
					}
				}
			}
		}
		else {
			path = "";
		}
		super.session.redirect("/history/" + path);
	}

	/**
	 * Serves log pages for mirror operation.
	 *
	 * @param url  Request URL
	 */
	private void serveMirror(Url url) {
		// substring(8) drops "/mirror/", which is 8 characters. A path outside report/mirror falls
		// back to the mirror root with an empty path, so the listing shown is the root listing.
		if (HtmlTemplates.mirrorHtml != null) {
			super.session.sendText(HtmlTemplates.mirrorHtml);
			return;
		}
		String path = url.getDirectory().substring(8);
		try {
			path = URLDecoder.decode(path, "UTF-8");
		}
		catch (Exception ignore) {
		}
		HtmlResultsPage page = new HtmlResultsPage();
		File base = new File(config.dataDir, "report/mirror/");
		File dir = new File(config.dataDir, "report/mirror/" + path);
		if (!isInside(base, dir)) {
			dir = base;
			path = "";
		}
		MultiOptionMap paraMap = parseParams(url.query);
		String name = url.getFile();
		if (name == null) {
			if (!dir.isDirectory() && !"".equals(path)) {
				int p = path.lastIndexOf('/', path.length() - 2);
				path = p > 0 ? path.substring(0, p + 1) : "";
			} 
			else {
				super.session.sendText(page.renderListing(path, dir));
				return;
			}
		}
		else {
			try {
				name = URLDecoder.decode(name, "UTF-8");
				// The decoded name passes through sanitizeName before it is joined to the
				// directory and checked with isInside.
				name = ContentProcessor.sanitizeName(name);
			}
			catch (Exception ignore) {
			}
			String param = path + name;
			File file = new File(dir, name);
			boolean inside = isInside(base, file);
			// A subdirectory name leads to a redirect into it. A file either is deleted on report,
			// written out on load, or rendered. Files under fileNotFound/ get the search view
			// instead of results.
			if (inside && file.isDirectory()) {
				path = param + "/";
			}
			else if (inside && file.isFile()) {
				if (paraMap.containsKey("report")) {
					file.delete();
				}
				else {
					if (paraMap.containsKey("load")) {
						new ReportWriter(((Transfer) super.session).options, super.session, 384).writeReport(file, "/mirror/" + path, name);
						return;
					}
					if (path.startsWith("fileNotFound/")) {
						super.session.sendText(page.renderSearch(path, name, "&amp;file=mirror/" + param, file, ((Transfer) super.session).options.ruleListArray, paraMap));
						return;
					}
					super.session.sendText(page.renderResults(path, name, "&amp;file=mirror/" + param, file, ((Transfer) super.session).options.ruleListArray, paraMap));
					return;
				}
			}
		}
		super.session.redirect("/mirror/" + path);
	}
	/**
	 * Serves the log for update operations.
	 *
	 * @param url  Request URL
	 */
	private void serveUpdate(Url url) {
		if (HtmlTemplates.updateHtml != null) {
			super.session.sendText(HtmlTemplates.updateHtml);
			return;
		}
		// substring(8) drops "/update/", which is 8 characters. As in the mirror section, a path
		// outside report/update falls back to its root.
		String path = url.getDirectory().substring(8);
		try {
			path = URLDecoder.decode(path, "UTF-8");
		}
		catch (Exception ignore) {
		}
		UpdatePageRenderer page = new UpdatePageRenderer();
		File base = new File(config.dataDir, "report/update/");
		File dir = new File(config.dataDir, "report/update/" + path);
		if (!isInside(base, dir)) {
			dir = base;
			path = "";
		}
		MultiOptionMap paraMap = parseParams(url.query);
		String name = url.getFile();
		if (name == null) {
			if (!dir.isDirectory() && !path.isEmpty()) {
				int p = path.lastIndexOf('/', path.length() - 2);
				path = p > 0 ? path.substring(0, p + 1) : "";
			} 
			else {
				// The directory view receives paraMap, so its parameters reach the renderer along
				// with the listing.
				super.session.sendText(page.renderUpdate(path, dir, paraMap));
				return;
			}
		}
		else {
			try {
				name = URLDecoder.decode(name, "UTF-8");
			}
			catch (Exception ignore) {
			}
			File file = new File(dir, name);
			boolean inside = isInside(base, file);
			if (inside && file.isDirectory()) {
				path += name + "/";
			}
			else if (inside && file.isFile()) {
				if (path.startsWith("fileNotFound/")) {
					super.session.sendText(page.renderResults(path, name, "&amp;file=update/" + path + name, file, ((Transfer) super.session).options.ruleListArray, paraMap));
					return;
				}
				// archiv deletes the archive directory named by the report's updateArchiv entry,
				// resolved under dataDir, and any failure there is ignored. report deletes the
				// report file itself. Both then apply pending directories, through the window's
				// button when one exists, and end in the redirect.
				if (paraMap.containsKey("archiv") || paraMap.containsKey("report")) {
					if (paraMap.containsKey("archiv")) {
						try {
							ArchiveReader reader = new ArchiveReader();
							String s;
							if (reader.loadFile(file) && (s = reader.buffer.findString("updateArchiv")) != null) {
								File archiveDir = PathUtils.resolvePath(config.dataDir, s);
								deleteRecursively(archiveDir);
								archiveDir.delete();
							}
						}
						catch (Throwable ex) {
						}
					}
					if (paraMap.containsKey("report")) {
						file.delete();
					}
					if (config.currentSite.pendingDirectories != null) {
						if (AppHolder.app instanceof MainWindow2) {
							((MainWindow2) AppHolder.app).toggleButton.doClick();
						}
						else {
							config.currentSite.applyPendingDirectories();
						}
					}
				}
				else {
					// sync writes the cache index straight to the session output. load writes the
					// full report, and any other request gets the archive view.
					if (paraMap.containsKey("sync")) {
						CacheReportWriter writer = new CacheReportWriter(super.session.output, file);
						writer.writeIndex();
						return;
					}
					if (paraMap.containsKey("load")) {
						new ReportWriter(((Transfer) super.session).options, super.session, 383).writeReport(file, "/update/" + path, name);
						return;
					}
					super.session.sendText(page.renderArchiveView(path, name, "&amp;file=update/" + path + name, file, paraMap));
					return;
				}
			}
		}
		super.session.redirect("/update/" + path);
	}

	/**
	 * Tests whether a file lies within a base directory.
	 *
	 * @param base  Base directory
	 * @param file  File to be tested
	 * @return true if the file is the base directory or lies below it
	 */
	private static boolean isInside(File base, File file) {
		try {
			Path basePath = base.toPath().toAbsolutePath().normalize();
			return file.toPath().toAbsolutePath().normalize().startsWith(basePath);
		}
		catch (InvalidPathException ex) {
			return false;
		}
	}

	/**
	 * Deletes a directory with contents.
	 *
	 * @param dir  Directory to be deleted
	 */
	private void deleteRecursively(File dir) {
		// Deletion runs in two passes. The first deletes plain files and clears their slots. The
		// second recurses into the remaining entries, the directories, and deletes each one once
		// it is emptied. The directory passed in is left for the caller to delete, and a failure
		// on a single entry is skipped so the others are still tried.
		File[] files;
		if ((files = dir.listFiles()) == null) {
			return;
		}
		for (int index = files.length ; index-- > 0;) {
			try {
				if (!files[index].isDirectory()) {
					files[index].delete();
					files[index] = null;
				}
			}
			catch (Throwable ex) {
			}
		}
		for (int index = files.length ; index-- > 0;) {
			if (files[index] != null) {
				try {
					deleteRecursively(files[index]);
					files[index].delete();
				}
				catch (Throwable ex) {
				}
			}
		}
	}

	/**
	 * Parses the request parameter.
	 *
	 * @param query  Query string
	 * @return option map
	 */
	private MultiOptionMap parseParams(String query) {
		// The query is split into possibly several values per key, and keys and values are
		// URL-decoded as UTF-8 and trimmed. A part that fails to decode is kept raw, a key without
		// a value stores null, and list values are added last to first. The query variable is
		// reused for each value.
		MultiOptionMap paraMap = new MultiOptionMap(0);
		if (query != null && !query.isEmpty()) {
			MultiOptionMap directMap = new MultiOptionMap(0);
			directMap.parseMultiQuery(query);
			for (Map.Entry<String,Object> entry : directMap.getMap().entrySet()) {
				String key = entry.getKey();
				try {
					key = URLDecoder.decode(key, "UTF-8").trim();
				}
				catch (Exception ignore) {
				}
				Object values;
				if ((values = entry.getValue()) == null) {
					paraMap.addValue(key, null);
					continue;
				}
				if (values instanceof List) {
					List<String> valueList = (List<String>) values;
					for (int index = valueList.size() ; index-- > 0;) {
						query = valueList.get(index);
						try {
							query = URLDecoder.decode(query, "UTF-8").trim();
						}
						catch (Exception ignore) {
						}
						paraMap.addValue(key, query);
					}
					continue;
				}
				query = (String) values;
				try {
					query = URLDecoder.decode(query, "UTF-8").trim();
				}
				catch (Exception ignore) {
				}
				paraMap.addValue(key, query);
			}
		}
		paraMap.put("isReload", super.session.request.hasValue("Pragma", "no-cache") || super.session.request.hasValue("Cache-Control", "max-age=0"));
		return paraMap;
	}

	/**
	 * Escapes a string for use inside a JSON string literal.
	 *
	 * @param s  String to be escaped
	 * @return escaped String
	 */
	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int index = 0; index < s.length(); index++) {
			char c = s.charAt(index);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			}
			else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
				sb.append(String.format("\\u%04x", (int) c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Serves search result pages.
	 *
	 * @param url  Request URL
	 * @return result page
	 * @throws IOException  Error occurred
	 */
	private String serveSearch(Url url) throws IOException {
		String query;
		// q2 is appended to q with a space, so q "cat" and q2 "dog" give "cat dog". An empty or
		// missing q takes q2 alone, and q2 is removed either way.
		MultiOptionMap paraMap = parseParams(url.getQueryAndPost());
		if ((query = paraMap.findString("q2")) != null) {
			if (!(query = query.trim()).isEmpty()) {
				String s = paraMap.findString("q");
				paraMap.put("q", (s == null || (s = s.trim()).isEmpty()) ? query : new StringBuilder(100).append(s).append(' ').append(query).toString());
			}
			paraMap.remove("q2");
		}
		String response;
		// A suggestion request returns a JSON array of the lower-cased prefix followed by matching
		// words. This is the form requested by the suggestion template of the search description.
		if ((query = paraMap.findString("suggestions")) != null && !(query = query.trim()).isEmpty()) {
			new DefaultSearchIndex();
			DefaultSearchIndex.selectArchive(new MultiOptionMap(0));
			String prefix = query.toLowerCase();
			StringBuilder sb = new StringBuilder(500).append("[\"").append(escapeJson(prefix)).append("\", [");
			BinaryFileStream wordIndex = DefaultSearchIndex.open("word.index");
			// word.index holds 4 bytes per word, so a 4000-byte file gives 1000 words. An empty
			// index returns the prefix with an empty list.
			int wordCount = (int) wordIndex.file.length() / 4;
			if (wordCount != 0) {
				BinaryFileStream wordDb = DefaultSearchIndex.open("word.db");
				int found = 0;
				int position;
				// lookupWord gives the position where words with the prefix begin. Records are
				// then read in order while they still start with the prefix, each string followed
				// by 4 bytes that are skipped. Reading stops at the tenth word or at the end of
				// the index.
				if ((position = SearchIndex.lookupWord(prefix, wordIndex, wordDb, wordCount)) >= 0) {
					String word;
					// list at most 10 words starting with the prefix
					while (position++ < wordCount && (word = wordDb.readString()).startsWith(prefix)) {
						sb.append(found == 0 ? "\"" : ",\"").append(escapeJson(word)).append('"');
						if (++found == 10) {
							break;
						}
						wordDb.skipBytes(4);
					}
				}
				wordDb.file.close();
			}
			wordIndex.file.close();
			response = sb.append("]]").toString();
		}
		else {
			new SearchPage();
			response = SearchPage.renderSearchPage(paraMap);
		}
		// With status display on, a summary of the search parameters is passed to the session. It
		// skips isReload and the x and y entries and joins the others with "&" in their string
		// form.
		if (config.showStatus) {
			StringBuilder sb = new StringBuilder(100);
			sb.append("search");
			if (!paraMap.isEmpty3()) {
				sb.append(": ");
				try {
					boolean first = true;
					for (Map.Entry<String,Object> entry : paraMap.getMap().entrySet()) {
						Object key = entry.getKey();
						if ("isReload".equals(key) || "x".equals(key) || "y".equals(key)) {
							continue;
						}
						if (first) {
							first = false;        // no separator before first option
						}
						else {
							sb.append('&');
						}
						sb.append(entry);
					}
				}
				catch (Exception ignore) {
				}
			}
			super.session.appendDetails(sb);
		}
		return response;
	}
}
