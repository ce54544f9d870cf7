package unnamed;

/**
 * The values of the "sort" and "view" parameters of the folder listing ("ls"), by index: the
 * lsSort and lsView tokens of the option file.
 */
final class ListingKeys {
	/** 0 date, 1 size, 2 name, 3 type (HtmlIndexPage.sortEntries). */
	static final String[] sortKeys = ConfigReader.lsSortChoices;
	/** 0 list, 1 details, 2 thumbnails, 3 folders only. */
	static final String[] viewKeys = ConfigReader.lsViewChoices;

	private ListingKeys() {
	}
}
