/*
 * Saves and restores a BrowserPreferences object in a ".meta" file whose directory and name come
 * from the constructor. save hands the preferences to saveFile with format version 1, and
 * saveFile's output comes from appendTo. load applies a parsed section back onto an existing
 * object. A field changes only when its key is present, so missing keys leave the caller's values
 * in place. The key-to-field pairing lives in load and appendTo alone, so a change to one must be
 * made in the other too.
 */
package unnamed;

import java.io.File;

public final class ReportSettingsStore extends ConfigFile
{
    /**
     * Resolved against the configured data directory, so dirName is a relative path.
     */
    public final File metaFile;

    public final String metaFileName;

    public final String metaHeader;

    /**
     * A stored choice is the index of its word in this array. For example, "block" loads as
     * activeTab 2. Reordering the entries would change how existing files are read.
     */
    private static String[] filterModes = { "noFilter", "hasFilter", "block", "all" };

    private static String[] viewModes = { "tree", "list" };

    public ReportSettingsStore(String dirName, String name)
    {
        metaFile = new File(AppConfig.INSTANCE.dataDir, dirName);
        // For example, name "Report" gives the header "... Report-Meta " and the file name
        // "Report.meta".
        metaHeader = new StringBuilder(40).append("MM3-WebAssistant ").append(name).append("-Meta ").toString();
        metaFileName = new StringBuilder(20).append(name).append(".meta").toString();
    }

    public final void save(BrowserPreferences prefs)
    {
        saveFile(metaFile, metaFileName, metaHeader, 1, prefs);
    }

    @Override
    public final void load(ConfigSection section, Object value)
    {
        BrowserPreferences prefs = (BrowserPreferences) value;
        OptionMap map = section;
        if (prefs != null) {
            if (map.containsKey("frame")) {
                // Each of the three windows passes its own four numbers to WindowBounds along with
                // the stored text.
                prefs.mainBounds = new WindowBounds(map.findString("frame"), 10, 10, 850, 490);
            }
            if (map.containsKey("splitSet")) {
                // The second argument is the value given for this key when the stored text does
                // not yield a non-negative int.
                prefs.dividerPosition = map.getNonNegativeInt("splitSet", 60);
            }
            if (map.containsKey("frameReport")) {
                prefs.editBounds = new WindowBounds(map.findString("frameReport"), 20, 20, 800, 600);
            }
            if (map.containsKey("reportAutoScroll")) {
                prefs.autoSave = map.getBoolean("reportAutoScroll", true);
            }
            if (map.containsKey("frameQuestion")) {
                prefs.viewBounds = new WindowBounds(map.findString("frameQuestion"), 30, 30, 800, 600);
            }
            if (map.containsKey("splitTree")) {
                prefs.treeWidth = map.getNonNegativeInt("splitTree", 300);
            }
            if (map.containsKey("splitFilter")) {
                prefs.treeHeight = map.getNonNegativeInt("splitFilter", 200);
            }
            if (map.containsKey("select")) {
                prefs.defaultSetName = map.getString("select", "default");
            }
            if (map.containsKey("viewUrls")) {
                // indexOfChoice turns the stored word into its position in viewModes, with 1
                // ("list") as the third argument. For "filter" below, that argument is 0
                // ("noFilter").
                prefs.viewMode = indexOfChoice(map.findString("viewUrls"), viewModes, 1);
            }
            if (map.containsKey("filter")) {
                prefs.activeTab = indexOfChoice(map.findString("filter"), filterModes, 0);
            }
            if (map.containsKey("isSubDir")) {
                prefs.showToolbar = map.getBoolean("isSubDir", false);
            }
            if (map.containsKey("masterPassword")) {
                prefs.lastSavedPath = map.findString("masterPassword");
            }
        }
    }

    @Override
    protected final void appendTo(StringBuilder builder, Object value)
    {
        BrowserPreferences prefs = (BrowserPreferences) value;
        StringBuilder out = builder;
        if (prefs != null) {
            // Keys are written in a fixed order. load looks each key up by name, so this order
            // does not have to match the order in load.
            appendField(out, "frame", prefs.mainBounds);
            appendLong(out, "splitSet", prefs.dividerPosition);
            appendField(out, "frameReport", prefs.editBounds);
            appendBoolean(out, "reportAutoScroll", prefs.autoSave);
            appendField(out, "frameQuestion", prefs.viewBounds);
            appendLong(out, "splitTree", prefs.treeWidth);
            appendLong(out, "splitFilter", prefs.treeHeight);
            appendField(out, "select", prefs.defaultSetName);
            // appendIndexed writes the word at the stored index, which is the reverse of
            // indexOfChoice in load.
            appendIndexed(out, "filter", prefs.activeTab, filterModes);
            appendIndexed(out, "viewUrls", prefs.viewMode, viewModes);
            appendBoolean(out, "isSubDir", prefs.showToolbar);
            appendField(out, "masterPassword", prefs.lastSavedPath);
        }
    }
}
