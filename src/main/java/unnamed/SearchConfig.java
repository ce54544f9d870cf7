/*
 * Reads and writes search settings, mapping the keys cacheActive, minWordLength, withNumber and
 * frame onto the RequestState fields file, maxRedirects, cached and error. load forwards to the
 * static applyConfig, and appendTo writes the same four keys back, with searchDir placed under
 * config/search in the data directory.
 */
package unnamed;

import java.io.File;

// Liest und schreibt die Sucheinstellungen (cacheActive, minWordLength, withNumber, frame)
public final class SearchConfig extends ConfigFile {
    private static final AppConfig dirs = AppConfig.INSTANCE;
    public static final File searchDir = new File(dirs.dataDir, "config/search/");

    /**
     * Each key is applied only when present, so absent keys keep the current field values;
     * cacheActive is resolved against the data directory.
     */
    public static void applyConfig(final OptionMap section, final RequestState user) {
        if (user == null) return;

        String other;
        if ((other = section.findString("cacheActive")) != null) {
            user.file = PathUtils.resolvePath(AppConfig.INSTANCE.dataDir, other);
        }
        if (section.containsKey("minWordLength")) {
            user.maxRedirects = section.getNonNegativeInt("minWordLength", user.maxRedirects);
        }

        if (section.containsKey("withNumber")) user.cached = section.getBoolean("withNumber", user.cached);

        if (section.containsKey("frame")) {
            // A missing bounds object is first created as 20,20,500,600 and then overwritten by
            // whatever the frame string parses to.
            if (user.error == null) user.error = new WindowBounds(20, 20, 500, 600);
            user.error.parse(section.findString("frame"));
        }
    }

    @Override
    public final void load(final ConfigSection section, final Object user) {
        applyConfig((OptionMap) section, (RequestState) user);
    }

    @Override
    protected final void appendTo(final StringBuilder stringBuilder, final Object obj) {
        // A null user writes nothing; the file is written back as a path relative to the data
        // directory, and a null error writes no frame line.
        final RequestState user = (RequestState) obj;
        if (user == null) return;

        appendField(stringBuilder, "cacheActive", new PathUtils().relativePath(AppConfig.INSTANCE.dataDir, user.file));
        appendLong(stringBuilder, "minWordLength", user.maxRedirects);
        appendBoolean(stringBuilder, "withNumber", user.cached);
        appendField(stringBuilder, "frame", user.error);
    }
}
