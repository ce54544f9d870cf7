package unnamed;

import java.io.File;

/**
 * Holds a File and displays it. toString throws if file is null.
 */
public class FileHolder
{
	public File file;

	/**
	 * @param f the file
	 */
	FileHolder(final File f)
	{
		this.file = f;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return this.file.toString();
	}
}
