/*
 * Base for handlers that serve built-in resources over the ClientSession: each method maps a
 * resource name to image or stylesheet bytes, sends them with their MIME type and returns true, or
 * returns false when the name matches nothing.
 */
package unnamed;

public abstract class ResourceHandler {

	protected final ClientSession session;

	ResourceHandler(ClientSession session) {
		this.session = session;
	}

	/**
	 * Numeric names index the 59 entries of ImageResources.images, "favicon" maps to entry 26, and
	 * anything else returns false.
	 */
	protected final boolean handleImage(String resource) {
		boolean success = true;
		byte[] iconData;
		char ch = resource.charAt(0);
		// Only a leading digit leads to parsing, so "-1" is refused here and "12x" fails parseInt;
		// both return false.
		if (ch <= '9' && ch >= '0') {
			try {
				int iconId = Integer.parseInt(resource);
				if (iconId < 0 || iconId >= 59) return false; //59 images
				iconData = ImageResources.images[iconId];
			} catch (NumberFormatException e) {
				return false;
			}
		} else if ("favicon".equals(resource)) {
			iconData = ImageResources.images[26]; //favicon image
		} else {
			return false;
		}
		session.sendBytes(iconData, "image/png");
		return success;
	}

	protected final boolean handleStyle(String resource) {
		String stylesheet = null;
		if (resource.startsWith("ls")) {
			stylesheet = HtmlPages.fileStyle(resource);
		} else {
			// Outside the "ls" names only the first character counts, so "9x" gives the list
			// style; characters other than '4' to '9' leave stylesheet null and return false. The
			// name must not be empty.
			switch (resource.charAt(0)) {
			case '9':
				stylesheet = HtmlPages.listStyle();
				break;
			case '8':
				stylesheet = HtmlPages.documentStyle();
				break;
			case '7':
				stylesheet = HtmlPages.headerStyle();
				break;
			case '6':
				stylesheet = HtmlPages.headlineStyle();
				break;
			case '5':
				stylesheet = HtmlPages.statisticsStyle();
				break;
			case '4':
				StringBuilder out;
				HtmlPages.appendMainCss(out = new StringBuilder(2000));
				stylesheet = out.toString();
			}
		}
		if (stylesheet != null) {
			session.sendBytes(TextUtils.toLatin1Bytes(stylesheet), "text/css");
			return true;
		}
		return false;
	}
}
