/*
 * Provides a settings tree node that has no copy parts, answers only to id 0, and holds the
 * credentials and bypass pages as its two children. Its label comes from message 964, and its text
 * and tooltip come from ids 966 and 965.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;

public class ProxyNodePage extends ProxyBasePage {
	private final Image enabledIcon;
	private final Image disabledIcon;
	private final Image fallbackIcon;

	ProxyNodePage(SurfSetPanel surfSetPanel) {

		super(surfSetPanel);

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		enabledIcon = toolkit.createImage(ImageResources.images[49]);
		disabledIcon = toolkit.createImage(ImageResources.images[50]);
		// With no separate fallback image, the fallback icon is the same object as the disabled
		// icon.
		fallbackIcon = disabledIcon;

		childNodes = new LeafNode[]
		{new ProxyCredentialsPage(this), new ProxyBypassPage(this)};
	}

	@Override
	public final boolean matchesId(int id) {
		if (id == 0)
			return true;
		else
			return false;
	}

	@Override
	public final int getTextId() {
		return 966;
	}

	@Override
	public final int getTooltipId() {
		return 965;
	}

	@Override
	public final int getLabelId() {
		return -1;
	}

	@Override
	public final String getLabel() {
		return Messages.getString(964);
	}

	@Override
	public final String[] getCopyParts() {
		return null;
	}
}
