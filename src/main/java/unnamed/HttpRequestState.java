/*
 * Holds the request-side state shared by HTTP transfers. It builds the outgoing headers from the
 * URL, the settings, the cookie store and the authorization rules, and it judges from the response
 * type or extension whether a resource is downloadable.
 */
package unnamed;

import java.io.Serializable;

abstract class HttpRequestState extends Transfer {
	String referer;
	boolean authenticated;
	final RuleRegistry authenticator;
	final CookieStore cookies2;
	HttpRequestState(WebAssistantSettings options) {
		super(options);
		this.authenticated = false;
		this.authenticator = RuleRegistry.instance;
		this.cookies2 = CookieStore.instance;
	}
	/**
	 * Replaces any earlier request, so url must already be set. The Cookie and Authorization
	 * headers are added only when their stores return something.
	 */
	final void prepareHeaders() {
		request = new HttpRequest(1, url);
		request.add("Accept", (Serializable) "*/*");
		request.add("Accept-Language", (Serializable) AppConfig.INSTANCE.languageCode());
		request.add("Host", (Serializable) url.host);
		request.addConnection("keep-alive");
		if(options.useHttpProxy) request.add("Proxy-Connection", (Serializable) "keep-alive");
		if(referer != null) request.add("Referer", (Serializable) referer);
		String cookies;
		if(!(cookies = this.cookies2.getCookieHeader(url)).isEmpty()) {
			request.add("Cookie", (Serializable) cookies);
		}
		String auth = this.authenticated ? this.authenticator.getClosestValue(url) : this.authenticator.getValue(url);
		if(auth != null) {
			request.add("Authorization", (Serializable) auth);
		}
		// With useNames on, nameMode 1 sends defaultName alone and any other mode appends it to
		// the generic Mozilla string. With useNames off, only the generic string is sent.
		request.add("User-Agent", (Serializable) (options.useNames ? (options.nameMode == 1 ? options.defaultName : new StringBuilder(120).append("Mozilla/5.0 (compatible) ").append(options.defaultName).toString()) : "Mozilla/5.0 (compatible)"));
	}
	/**
	 * A null content type is always rejected. Otherwise debug or text/html accepts, and each flag
	 * adds one group: images, PDF/PostScript, or archives matched by type or by extension.
	 */
	final boolean isDownloadable() {
		String contentType = response.contentType;
		if(contentType == null) return false;
		String _ext = fetch.extension;
		return options.debug || "text/html".equals(contentType) ||
				((options.bypassLocal && contentType.startsWith("image/")) ||
				(options.keepAlive && ("application/pdf".equals(contentType) || "pdf".equals(_ext) || "ps".equals(_ext)) ||
				(options.ftpPassive && ("application/zip".equals(contentType) || "application/x-compress".equals(contentType) || "zip".equals(_ext) ||
				"gz".equals(_ext) || "tar".equals(_ext) || "bz2".equals(_ext)))));
	}
	@Override
	protected void appendDetails(StringBuilder out) {
		this.log.append(out.append('\n').toString());
	}
}
