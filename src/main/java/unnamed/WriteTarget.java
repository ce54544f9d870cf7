package unnamed;

import java.io.File;

/**
 * File target with a flag, of which the table model keeps at most one set.
 */
public final class WriteTarget extends FileHolder
{
	public boolean writable;

	/**
	 * @param aWriteable whether this target is written to
	 * @param aFile the target file
	 */
	public WriteTarget(final boolean aWriteable, final File aFile)
	{
		super(aFile);
		this.writable = aWriteable;
	}
}
