/*
 * Search filter made of a numeric type, text and wildcard modifier bits. toDisplayString writes a
 * type label and then lets appendTo render the text with '*' marks, and equals compares type,
 * modifiers and text together.
 */
package unnamed;

final class SearchFilter {
	final int type;
	int hash;
	final String text;
	final int modifiers;

	@Override
	public final boolean equals(final Object filter) {
		final SearchFilter searchFilter = (SearchFilter) filter;
		return this.type == searchFilter.type && this.modifiers == searchFilter.modifiers
				&& this.text.equals(searchFilter.text);
	}

	SearchFilter(final int type, final String text, final int modifiers) {
		this.type = type;
		this.text = text;
		this.modifiers = modifiers;
	}

	/**
	 * Modifiers exactly 8 render only "*"; otherwise bit 4 adds a leading and bit 2 a trailing
	 * '*', so type 5, "foo", modifiers 2 displays "site:foo*".
	 */
	final void appendTo(final StringBuilder builder) {
		if (8 == this.modifiers) {
			builder.append('*');
			return;
		}
		if ((4 & this.modifiers) > 0) {
			builder.append('*');
		}
		builder.append(this.text);
		if ((2 & this.modifiers) > 0) {
			builder.append('*');
		}
	}

	/**
	 * Types with no case here, such as 1, get no label.
	 */
	public final String toDisplayString() {
		final StringBuilder builder = new StringBuilder(30);
		switch (this.type) {
		case 2:
			builder.append("wordAlphabetical:");
			break;
		case 3:
			builder.append("wordFrequency:");
			break;
		case 4:
			builder.append("wordLength:");
			break;
		case 9:
			builder.append("spell:");
			break;
		case 5:
			builder.append("site:");
			break;
		case 6:
			builder.append("siteAlphabetical:");
			break;
		case 7:
			builder.append("siteFrequency:");
			break;
		case 8:
			builder.append("url:");
			break;
		}
		this.appendTo(builder);
		return builder.toString();
	}

	/**
	 * True for types 2, 3, 4, 6, 7 and 9; the site (5) and url (8) types are not sort types.
	 */
	public final boolean isSortType() {
		if (!(this.type == 6 || this.type == 7 || this.type == 2 || this.type == 3)) {
			if (!(this.type == 4 || this.type == 9)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final String toString() {
		return this.toDisplayString();
	}
}
