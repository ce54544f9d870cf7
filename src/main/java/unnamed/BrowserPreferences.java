package unnamed;

/**
 * Window state of the mirror and update windows, their run log and the link-selection window,
 * kept in the job folder's .meta file by ReportSettingsStore.
 */
public final class BrowserPreferences {
	/** Set window ("frame"). */
	public WindowBounds mainBounds = new WindowBounds(10, 10, 850, 490);
	/** Divider of the set window ("splitSet"). */
	public int dividerPosition = 60;
	/** Run log window ("frameReport"). */
	public WindowBounds editBounds = new WindowBounds(20, 20, 800, 600);
	/** Auto-scroll of the run log ("reportAutoScroll"). */
	public boolean autoSave = true;
	/** Link-selection window ("frameQuestion"). */
	public WindowBounds viewBounds = new WindowBounds(30, 30, 800, 600);
	public int treeWidth = 300;
	public int treeHeight = 200;
	/** Name of the set selected last ("select"). */
	public String defaultSetName = "default";
	/** 0 tree, 1 list ("viewUrls"). */
	public int viewMode = 1;
	/** Filter view of the link-selection window ("filter"). */
	public int activeTab;
	/** "isSubDir". */
	public boolean showToolbar;
	/** Encrypted check value of the set password ("masterPassword"). */
	public String lastSavedPath;
	/** Key of the set files, derived from the set password. */
	public byte[] layoutBytes;
}
