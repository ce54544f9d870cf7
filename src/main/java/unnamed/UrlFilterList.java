/*
 * Reads and writes named URL filter files in a directory under the data directory. load turns each
 * "url" entry into a PlainRule in the list given to it, and appendTo writes the rules back as
 * "url" fields. saveFilter reads the old file content before writing so that backupIfChanged can
 * compare old and new bytes.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UrlFilterList extends ConfigFile implements Archivable {
    private final File dir;
    private final String header;

    public UrlFilterList(final String dirName, final String headText) {
        dir = new File(AppConfig.INSTANCE.dataDir, dirName);
        header = new StringBuilder(40)
                .append("MM3-WebAssistant Filter-").append(headText).append(' ').toString();
    }

    @Override
    public final void load(final ConfigSection cs, final Object defaultValue) {
        // Entries are appended to the list passed in; nothing happens when the list or the "url"
        // entries are missing.
        final List<PlainRule> list = (List<PlainRule>) defaultValue;
        List<String> urls;
        if (list != null && (urls = cs.getList("url")) != null) {
            for (final String url : urls) {
                list.add(new PlainRule(url));
            }
        }
    }

    @Override
    protected final void appendTo(final StringBuilder builder, final Object fieldValue) {
        final List<PlainRule> list = (List<PlainRule>) fieldValue;

        if (list != null) {
            list.forEach(rule -> appendField(builder, "url", rule.describe()));
        }
    }
    
    /** Liest die Filterregeldaten aus einer Datei ein. */
    public final List loadUrls(final String name) {
        final List<PlainRule> list = new ArrayList<>();

        loadFile(dir, name, header, 1, list);
        return list;
    }

    /** Schreibt die Konfigurationsdatei. */
    public final void saveFilter(final String name, final List urlFilter) {
        final String filename = new StringBuilder(20).append(name).append(".filter").toString();
        // The old bytes must be read before saveFile overwrites the file, or the change check
        // would compare the new content with itself.
        final byte[] oldbytes = readBytes(dir, filename);
        final byte[] newbytes = saveFile(dir, filename, header, 1, urlFilter);

        backupIfChanged(dir, name, newbytes, oldbytes);
    }
}
