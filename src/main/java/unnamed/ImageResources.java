/*
 * Constructing an instance fills the shared images array from the packed '/img' resource and
 * builds window icons from entries 22 and 23. The static accessors read that array, so the
 * constructor must run before they are used. A failure reading '/img' propagates unchecked, but a
 * failure reading the icon file only leaves iconData null.
 */
package unnamed;

import java.awt.Toolkit;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public final class ImageResources {
	
	public static final byte[][] images = new byte[59][];
	
	public static final ArrayList windowIcons = new ArrayList(2);
	
	public static byte[] iconData;
	
	public ImageResources()
	{
		try {
			InputStream in = getClass().getResourceAsStream("/img");
			byte[][] img = images;
			StringBuilder hash = new StringBuilder();
			int read;
			// Skips the header line up to the first newline byte.
			while ((read = in.read()) != 0x0a)
				hash.append((char)read);
			int length;
			byte[] buffer = new byte[2];
			byte[] data;
			int h;
			// The first entry in the stream lands at index 58, since the loop fills from the last
			// index down. Each entry has a 2-byte big-endian length in front, so 0x01 0x2C means
			// 300 bytes.
			for(int i = img.length;i-- > 0;) {
				in.read(buffer, 0, 2);
				h = (buffer[0]&0xff) << 8;
				h |= (buffer[1]&0xff);
				data = new byte[h];
				length = h;
				read = 0;
				while (length > 0 && (h = in.read(data, read, length)) != -1) {
					read += h;
					length -= h;
				}
				img[i] = data;
			}
			in.close();
			Toolkit kit = Toolkit.getDefaultToolkit();
			windowIcons.clear();
			windowIcons.add(kit.createImage(img[22]));
			windowIcons.add(kit.createImage(img[23]));
		} catch (Exception e) {
			throw rethrow(e);
		}
		try (InputStream in = getClass().getResourceAsStream("/MM3.ico");
				ExposedByteBuffer out = new ExposedByteBuffer(318)) {
			byte[] buffer = new byte[318];
			int l;
			while ((l = in.read(buffer, 0, 318)) != -1)
				out.write(buffer, 0, l);
			in.close();
			out.flush();
			out.close();
			iconData = out.toByteArray();
		} catch (Exception e) {
			iconData = null;
		}
	}
	
	public static ImageIcon getIcon(final int index)
	{
		return new ImageIcon(images[index]);
	}
	
	public static ImageIcon getIconWithDescription(final int index, final int msgid)
	{
		ImageIcon icon = new ImageIcon(images[index]);
		icon.setDescription(Messages.getString(msgid));
		return icon;
	}
	
	// Rethrows the throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T
	{
		// Because T is inferred as an unchecked type, checked exceptions pass through undeclared.
		// The return type lets callers write 'throw rethrow(e)'.
		throw (T)e;
	}

}
