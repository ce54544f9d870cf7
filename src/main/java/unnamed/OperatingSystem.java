/*
 * Classifies the running OS once, from the os.name property, as bit flags, and derives isWindows,
 * isMac and isUnix from bits 2, 32 and 16.
 */
package unnamed;

public final class OperatingSystem
{
	public static int osFlags;
	public static final boolean isWindows;
	public static final boolean isMac;
	public static final boolean isUnix;

	static
	{
		String osName = System.getProperty("os.name", "").toLowerCase();
		// Windows names containing "9" or "me" get 6, all others 10; both carry bit 2.
		if (osName.startsWith("windows"))
			OperatingSystem.osFlags = (osName.indexOf("9") == -1 && osName.indexOf("me") == -1) ? 10 : 6;
		else if (osName.startsWith("mac os"))
		{
			// Kept when mrj.version is missing, unparsable or outside the tested ranges, such as
			// 3.0; 544, 96 and 160 all carry bit 32.
			int flags = 544;
			try
			{
				String str = System.getProperty("mrj.version");
				if (str != null)
				{
					double version = Double.parseDouble(str.substring(0, 3));
					if (version >= 3.1)
						flags = 544;
					else if (version == 2.0)
						flags = 96;
					else if (version >= 2.1 && version < 3.0)
						flags = 160;
				}
			} catch (Exception error)
			{
			}
			OperatingSystem.osFlags = flags;
		} else
			OperatingSystem.osFlags = 16;
		isWindows = (OperatingSystem.osFlags & 2) == 2;
		isMac = (OperatingSystem.osFlags & 32) == 32;
		isUnix = (OperatingSystem.osFlags & 16) == 16;
	}
}
