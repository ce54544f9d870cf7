package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A mirror or update job set: the fields that MirrorSettings and UpdateConfig2 share, edited in
 * ConfigPanel, written and read by SurfSetCodec and run by CacheSession.
 */
public class SettingsBase {
	/** Set name, the file name without extension. */
	public String name = "default";
	/** Name of the surf set the job uses ("surfSet"). */
	public String label = "Surf Set";
	/** Start URLs ("startUrl"). */
	public String[] urlPrefixes = { "https://www." };
	/** Sequential run ("sequence" linear). */
	public boolean useProxy;
	/** Wait between requests ("wait"). */
	public boolean keepOpen;
	/** Least wait in seconds ("waitMin"). */
	public int maxTabs = 0;
	/** Longest wait in seconds ("waitMax"). */
	public int timeoutSeconds = 60;
	/** Log mode 0 standard, 1 extend ("log"). */
	public int sortOrder;
	/** Exclude log 0 no, 1 yes ("logExclude"). */
	public int proxyPort;
	/** Report name pattern ("reportName"). */
	public String fileNameTemplate = "[domain]-[yyyy.MM.dd_HH.mm]";
	/** Link mode 0 question, 1 yes, 2 no ("link"). */
	public int retryCount;
	/** Content filter of the start pages ("filterStartPage"). */
	public MediaRange schedule = new MediaRange(0, SurfSetCodec.defaultFilterLine);
	/** Domain filter rules ("filter"). */
	public FilterSet domainFilter;
	/** Log the filter decisions ("isFilterLog"). */
	public boolean muted;
	/** Cookie rules (FilterRule). */
	public List openTabs = new ArrayList();
	/** Log the cookie decisions ("isCookieLog"). */
	public boolean hidden;
	/** Add new authentications to the set ("isAddNewAuthentication"). */
	public boolean locked;
	/** Authentications (AuthEntry). */
	public ArrayList history = new ArrayList();
	/** Read timeout in ms ("timeOut"). */
	public int usageCount;
	/** Connect timeout in ms. */
	public int revision;
	/** Expanded report name of the current run. */
	public String folderName;
	/** Set while the job runs: the window is not editable. */
	public boolean readOnly;

	public SettingsBase() {
		FilterList rootList = new FilterList("*.*.*/*/*.*");
		rootList.addRule(1, "*.*.*/*/*.html text/html");
		this.domainFilter = new FilterSet(rootList);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
