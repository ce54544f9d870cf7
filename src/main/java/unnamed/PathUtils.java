/*
 * Converts between files and path strings relative to a root directory. relativePath canonicalizes
 * both files, compares their component lists from splitPath, and returns a '/'-separated relative
 * path or "absolute " plus the full path. It keeps a relative answer only if resolvePath, which
 * reads both forms back, reproduces the file exactly.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathUtils
{
	/**
	 * Lists components from the filesystem root down, using the root's full string since its name
	 * is empty; a leading two-backslash entry is merged with the following server name.
	 */
	private static List splitPath(File fileName)
	{
		List pathList = new ArrayList();
		do
		{
			String name = fileName.getName();
			if (name.isEmpty())
				name = fileName.toString();
			pathList.add(0, name);
		} while ((fileName = fileName.getParentFile()) != null);
		if ("\\\\".equals(pathList.get(0)))
		{
			pathList.remove(0);
			String serverName = (String) pathList.get(0);
			pathList.remove(0);
			pathList.add(0, "\\\\".concat(serverName));
		} else
			return pathList;
		return pathList;
	}

	public static String relativePath(File root, File fileName)
	{
		try
		{
			// Canonicalization failures are ignored, and the file is used as given.
			root = root.getCanonicalFile();
		} catch (Throwable safe)
		{
		}
		try
		{
			fileName = fileName.getCanonicalFile();
		} catch (Throwable safe)
		{
		}
		List src = splitPath(root);
		List other = splitPath(fileName);
		// Different first components, such as separate drive roots, give the absolute form.
		if (((String) src.get(0)).equals(other.get(0)) && !"\\\\".equals(src.get(0))
				&& !"\\\\".equals(other.get(0)))
		{
			StringBuilder result = new StringBuilder(100);
			int srcCount = src.size(), otherCount = other.size();
			int commonPrefix = 0, commonCount = Math.min(srcCount, otherCount);
			// Root /a/b/c and file /a/d/e.txt share two components, giving "../../" and then
			// "d/e.txt/", trimmed to "../../d/e.txt".
			while (commonPrefix < commonCount
					&& ((String) src.get(commonPrefix)).equals(other.get(commonPrefix)))
				commonPrefix++;
			for (int currentIndex = commonPrefix; currentIndex < srcCount; currentIndex++)
				result.append("../");
			for (int currentIndex = commonPrefix; currentIndex < otherCount; currentIndex++)
				result.append((String) other.get(currentIndex)).append('/');
			if (result.length() > 0)
				result.deleteCharAt(result.length() - 1);
			String returnable = result.toString();
			File hopefuleSource = resolvePath(root, returnable);
			String hopefulSourceString = hopefuleSource.toString();
			String sourceString = fileName.toString();
			return hopefulSourceString.equals(sourceString) ? returnable : "absolute " + fileName;
		}
		return "absolute ".concat(String.valueOf(fileName));
	}

	public static File resolvePath(File staticDirectory, String setupPayload)
	{
		File returnable;
		// Both prefixes are 9 characters long; a bare "absolute " falls through and is joined to
		// the directory as a name.
		if (setupPayload.startsWith("absolute ") && setupPayload.length() > 9)
		{
			returnable = new File(setupPayload.substring(9));
			try
			{
				returnable = returnable.getCanonicalFile();
			} catch (Exception unsafe)
			{
			}
		} else
		{
			if (setupPayload.startsWith("relative ") && setupPayload.length() > 9)
				setupPayload = setupPayload.substring(9);
			File relativeFile = new File(staticDirectory, setupPayload);
			try
			{
				returnable = relativeFile.getCanonicalFile();
				if (OperatingSystem.isWindows)
				{
					String returnableLocation = returnable.getAbsolutePath();
					int returnableColons = returnableLocation.indexOf(':');
					int lastReturnableColon = returnableLocation.lastIndexOf(':');
					int setupPayloadColons = setupPayload.indexOf(':');
					// An extra colon after the drive letter, with a payload that starts with its
					// own drive letter, means the payload is used on its own.
					if (returnableColons == 1 && lastReturnableColon > 2 && setupPayloadColons == 1)
						returnable = new File(setupPayload);
				}
			} catch (Exception unsafe)
			{
				// If canonicalization fails, the payload is returned as given, not joined to the
				// directory.
				returnable = new File(setupPayload);
			}
		}
		return returnable;
	}
}
