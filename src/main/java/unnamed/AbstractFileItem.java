/*
 * Shared fields for file-like entries; an instance initializer starts status at -1, and toString
 * returns name.
 */
package unnamed;

import java.io.File;

public abstract class AbstractFileItem {
	public Url site;
	public File file;
	public String sourceName;
	public int status;
	public String ownerName;
	public String name;
	String groupName;
	protected String prefix;
	public String suffix;

	{
		this.status = -1;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
