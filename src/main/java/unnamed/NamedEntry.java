package unnamed;

/**
 * Internal class representing any entry with a name.
 * 
 */
public class NamedEntry implements Comparable {
	
	boolean closed=false;
	
	/**
	 * default constructor of NamedEntry
	 * @param name name the entry has
	 */
	NamedEntry(final String name) {
		this.name=name;
	}

	/**
	 * return name the entry has
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * same as getName()
	 */
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * compare names of entries, ignoring case
	 * @param no entry to be compared
	 * @return difference of the name of this entry and the given one
	 * */
	@Override
	public int compareTo(final Object no) {
		// Names differing only in case compare equal, so sorted sets keep just one of them.
		// Casting throws if the argument is not a NamedEntry.
		return (this.name).compareToIgnoreCase(((NamedEntry)no).name);
	}

	//name the entry has
	protected final String name;

	protected int rank=-2;

	protected String label;
}
