/*
 * Name-identified entry: equals, hashCode, toString and the case-sensitive lexicographic compareTo
 * all use only name, and equals and compareTo expect another NamedEntry2.
 */
package unnamed;

public abstract class NamedEntry2 implements Comparable {
	public final String name;

	NamedEntry2(final String name) {
		this.name = name;
	}

	@Override
	public boolean equals(final Object file) {
		return this.name.equals(((NamedEntry2) file).name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(Object entry) {
		entry = (NamedEntry2) entry;
		return name.compareTo(((NamedEntry2) entry).name);
	}
}
