/*
 * Carries one proxied request through its life. prepareProtocol picks or reuses a client for the
 * URL's scheme and proxy and stores its response; handleRedirect resolves a Location header and
 * vets the target through a new ContentProcessor; applyCookies serves a cached copy and replays
 * stored cookies; cleanup queues the page's collected links for further fetching. url, request,
 * options and fetch must be set before these run, and response is shared state that later steps
 * read. Log lines are prefixed with the transfer id and retry count, and subclasses supply
 * appendDetails.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Transfer {

	public WebAssistantSettings options;

	protected final AppConfig settings = AppConfig.INSTANCE;

	protected HttpRequest request;

	protected HttpResponse response;

	public Url url;

	/** To respond with the cached file contents */
	ContentProcessor fetch;

	/**
	 * Kept between calls to prepareProtocol and reused when it accepts the needed port or protocol
	 * id; otherwise it is closed and replaced.
	 */
	TransferClient writer;

	/**
	 * Set only when options.useAltRules is on; when present, it chooses the proxy per URL in place
	 * of the fixed proxies in options.
	 */
	private ProxyScript cache;

	/** Parser to extract links for prefetching and mirroring */
	protected HtmlLinkCollector session;

	MainWindow2 log;

	final FileResponseSource cookies;

	protected final TransferMode dispatcher;

	public static int count; // to label debug messages

	private int id;

	int retries;

	/**
	 * Bit field that logRequest turns into the verb of its log line.
	 */
	int flags;

	/**
	 * One of the TransferKind constants; logMessage and dumpDetails label their output by it.
	 */
	int kind;

	Transfer(WebAssistantSettings opt) {

		this.cookies = new FileResponseSource();
		this.dispatcher = TransferMode.INSTANCE;
		this.log = AppHolder.app;

		this.options = opt;
		this.flags = 0;
		// Each new transfer takes the next value of the shared counter, so the log lines of
		// different transfers can be told apart.
		this.id = ++count;
		this.retries = 0;

		// The script is created with the same counter value that became this transfer's id.
		if (opt.useAltRules)
			this.cache = opt.createScript(count);
	}

	/** create connection of correct protocol */
	protected final void prepareProtocol() throws IOException {
		CacheEntry proxy;
		// For every scheme, the proxy comes from the script when one exists, or else from the
		// matching proxy setting in options.
		switch (this.url.scheme) {

		case HTTP:
			proxy = this.cache != null ? this.cache.findProxy(this.url) : this.options.httpProxy;
			if (this.writer != null && !this.writer.accepts(HttpClient.httpPort)) {
				this.writer.close();
				this.writer = null;
			}
			if (this.writer == null)
				this.writer = new HttpClient();
			break;

		case FTP:
			// FTP without a proxy talks FTP directly; with a proxy, the request goes through an
			// HttpClient instead.
			proxy = this.cache != null ? this.cache.findProxy(this.url) : this.options.ftpProxy;
			if (proxy == null) {
				if (this.writer != null && !this.writer.accepts(FtpClient.ftpPort)) {
					this.writer.close();
					this.writer = null;
				}
				if (this.writer == null)
					this.writer = new FtpClient();
			} else {
				if (this.writer != null && !this.writer.accepts(HttpClient.httpPort)) {
					this.writer.close();
					this.writer = null;
				}
				if (this.writer == null)
					this.writer = new HttpClient();
			}
			break;

		case HTTPS:
			proxy = this.cache != null ? this.cache.findProxy(this.url) : this.options.httpsProxy;
			// HTTPS through a proxy uses a ProxyTunnel, and direct HTTPS uses an
			// SniHttpsConnection.
			if (proxy != null) {
				if (this.writer != null && !this.writer.accepts(ProxyTunnel.httpsCode)) {
					this.writer.close();
					this.writer = null;
				}
				if (this.writer == null)
					this.writer = new ProxyTunnel();
			} else {
				if (this.writer != null && !this.writer.accepts(SniHttpsConnection.httpsProtocolId)) {
					this.writer.close();
					this.writer = null;
				}
				if (this.writer == null)
					this.writer = new SniHttpsConnection();
			}
			break;

		default:
			// An unknown scheme throws before writer or response is touched.
			throw new IOException("unknown protocol " + this.url.scheme);
		}

		/* pass response back to browser */
		this.response = this.writer.handle(proxy, this.request, this.options);
	}

	/** whether this is a wa, bookmark, search or mirror url */
	final boolean isSpecialUrl() {

		String file;
		// This is false unless fetch is a local request. `file` is assigned only in the second test,
		// and the tests after it rely on that.
		return this.fetch.isLocalRequest() && ("wa".equals(this.url.getSubdomain())
				|| (file = this.url.getDirectory()).startsWith("/bookmark/")
				|| file.startsWith("/WebAssistant/search/") || file.startsWith("/WebAssistant/mirror/"));
	}

	/** \return redirect location, if any */
	final String handleRedirect() {

		String location;
		// With no Location header, the fetch gets a PlainRule and no redirect is reported.
		if ((location = this.response.getValue("Location")) == null) {
			this.fetch.rule = new PlainRule(null);
			return null;
		}

		String old = this.url.spec;
		// A relative Location is resolved against the current URL; if parsing fails, the raw
		// header value is kept.
		try {
			location = new URL(new URL(old), location).toString();
		} catch (Exception e) {
		}

		if (location.contentEquals(new StringBuilder(150).append(old).append('/')))
			return location;

		Url url;
		url = new Url(location);

		/* check for static elements */
		if (location.startsWith(old)) {
			// A target that extends the current URL by exactly one of SKIPPED_PATHS is also
			// returned unchecked.
			String remainder = location.substring(old.length());
			for (int i = ContentProcessor.SKIPPED_PATHS.length; i-- > 0;)
				if (ContentProcessor.SKIPPED_PATHS[i].equals(remainder))
					return location;
		}

		// Read before this.fetch can be replaced below, so it reflects the page that issued the
		// redirect.
		boolean isAllowed = this.fetch.isArchived();
		ContentProcessor fetch = null;
		try {
			fetch = new ContentProcessor(url, this.options.directories, this.options.ruleArray,
					this.options.ruleListArray, this.options.ruleMode, this.options.ruleSets);
			fetch.process();
			// A blocked target is released, becomes the current fetch, and yields null so no
			// redirect is followed.
			if (fetch.isBlocked()) {
				/* do not redirect to disallowed destinations */
				this.settings.tracker.release(fetch, null);
				this.fetch = fetch;
				return null;
			}
			if (this.options.ruleMode > 0 && this.options.autoProxy) {
				fetch.checkCache();
				// Nothing is recorded when the two locations match (ignoring case unless
				// settings.enabled is set), when the target equals the Referer, or when either
				// page is not archived; otherwise the redirect is written into the current fetch's
				// output file.
				if ((this.fetch.location.equalsIgnoreCase(fetch.location)
						&& (!this.settings.enabled || this.fetch.location.equals(fetch.location)))
						|| location.equals(this.request.getValue("Referer")) || !isAllowed || !fetch.isArchived()) {
					;
				} else {
					/* gather information for later calls */
					try (OutputStream out = Files.newOutputStream(this.fetch.getOutputFile().toPath())) {
						// The record is an ISO-8859-1 header holding the target and the status
						// 302, followed by the raw bytes of the request; write failures are
						// ignored.
						out.write(new StringBuilder(200)
								.append("<!--\n/*\n\nLocation:").append(location)
								.append('\n')
								.append(302)
								.toString().getBytes(StandardCharsets.ISO_8859_1));
						out.write(this.request.toRawBytes());
						out.flush();
					} catch (Exception out) {
						;
					}
				}
			}

			if (this.settings.debug)
				appendDetails(newLogLine(200).append(" location ").append(this.url).append(" > ").append(location));

		} catch (Exception e) {
			// Any failure while checking the target is ignored, and the resolved location is still
			// returned.
			;
		}

		return location;
	}

	final void applyCookies(boolean addClientCookies) {

		// Without a cached copy, the response is cleared and nothing is served.
		if (!this.fetch.cached) {
			this.response = null;
			return;
		}

		this.response = this.cookies.serveFile(this.fetch.cacheFile, this.request.getConnection());

		String cookies;

		// Cookies are replayed only when asked for and when cookies.request carries a Cookie
		// header.
		if (!addClientCookies || this.cookies.request == null
				|| (cookies = this.cookies.request.getValue("Cookie")) == null)
			return;

		new AttributeParser();
		Map<String, String> cookieMap = AttributeParser.parseAttributes(cookies);
		String s;

		// If the browser sent no cookies, every saved cookie becomes a Set-Cookie header;
		// otherwise only names the browser lacks are added, so with saved cookies a and b and a
		// browser sending only a, just b is set.
		if ((cookies = this.request.getValue("Cookie")) == null) {

			for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
				StringBuilder buffer = new StringBuilder(30).append(entry.getKey()).append('=');
				// A cookie with no value is written as "name=;".
				if (entry.getValue() != null)
					buffer.append(entry.getValue());
				buffer.append(';');
				this.response.add("Set-Cookie", (Serializable) buffer.toString());
			}

		} else {
			Map<String, String> allowedMap = AttributeParser.parseAttributes(cookies);

			for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
				if (!allowedMap.containsKey(s = entry.getKey())) {
					StringBuilder buffer = new StringBuilder(30).append(s).append('=');
					if ((s = entry.getValue()) != null)
						buffer.append(s);
					buffer.append(';');
					this.response.add("Set-Cookie", (Serializable) buffer.toString());
				}
			}
		}
	}

	final void cleanup(int workLeft) {

		// Link gathering runs only when work is left, autoProxy is on and ruleMode is above zero.
		if (workLeft <= 0 || !this.options.autoProxy || this.options.ruleMode <= 0)
			return;

		try {
			this.session.collectLinks();
			// Page links are queued only when more than one level of work remains; embeds,
			// includes and stylesheets are queued either way.
			if (workLeft > 1) {
				List<ContentProcessor> links = this.session.links;
				if (this.isSpecialUrl()) {
					/* keep all links of special urls */
				} else {
					/* filter out external domains */
					Url ref = this.url;
					// options.retries picks the scope: 0 keeps links on the same host under this
					// URL's directory, 1 keeps the same host, 2 keeps the same domain and
					// top-level domain, and other values keep all links.
					switch (this.options.retries) {
					case 0: {
						for ( Iterator<ContentProcessor> it = links.iterator(); it.hasNext(); ) {
							Url url;
							if ((url = it.next().url).isHost(this.url.host) && url.getDirectory().startsWith(ref.getDirectory()))
								;
							else
								it.remove();
						}
					}
						break;

					case 1:
						for ( Iterator<ContentProcessor> it = links.iterator(); it.hasNext(); ) {
							if (!it.next().url.isHost(ref.host))
								it.remove();
						}
						break;

					case 2:
						for ( Iterator<ContentProcessor> it = links.iterator(); it.hasNext(); ) {
							if (!it.next().url.matchesDomainTld(ref.domain, ref.getTopLevel()))
								it.remove();
						}
					}
				}
				this.dispatcher.enqueue(links, this.url.spec, this.options, workLeft, true);
			}

			// Embeds get workLeft + 1, and includes and stylesheets get 0, unlike page links,
			// which get workLeft.
			this.dispatcher.enqueue(this.session.embeds, this.url.spec, this.options, workLeft + 1, false);
			this.dispatcher.enqueue(this.session.includes, this.url.spec, this.options, 0, false);
			this.dispatcher.enqueue(this.session.stylesheets, this.url.spec, this.options, 0, false);

		} catch (Exception e) {
			;
		}

		// Runs even when collecting or queueing failed, since the exceptions above are swallowed.
		this.dispatcher.updateActive(0);
	}

	static void touchFile(File file) {

		// Rewriting the first byte with itself updates the modification time without changing
		// content; an empty file, where read returns -1, gets setLastModified instead.
		try (RandomAccessFile touch = new RandomAccessFile(file, "rw")) {
			int read = touch.read();
			touch.seek(0);
			if (read != -1)
				touch.write(read);
			else
				file.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {
			;
		}
	}

	public void logRequest() {
		// For example, flags 10 (bits 8 and 2) logs "update ", flags 4 logs "load ", and flags 1
		// logs "check "; response must already be set.
		appendDetails(newLogLine(200)
				.append((this.flags & 8) != 0 ? ((this.flags & 2) != 0 ? "update "
						: "save ") : (this.flags & 4) != 0 ? "load " : this.flags == 0 ? Messages.getString(1046)
								: "check ")
				.append(this.url).append(' ').append(this.response.getStatusLine()));
	}

	/**
	 * Subclasses decide where a finished log line goes.
	 */
	abstract void appendDetails(StringBuilder buffer);

	final void logException(String url, Exception e) {

		String message;
		String error = null;
		int i;

		// The simple class name is cut before its last "Exception" or "Error", so an IOException
		// with message "x" gives " (IO: x)"; nothing is logged when the message is null, the class
		// has no package, the suffix is missing, or no text precedes it.
		if ((message = e.getMessage()) != null && (i = (error = e.getClass().toString()).lastIndexOf('.') + 1) > 0) {
			int end;
			if ((end = error.lastIndexOf("Exception")) == -1)
				end = error.lastIndexOf("Error");
			if (i < end) {
				logMessage(url, new StringBuilder(100).append(" (").append(error, i, end).append(": ").append(message)
						.append(')').toString());
			}
		}
	}

	final void logMessage(String message, String error) {

		StringBuilder buffer = newLogLine(100);
		// A kind outside the TransferKind constants leaves the line without a label.
		switch (this.kind) {
		case TransferKind.BROWSER:
			buffer.append(" Browser: ");
			break;
		case TransferKind.PREFETCH:
			buffer.append(" Prefetch: ");
			break;
		case TransferKind.MIRROR:
			buffer.append(" Mirror: ");
			break;
		}

		// The message, when given, precedes this.url, and the error follows it.
		if (message != null)
			buffer.append(message);
		buffer.append(this.url);
		if (error != null)
			buffer.append(error);
		buffer.append('\n');
		this.log.appendLog(buffer.toString());
	}

	final void dumpDetails() {

		if (!this.settings.dumpEnabled)
			return;

		// Holding the text area's lock keeps this dump in one block with respect to other dumps
		// that lock the same area.
		synchronized (((MainWindow2) this.log).browserArea) {
			try {
				StringBuilder txt = new StringBuilder(1000);
				switch (this.kind) {
				case TransferKind.BROWSER:
					txt.append("Browser ");
					break;
				case TransferKind.PREFETCH:
					txt.append("Prefetch ");
					break;
				case TransferKind.MIRROR:
					txt.append("Mirror ");
					break;
				}
				if (this.url != null)
					txt.append(' ').append(this.url.spec);
				txt.append('\n');
				if (this.request != null)
					txt.append(this.request);
				txt.append('\n');
				// A transfer without a response gets message 1060 in its place.
				if (this.response != null)
					txt.append(this.response);
				else
					txt.append(Messages.getString(1060)).append('\n');
				txt.append("-------\n\n");
				((MainWindow2) this.log).browserArea.append(txt.toString());
			} catch (Exception e) {
				;
			}
		}
	}

	final StringBuilder newLogLine(int size) {
		// Yields a prefix such as "7/1 " for transfer 7 on retry 1.
		return new StringBuilder(size).append(this.id).append('/').append(this.retries).append(' ');
	}
}
