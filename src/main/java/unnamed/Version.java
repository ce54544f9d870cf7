/*
 * Holds a version number field that starts at 1; the constructor passes its argument to Node.
 */
package unnamed;

public final class Version extends Node {

	public int version = 1;

	Version(int version) {
		super(version);
	}

}
