package unnamed;

import java.util.Comparator;

public class NaturalComparator implements Comparator {
	public int compareNatural(final String string1, final String string2) {
		int offset1 = 0;
		int offset2 = 0;
		while (true) {
			int leadingZeros1 = 0;
			int leadingZeros2 = 0;
			char ch1 = NaturalComparator.charOrNul(string1, offset1);
			char ch2 = NaturalComparator.charOrNul(string2, offset2);
			while (Character.isSpaceChar(ch1) || ch1 == '0') {
				if (ch1 == '0') {
					leadingZeros1++;
				} else {
					leadingZeros1 = 0;
				}
				ch1 = NaturalComparator.charOrNul(string1, ++offset1);
			}
			while (Character.isSpaceChar(ch2) || ch2 == '0') {
				if (ch2 == '0') {
					leadingZeros2++;
				} else {
					leadingZeros2 = 0;
				}
				ch2 = NaturalComparator.charOrNul(string2, ++offset2);
			}
			if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
				final String stringCopy1 = string1.substring(offset1);
				final String stringCopy2 = string2.substring(offset2);
				int offsetCopy1 = 0;
				int offsetCopy2 = 0;
				String stringCopy1B = stringCopy1;
				char chCopy1 = NaturalComparator.charOrNul(stringCopy1B, offsetCopy1);
				char chCopy2 = NaturalComparator.charOrNul(stringCopy2, offsetCopy2);
				int unequal = 0;
				int result;
				while (true) {
					if ((!Character.isDigit(chCopy1)) && (!Character.isDigit(chCopy2))) {
						result = unequal;
						break;
					}
					if (!Character.isDigit(chCopy1)) {
						result = -1;
						break;
					}
					if (!Character.isDigit(chCopy2)) {
						result = 1;
						break;
					}
					if (chCopy1 < chCopy2) {
						if (unequal == 0) {
							unequal = -1;
						}
					} else if (chCopy1 > chCopy2) {
						if (unequal == 0) {
							unequal = 1;
						}
					} else if ((chCopy1 == '\u0000') && (chCopy2 == '\u0000')) {
						result = unequal;
						break;
					}
					chCopy1 = NaturalComparator.charOrNul(stringCopy1B, ++offsetCopy1);
					chCopy2 = NaturalComparator.charOrNul(stringCopy2, ++offsetCopy2);
				}
				if (result != 0) {
					return result;
				}
			}
			if ((ch1 == '\u0000') && (ch2 == '\u0000')) {
				// Otherwise equal strings are ordered by their count of leading zeros
				return leadingZeros1 - leadingZeros2;
			}
			if (ch1 < ch2) {
				return -1;
			}
			if (ch1 > ch2) {
				return 1;
			}
			offset1++;
			offset2++;
		}
	}

	private static char charOrNul(final String string, final int offset) {
		return offset >= string.length() ? '\u0000' : string.charAt(offset);
	}

	@Override
	public int compare(final Object object1, final Object object2) {
		return this.compareNatural((String) object1, (String) object2);
	}
}
