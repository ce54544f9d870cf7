package unnamed;

import java.io.File;

/**
 * Helper type pairing up a readable label and a file location.
 */
public final class NamedFile implements Comparable {
	final File file;
	final String name;
	NamedFile(File f,String n) {
		file=f; name=n;
	}
	/**
	 * Equality, hashing and ordering use only name; files sharing a name count as equal.
	 */
	@Override
	public final int hashCode() {
		return name.hashCode();
	}
	@Override
	public final boolean equals(Object obj) {
		return name.equals(((NamedFile)obj).name);
	}
	@Override
	public final String toString() {
		return name;
	}
	@Override
	public final int compareTo(Object o) {
		NamedFile f=(NamedFile)o;
		return name.compareTo(f.name);
	}
}
