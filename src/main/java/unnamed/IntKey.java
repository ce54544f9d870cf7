/*
 * Matchable wrapper around one int; it matches another IntKey only when both hold the same int,
 * and matchesValue compares against a raw int.
 */
package unnamed;

/** A boxed int. */
public class IntKey implements Matchable {
	
	public final int value;
	
	public IntKey(int value) {
		this.value = value;
	}
	
	public final boolean matchesValue(int propName) {
		if (this.value == propName) {
			return true;
		}
		return false;
	}
	
	/** {@inheritDoc} */
	@Override public final boolean matches(Matchable obj) {
		if (obj instanceof IntKey) {
			if (this.value == ((IntKey) obj).value) {
				return true;
			}
		}
		return false;
	}
}
