/*
 * Holds a profile's stored window and start settings and brings them into line with the current
 * sites list. applySelection picks the named settings set, or else the selected set or the first
 * one, and makes it the selected item. It then moves the start file to the front of that set's
 * directories.
 */
package unnamed;

import java.io.File;

public final class ProfileSettings {
    public String name;
    public boolean autoSelect = true;
    public boolean pinned = false;
    public File startFile;
    public File backupFile;
    public SimpleOptionMap options;
    public WindowBounds bounds = new WindowBounds(10, 10, 560, 720);
    WebAssistantSettings surfSet;
    public int splitPos = 295;
    protected static final AppConfig context = AppConfig.INSTANCE;


    /** gespeicherte Einstellungen auf den aktuellen Stand bringen. */
    final void applySelection() {
        WebAssistantSettings selection;

        // With no selected set, the first set is used, so the list must hold at least one set.
        if ((selection = context.sites.getSelectedSet()) == null) {
            selection = context.sites.getSetAt(0);
        }
        // A name that no longer exists falls back to the selection and overwrites the stored name.
        if (name != null && name.equals(selection.name) == false) {
            int index;

            if ((index = context.sites.indexOfName(name)) >= 0) {
                surfSet = context.sites.getSetAt(index);
                context.sites.setSelectedItem(surfSet);
            } else {
                name = selection.name;
                surfSet = selection;
                context.sites.setSelectedItem(selection);
            }
        } else {
            name = selection.name;
            surfSet = selection;
            context.sites.setSelectedItem(selection);
        }
        if (startFile != null) {
            File[] buffer;
            int i, len = surfSet.directories.length;
            // If the start file is already listed it is swapped to index 0, for example [a, b, c]
            // with start c gives [c, b, a].
            for (i = len; i-- > 0;) {
                if (startFile.equals(surfSet.directories[i])) {
                    if (i != 0) {
                        surfSet.directories[i] = surfSet.directories[0];
                        surfSet.directories[0] = startFile;
                    }
                    // markiert, dass der Eintrag schon vorhanden war
                    i = Integer.MIN_VALUE;
                    break;
                }
            }
            // Without the marker the loop ends with i at -1; the start file is then put in front,
            // for example [a, b] becomes [start, a, b].
            if (i != Integer.MIN_VALUE) {
                buffer = new File[len += 1];
                buffer[0] = startFile;
                System.arraycopy(surfSet.directories, 0, buffer, 1, len - 1);
                surfSet.directories = buffer;
            }
        }

        // Automatic selection cannot stay off when there is no backup file.
        if (autoSelect == false && backupFile == null) {
            autoSelect = true;
        }
    }
}
