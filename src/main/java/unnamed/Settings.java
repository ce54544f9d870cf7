package unnamed;

/**
 * Display mode of the history, mirror and update result listings (the HTML renderers).
 */
public final class Settings {
	public static final Settings instance = new Settings();

	/** Show the query parameters that the session rules strip, marked (class 's'). */
	public boolean markDuplicates = true;
	/** 2: entries of the same host are grouped and indented. */
	public int groupMode = 2;
	/** 0: the tree listing is written as a table. */
	public int tableMode = 0;
	/** 1: no grouping by host. */
	public int flatMode = 0;
	/**
	 * File part of the replay links, put before "?pointer=": the ls command, so that the proxy
	 * answers the link itself (ClientSession.handleSpecialRequest).
	 */
	public String serverPath = AppConfig.INSTANCE.lsComandDir;

	private Settings() {
	}
}
