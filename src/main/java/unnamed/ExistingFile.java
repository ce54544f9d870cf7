package unnamed;

import java.io.File;

/**
 * exists holds whatever was passed in; nothing here checks the disk.
 */
public final class ExistingFile extends FileHolder
{
	public boolean exists;

	/**
	 * @param f the file
	 * @param exists whether the file exists
	 */
	public ExistingFile(final File f, final boolean exists)
	{
		super(f);
		this.exists = exists;
	}
}
