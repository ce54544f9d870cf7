/*
 * Keyword entry tied to a file and identified by its keyword text: hashCode uses it and equals
 * compares it with a NamedFile's name. lowerKey holds the optional prefix plus the lowercased
 * keyword, and assignCategory derives categoryCode from status first, then from sortMode.
 */
package unnamed;

import java.io.File;

public final class KeywordEntry extends AbstractFileItem {
	final String keyword;
	int categoryCode;
	public final String lowerKey;
	final String keywordPrefix;
	int sortMode = 0;

	KeywordEntry(final File file, final String line) {
		this.file = file;
		this.keyword = line;
		this.keywordPrefix = null;
		this.lowerKey = this.keyword.toLowerCase();
	}

	KeywordEntry(final File file, final String prefix, final String line) {
		this.file = file;
		this.keyword = line;
		this.keywordPrefix = prefix;
		this.lowerKey = prefix + this.keyword.toLowerCase();
	}

	@Override
	public final int hashCode() {
		return this.keyword.hashCode();
	}

	@Override
	public final boolean equals(final Object keywordEntry) {
		return this.keyword.equals(((NamedFile) keywordEntry).name);
	}

	/**
	 * Status 0 and 2 take codes 0 and 1 before sortMode is consulted; with status still -1 from
	 * AbstractFileItem and sortMode 3 the code becomes 12, and sortMode 0 or above 12 gives 14.
	 */
	final void assignCategory() {
		if (this.status == 0) {
			this.categoryCode = 0;
			return;
		}
		if (this.status == 2) {
			this.categoryCode = 1;
			return;
		}
		switch (this.sortMode) {
		case 1:
			this.categoryCode = 2;
			return;
		case 2:
			this.categoryCode = 9;
			return;
		case 3:
			this.categoryCode = 12;
			return;
		case 4:
			this.categoryCode = 11;
			return;
		case 5:
			this.categoryCode = 6;
			return;
		case 6:
			this.categoryCode = 8;
			return;
		case 7:
			this.categoryCode = 4;
			return;
		case 8:
			this.categoryCode = 13;
			return;
		case 9:
			this.categoryCode = 3;
			return;
		case 10:
			this.categoryCode = 5;
			return;
		case 11:
			this.categoryCode = 10;
			return;
		case 12:
			this.categoryCode = 7;
			return;
		default:
			this.categoryCode = 14;
		}
	}
}
