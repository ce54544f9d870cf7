package unnamed;

import java.io.File;

/**
 * Settings of an update job
 */
public final class UpdateConfig2 extends SettingsBase {

    /**
     * Cache archive folder
     */
    public File cacheFile;

    /**
     * Check cached pages by age
     */
    public boolean checkCache = false;

    /**
     * Maximum age used by checkCache option
     */
    public String cacheMaxAge = "1d"; //$NON-NLS-1$

    /**
     * Check update archive pages by age
     */
    public boolean checkUpdate = false;

    /**
     * Maximum age used by checkUpdate option
     */
    public String updateMaxAge = "1w"; //$NON-NLS-1$

    /**
     * Defaults to true for new settings.
     */
    public boolean rotateArchives = true;
    /**
     * The default format is held as plain text and is not parsed in this class.
     */
    public String archiveNameFormat = "-[yy.MM.dd]"; //$NON-NLS-1$

    /**
     * Update archive folder
     */
    public File updateFile;
}
