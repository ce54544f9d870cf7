package unnamed;

/**
 * Keeps a to z and 0 to 9, turns A to Z into lowercase by adding 32, and drops everything else;
 * for example "Ab-9" becomes "ab9".
 */
public final class LowercaseFilter extends FilterDocument {
	@Override
	public final StringBuilder filter(String input) {
		int length = input.length();
		StringBuilder result = new StringBuilder(length);

		for (int i = 0; i < length; ++i) {
			char c;
			if ((c = input.charAt(i)) >= 97) {
				if (c <= 122) {
					result.append(c);
				}
			} else if (c <= 57) {
				if (c >= 48) {
					result.append(c);
				}
			} else if (c <= 90 && c >= 65) {
				result.append((char) (c + 32));
			}
		}

		return result;
	}
}
