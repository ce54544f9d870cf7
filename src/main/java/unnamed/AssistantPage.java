/*
 * Serves the assistant's own URLs inside a client session. handleRequest routes each URL to one of
 * three outcomes: a redirect to the configured base URL, a built-in resource, or a generated page.
 * Check pages send a probe request for check.txt through the session and report the reply in a
 * numbered list. Contact form pages are fetched, parsed, and filled with license details before
 * being sent. registerProduct separately POSTs the same registration data over HTTPS, and both
 * paths use the user-agent text built once from system properties and license info.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public final class AssistantPage extends ResourceHandler {
	/**
	 * Declaration order matters here: osInfo must be initialized before agentInfo, because
	 * buildAgentInfo appends osInfo, and swapping the two fields would append "null".
	 */
	private static final String osInfo = AssistantPage.buildOsInfo();
	static final String agentInfo = AssistantPage.buildAgentInfo();
	private static final AppConfig textResources = AppConfig.INSTANCE;

	/**
	 * Joins OS name, OS version, VM name, VM vendor and Java version, each followed by ": ". A
	 * property whose read throws gets a placeholder word, and a missing one leaves its slot empty.
	 * The trailing separator matters because sendCheckRequest appends counters directly after
	 * agentInfo.
	 */
	private static synchronized String buildOsInfo() {
		StringBuilder info = new StringBuilder(100);
		try {
			Properties sysProps;
			if ((sysProps = System.getProperties()) != null) {
				try {
					String osName;
					// A blank os.name falls back to os.arch.
					if ((osName = (String) sysProps.get("os.name")) == null || osName.trim().isEmpty())
						osName = (String) sysProps.get("os.arch");
					if (osName != null)
						info.append(osName.trim());
				} catch (Throwable e) {
					info.append("os");
				}
				info.append(": ");
				try {
					String osVersion;
					if ((osVersion = (String) sysProps.get("os.version")) != null)
						info.append(osVersion.trim());
				} catch (Throwable e) {
					info.append("version");
				}
				info.append(": ");
				try {
					String vmName;
					if ((vmName = (String) sysProps.get("java.vm.name")) != null)
						info.append(vmName.trim());
				} catch (Throwable e) {
					info.append("vm");
				}
				info.append(": ");
				try {
					String vendorName;
					// A blank java.vm.vendor falls back to java.vendor.
					if ((vendorName = (String) sysProps.get("java.vm.vendor")) == null || vendorName.trim().isEmpty())
						vendorName = (String) sysProps.get("java.vendor");
					if (vendorName != null)
						info.append(vendorName.trim());
				} catch (Throwable e) {
					info.append("vendor");
				}
				info.append(": ");
				try {
					String vmVersion;
					if ((vmVersion = (String) sysProps.get("java.version")) != null)
						info.append(vmVersion.trim());
				} catch (Throwable e) {
					info.append("version");
				}
				info.append(": ");
			}
		} catch (Throwable e) {
		}
		return info.toString();
	}

	/**
	 * Produces the license name, a fixed build tag, the license language, and then osInfo, so the
	 * result also ends in ": ".
	 */
	private static synchronized String buildAgentInfo() {
		LicenseInfo p;
		return new StringBuilder(150).append((p = LicenseManager.info).getLicenseName()).append(": 2024/160: ")
				.append(p.getLanguage()).append(": ").append(osInfo).toString();
	}

	AssistantPage(ClientSession session) {
		super(session);
	}

	/**
	 * Returns true once it has answered the URL with a redirect or content. It returns false when
	 * the URL matches none of its routes, or when a page builder declines.
	 */
	final boolean handleRequest(Url url) {
		String name;
		if ("documentation".equals(url.getSubdomain())) {
			StringBuilder path;
			(path = textResources.newBaseUrl()).append("/documentation")
					.append(url.getPathAndQuery());
			super.session.redirect(path);
			return true;
		}
		String extension;
		// Splits the file at its last dot into name and lowercased extension, so "Logo.PNG" yields
		// name "Logo" and extension "png". Because dotPos must be above 0, a name like ".x" keeps
		// its full text and gets no extension.
		if ((name = url.getFile()) != null) {
			int dotPos;
			if ((dotPos = name.lastIndexOf('.')) > 0) {
				extension = name.substring(dotPos + 1).toLowerCase();
				name = name.substring(0, dotPos);
			} else
				extension = null;
		} else
			extension = null;
		// A bare "/bookmark" is redirected to ".../bookmark/", so the request comes back under the
		// "/bookmark/" directory branch below.
		if ("/".equals(url.getDirectory()) && "bookmark".equals(name)) {
			StringBuilder path = new StringBuilder(200);
			url.appendBase(path);
			path.append(name).append('/');
			super.session.redirect(path);
			return true;
		}
		if ("/WebAssistant/".equals(url.getDirectory())
				&& ("search".equals(name) || "history".equals(name) || "mirror".equals(name))) {
			StringBuilder path;
			(path = textResources.newBaseUrl()).append('/').append(name)
					.append('/');
			super.session.redirect(path);
			return true;
		}
		// substring(13) drops the 13 characters of "/WebAssistant" but keeps the following slash.
		// For example, "/WebAssistant/history/a?b" becomes "/history/a?b" on the base URL.
		if (url.getDirectory().startsWith("/WebAssistant/search/")
				|| url.getDirectory().startsWith("/WebAssistant/history/")
				|| url.getDirectory().startsWith("/WebAssistant/mirror/")) {
			super.session.redirect(
					textResources.baseUrlWith(url.getPathAndQuery().substring(13)));
			return true;
		} else if (HtmlTemplates.bookmarkHtml != null && url.getDirectory().startsWith("/bookmark/")) {
			super.session.sendText(HtmlTemplates.bookmarkHtml);
			return true;
		}
		// Dispatches on the extension. The favicon is answered only when icon bytes exist, and
		// anything else falls through to false.
		if (name != null)
			if ("html".equals(extension))
				return this.buildFormPage(url, name);
			else if ("htm".equals(extension))
				return this.buildCheckPage(url, name);
			else if ("png".equals(extension))
				return this.handleImage(name);
			else if ("css".equals(extension))
				return this.handleStyle(name);
			else if ("ico".equals(extension) && "favicon".equals(name)
					&& ImageResources.iconData != null) {
				super.session.sendBytes(ImageResources.iconData, "image/vnd.microsoft.icon");
				return true;
			}
		return false;
	}

	/**
	 * Handles three groups of check names. The first group opens the list with step message 13
	 * and, under autoProxy, probes the server through the session. The DialUpOffline group
	 * succeeds at once. The DialUpOnline group probes like the first but numbers its list from 2.
	 * Without autoProxy, message 12 is formatted with the base URL, scheme, page name and
	 * timestamp parameter instead of probing. Unknown names return false so handleRequest can
	 * report no match.
	 */
	private boolean buildCheckPage(Url url, String name) {
		boolean success = false;
		StringBuilder inner;
		switch (name) {
			case "checkBrowser":
			case "checkChromeEdgeOpera":
			case "checkInternetExplorerWindows":
			case "checkSafari":
			case "checkChromeEdgeOperaLan":
			case "checkInternetExplorerWindowsLan":
			case "checkSafariLan":
				(inner = new StringBuilder()).append("\n<ol><li>")
						.append(Messages.getString(13)).append("</li>\n");
				if (((Transfer) super.session).options.autoProxy) {
					try {
						// sendCheckRequest must run before readBody, since it rewrites the request
						// that the writer then sends.
						this.sendCheckRequest();
						EncodedText body;
						body = super.session.writer.readBody();
						// On a 407 the reply body is written back to the client unchanged and no
						// page is built.
						if (super.session.response.statusCode != 407) {
							if (super.session.response.hasStatusCode(200)
									&& !(body.isEmpty())) {
								String savedMessage;
								if ((savedMessage = AssistantPage
										.readRegistrationMessage(body)) != null) {
									// On success the closing "</li></ol>" comes from
									// readRegistrationMessage itself. A reply without the
									// signature leaves success false and the list unclosed.
									inner.append("<li>").append(savedMessage);
									success = true;
								}
							} else {
								inner.append("<li>")
										.append(Messages.getString(9)).append("</li>\n<li>")
										.append(Messages.getString(10))
										.append(super.session.response.getStatusLine());
								if (!(body.isEmpty()))
									inner.append("<br>\n").append(body);
								inner.append("</li></ol>");
							}
						} else {
							super.session.flushBuffer();
							super.session.writeBytes(body.bytes);
							super.session.output.flush();
							return true;
						}
					} catch (Exception e) {
						inner.append("</li></ol>\n");
						Messages.formatTo(inner, 11,
								new Object[] { textResources
										.documentationUrl(ColumnNames.surfSetHelp, ColumnNames.proxyHelp) });
					}
				} else {
					inner.append("<li>");
					Messages.formatTo(inner, 12,
							new Object[] { textResources.newBaseUrl(), url.scheme, name,
									HtmlPages.timestampParam() });
					inner.append("</li></ol>");
				}
				break;
			case "checkChromeEdgeOperaDialUpOffline":
			case "checkInternetExplorerWindowsDialUpOffline":
			case "checkSafariDialUpOffline":
				success = true;
				(inner = new StringBuilder()).append("\n<ol><li>")
						.append(Messages.getString(13)).append("</li></ol>");
				break;
			case "checkChromeEdgeOperaDialUpOnline":
			case "checkInternetExplorerWindowsDialUpOnline":
			case "checkSafariDialUpOnline":
				(inner = new StringBuilder()).append("\n<ol start='2'><li>");
				if (((Transfer) super.session).options.autoProxy) {
					try {
						this.sendCheckRequest();
						EncodedText body;
						body = super.session.writer.readBody();
						if (super.session.response.statusCode != 407) {
							if (super.session.response.statusCode == 200 && !(body.isEmpty())) {
								String savedMessage;
								if ((savedMessage = AssistantPage
										.readRegistrationMessage(body)) != null) {
									inner.append(savedMessage);
									success = true;
								}
							} else {
								inner.append(Messages.getString(9))
										.append("</li>\n<li>");
								inner.append(Messages.getString(10))
										.append(super.session.response.getStatusLine());
								if (!(body.isEmpty()))
									inner.append("<br>\n").append(body);
								inner.append("</li></ol>");
							}
						} else {
							super.session.flushBuffer();
							super.session.writeBytes(body.bytes);
							super.session.output.flush();
							return true;
						}
					} catch (Exception e) {
						Messages.formatTo(inner, 11, new Object[] { textResources.newBaseUrl() });
						inner.append("</li></ol>");
					}
				} else {
					Messages.formatTo(inner, 12,
							new Object[] { textResources.newBaseUrl(), url.scheme, name,
									HtmlPages.timestampParam() });
					inner.append("</li></ol>");
				}
				break;
			default:
				return false;
		}
		// The success flag selects the styling of the message page.
		super.session.sendText(HtmlPages.styledMessage(inner.toString(), success));
		return true;
	}

	/**
	 * Rewrites the current session request in place to fetch check.txt; the extension and spec are
	 * refreshed because the file changed. The User-Agent becomes agentInfo plus "0:0:", the
	 * request count and the revalidation count, e.g. "...: 0:0:12:3". Browser fetch-metadata and
	 * client-hint headers are removed, and the connection is forced closed before prepareProtocol.
	 */
	private void sendCheckRequest() throws IOException {
		HttpRequest request;
		(request = super.session.request).url.setFile("check.txt");
		request.url.updateExtension();
		request.url.updateSpec();
		request.set("User-Agent",
				new StringBuilder(150).append(AssistantPage.agentInfo).append("0:0:")
						.append(super.session.requestCount).append(':')
						.append(super.session.revalidations)
						.toString());
		request.removeAll("Upgrade-Insecure-Requests");
		request.removeAll("Sec-Fetch-Dest");
		request.removeAll("Sec-Fetch-Mode");
		request.removeAll("Sec-Fetch-Site");
		request.removeAll("Sec-Fetch-User");
		request.removeAll("sec-ch-ua");
		request.removeAll("sec-ch-ua-mobile");
		request.removeAll("sec-ch-ua-platform");
		request.set("Connection", "close");
		super.session.prepareProtocol();
	}

	/**
	 * Decodes the body in its declared charset, or ISO-8859-1 if none is declared. The first
	 * trimmed line must start with the expected signature, otherwise null is returned. The
	 * remaining lines are read as options, and the result is message 8 plus list close, optional
	 * message 7, then the "message" option, or an empty string if that option is absent.
	 */
	private static String readRegistrationMessage(EncodedText response) throws IOException, ParseException {
		BufferedReader in;
		if (response.hasCharset())
			in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(response.bytes),
					response.charsetName));
		else
			in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(response.bytes),
					StandardCharsets.ISO_8859_1));
		String signature;
		if ((signature = in.readLine()) != null && signature.trim()
				.startsWith("MM3-WebAssistant")) {
			OptionMap options;
			options = new ConfigIO().read(in, 0);
			StringBuilder message = new StringBuilder().append(Messages.getString(8))
					.append("</li></ol>\n");
			String dateString;
			// Message 7 is added only when the "date" option parses to a time after the fixed
			// cutoff. An unparsable date throws ParseException to the caller.
			if ((dateString = options.findString("date")) != null
					&& 1713132000063L < LicenseInfo.DATE_FORMAT.parse(dateString)
							.getTime()) {
				Messages.formatTo(message, 7,
						new Object[] { textResources
								.documentationUrl(ColumnNames.optionHelp, ColumnNames.updateMenuHelp) });
			}
			return message.append(options.getString("message", "")).toString();
		}
		return null;
	}

	/**
	 * Under autoProxy, the two contact form names and "message" are fetched through the session in
	 * a fixed order: process, resolve, checkCache, then validateCache. The body is then read from
	 * the cache, the archived file, or the network. The page is parsed, its nodes are filled from
	 * the license info, and it is sent with status 200. Any exception returns false, and the
	 * finally block always releases the tracker claim.
	 */
	private boolean buildFormPage(Url url, String name) {
		if (((Transfer) super.session).options.autoProxy && (ColumnNames.contactHelp[0].equals(name)
				|| ColumnNames.contactHelp[1].equals(name) || "message".equals(name))) {
			try {
				EncodedText body;
				super.session.fetch.process();
				super.session.fetch.resolve();
				super.session.fetch.checkCache();
				super.session.validateCache();
				if (super.session.fetch.cached)
					body = super.session.cookies.readBody();
				else if (super.session.fetch.isArchived())
					body = super.session.writer.readToBuffer(
							super.session.fetch.getOutputFile());
				else
					body = super.session.writer.readBody();
				// The parser is created once per session and reused on later calls.
				if (super.session.session == null)
					super.session.session = new HtmlLinkCollector(null);
				super.session.session.parse(body, url,
						((Transfer) super.session).options);
				DocPart[] nodeArray = ((HtmlParser) super.session.session).nodes;
				int count = nodeArray.length;
				LicenseInfo p = LicenseManager.info;
				// Nodes are walked from last to first. The label lets the attribute loop skip
				// straight to the next node.
				nodes: while (count-- > 0) {
					DocPart node;
					if ((node = nodeArray[count]) instanceof Element2) {
						Element2 element;
						StyleAttribute attr;
						if ((element = (Element2) node).isTag(16)) {
							if ((attr = element.getStyleAttribute("value")) == null)
								attr = element.addAttribute("value", null);
							// Only empty or blank values are filled, so values already in the page
							// are kept.
							if (attr.value == null || attr.value.trim().isEmpty())
								switch (element.getAttributeValue("name")) {
									case "company":
										attr.value = p.company != null ? p.company : "";
										break;
									case "email":
										attr.value = p.getEmail();
										break;
									case "wa":
										// The "wa" field gets registration data with no extra
										// parameters.
										attr.value = AssistantPage.buildRegistrationData((StringBuilder) null);
										break;
									case "firstName":
										attr.value = p.getFirstName();
										break;
									case "lastName":
										attr.value = p.getLastName();
										break;
								}
						} else if ("option"
								.equalsIgnoreCase(((EndTag) element).name)) {
							String value;
							value = element.getAttributeValue("value");
							// Only the "Mr." option, when an address is present, or the "Mrs."
							// option, when none is present, is marked selected. Every other option
							// is left as it is.
							if ((!p.isAddressPresent() || !"Mr.".equals(value))
									&& (p.isAddressPresent() || !"Mrs.".equals(value)))
								continue;
							String iterConstant;
							String stringConstant;
							iterConstant = "selected";
							stringConstant = "selected";
							Element2 option = element;
							// reuse an existing "selected" attribute and drop any duplicates
							for (int j = element.attributes.size(); j-- > 0;)
								if ((attr = (StyleAttribute) option.attributes.get(j))
										.matches(iterConstant)) {
									attr.value = stringConstant;
									while (j-- > 0)
										if (((StyleAttribute) option.attributes.get(j)).matches(
												iterConstant))
											option.attributes.remove(j);
									continue nodes;
								}
							// No "selected" attribute was found, so a new one is added.
							option.addAttribute(iterConstant, stringConstant);
						}
					}
				}
				super.session.session.getHtml();
				super.session.sendStatusBytes(200, body.bytes, "text/html", null);
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				// validateCache claimed the host; the served pages release it in ClientSession.serve
				super.session.settings.tracker.release(super.session.fetch, super.session.response);
			}
		}
		// The validator names redirect to the hosted validator page.
		if ("htmlValidator".equals(name) || "validator".equals(name)) {
			super.session.redirect(
					textResources.baseUrlWith("/htmlValidator.html"));
			return true;
		}
		return false;
	}

	/**
	 * POSTs a form to base URL + "/register.htm". The form holds optional company, first and last
	 * name, the address and email, followed by buildRegistrationData. The proxy comes from the
	 * rule script when useAltRules yields one, otherwise from httpProxy. A 200 whose trimmed body
	 * equals "send" in any case returns 200, and any other 200 returns -200. A different status s
	 * returns -s, e.g. 503 gives -503. The method is synchronized, so registrations run one at a
	 * time.
	 */
	public static synchronized int registerProduct(WebAssistantSettings options) throws IOException {
		SniHttpsConnection https;
		String baseUrl = textResources.baseUrl();
		Url url;
		HttpRequest request;
		url = new Url(baseUrl + "/register.htm");
		request = new HttpRequest(2, url);
		request.add("Accept", "*/*");
		request.add("Host", url.host);
		request.add("Pragma", "no-cache");
		request.add("Accept-Language", textResources.languageCode());
		request.add("User-Agent", AssistantPage.agentInfo);
		request.addConnection("close");
		request.add("Content-Type", "application/x-www-form-urlencoded");
		LicenseInfo p;
		p = LicenseManager.info;
		StringBuilder params;
		params = new StringBuilder(200);
		if (p.company != null)
			params.append("company=").append(TextUtils.escapeJava(p.company)).append('&');
		params.append("address=").append(p.getAddress()).append('&');
		if (p.firstName != null)
			params.append("firstName=").append(TextUtils.escapeJava(p.firstName))
					.append('&');
		if (p.lastName != null)
			params.append("lastName=").append(TextUtils.escapeJava(p.lastName)).append('&');
		params.append("email=").append(TextUtils.escapeJava(p.email)).append('&');
		request.setBody(ByteUtils.concatBytes(AssistantPage.buildRegistrationData(params), null), true);
		https = new SniHttpsConnection();
		ProxyScript script = options.useAltRules ? options.createScript(0) : null;
		int status;
		if ((status = https.handle(script != null ? script.findProxy(url) : options.httpProxy, request,
				options).statusCode) == 200)
			return https.readBody().toString().trim().equalsIgnoreCase("send") ? 200
					: -200;
		else
			return -status;
	}

	/**
	 * Builds "&"-terminated fields: the current time, and timeI from the config directory's
	 * modification time, which is skipped when lastModified gives 0 for a missing directory. Then
	 * come osInfo, country from user.country or else user.region, language, license, edition and
	 * version. The buffer is appended last. Because every field ends with '&', the buffer's fields
	 * join cleanly, and a null buffer yields just the base data.
	 */
	private static String buildRegistrationData(StringBuilder buffer) {
		StringBuilder form;
		(form = new StringBuilder(500)).append("time=").append(
				new SimpleDateFormat("yyyy.MM.dd HH:mm Z", Locale.ENGLISH).format(new Date()))
				.append('&');
		try {
			long time;
			if ((time = new File(textResources.dataDir, "config/").lastModified()) > 0L)
				form.append("timeI=")
						.append(new SimpleDateFormat("yyyy.MM.dd HH:mm Z",
								Locale.ENGLISH).format(
										new Date(time)))
						.append('&');
		} catch (Exception e) {
		}
		form.append("java=").append(AssistantPage.osInfo).append('&');
		try {
			Properties sysProps;
			if ((sysProps = System.getProperties()) != null) {
				String value;
				if ((value = (String) sysProps.get("user.country")) == null
						|| value.trim().isEmpty())
					value = (String) sysProps
							.get("user.region");
				if (value != null)
					form.append("country=").append(value.trim()).append('&');
			}
		} catch (Throwable e) {
		}
		LicenseInfo licenseInfo;
		form.append("language=")
				.append((licenseInfo = LicenseManager.info).getLanguage())
				.append("&license=").append(licenseInfo.getLicenseName()).append('&');
		form.append("edition=Professional&version=2024/160&");
		if (buffer != null)
			form.append(buffer);
		return form.toString();
	}
}
