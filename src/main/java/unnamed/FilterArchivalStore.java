/*
 * Keeps a list of filter rules in a per-name archive file and rebuilds such a list from a parsed
 * config section. archive reads the file's current bytes, writes the list with a version-2 header
 * through saveFile and passes both byte arrays to backupIfChanged. Writing goes through appendTo
 * and reading through load. Each rule carries an option code: 1 for white, 2 for black, 0 for
 * disabled. The code picks the key a rule is written under, and the key a line is read from sets
 * the code.
 */
package unnamed;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

public final class FilterArchivalStore extends ConfigFile implements Archivable
{
    /**
     * Resolved once, when the class loads, as a subdirectory of the data directory configured in
     * AppConfig.INSTANCE.
     */
    public static final File archivalDir = new File(AppConfig.INSTANCE.dataDir, "config/filter/archival/");

    public final void archive(String name, List list)
    {
        String fileName = new StringBuilder(20).append(name).append(".filter").toString();
        // The old bytes must be read before saveFile runs, or the comparison in backupIfChanged
        // would see the new content twice.
        byte[] bs = readBytes(archivalDir, fileName);
        byte[] bs1 = saveFile(archivalDir, fileName, "MM3-WebAssistant Filter-Archival ", 2, list);
        // The bare name without the ".filter" extension goes to the backup step.
        backupIfChanged(archivalDir, name, bs1, bs);
    }

    @Override
    public final void load(ConfigSection sectionCopy, Object value)
    {
        List rules = (List) value;
        ConfigSection sectionCopy2 = sectionCopy;
        if (rules != null) {
            List whiteFilters;
            MultiOptionMap multi;
            // Only lines that form a complete FilterRule are kept. Incomplete lines are dropped
            // silently, so a list can come back shorter than the file.
            if ((whiteFilters = (multi = sectionCopy2).getList("filterWhite")) != null) {
                for (String line : (List<String>) whiteFilters) {
                    FilterRule rule;
                    if ((rule = new FilterRule(line)).isComplete()) {
                        rule.option = 1;
                        rules.add(rule);
                    }
                }
            }
            List blackFilters;
            if ((blackFilters = multi.getList("filterBlack")) != null) {
                for (String line : (List<String>) blackFilters) {
                    FilterRule rule;
                    if ((rule = new FilterRule(line)).isComplete()) {
                        rule.option = 2;
                        rules.add(rule);
                    }
                }
            }
            List urls;
            // Lines under "url" become black rules, like "filterBlack". appendTo writes them back
            // under "filterBlack", so the "url" key does not survive a save.
            if ((urls = multi.getList("url")) != null) {
                for (String line : (List<String>) urls) {
                    FilterRule rule;
                    if ((rule = new FilterRule(line)).isComplete()) {
                        rule.option = 2;
                        rules.add(rule);
                    }
                }
            }
            List disabledFilters;
            // "filterDel" is read only when "filterDisable" is absent. If both exist, the
            // "filterDel" lines are ignored.
            if ((disabledFilters = multi.getList("filterDisable")) == null) {
                disabledFilters = multi.getList("filterDel");
            }
            if (disabledFilters != null) {
                for (String line : (List<String>) disabledFilters) {
                    FilterRule rule;
                    if ((rule = new FilterRule(line)).isComplete()) {
                        rule.option = 0;
                        rules.add(rule);
                    }
                }
            }
        }
    }

    @Override
    protected final void appendTo(StringBuilder builder, Object value)
    {
        List rules = (List) value;
        StringBuilder out = builder;
        if (rules != null) {
            rules.forEach((Consumer<FilterRule>) rule -> {
                String pattern;
                // Rules whose describe() returns null are skipped. Option codes other than 0, 1
                // and 2 fall to the default branch and are not written.
                if ((pattern = rule.describe()) != null) {
                    switch (rule.option) {
                    case 1:
                        appendField(out, "filterWhite", pattern);
                        return;
                    case 2:
                        appendField(out, "filterBlack", pattern);
                        return;
                    case 0:
                        appendField(out, "filterDisable", pattern);
                        return;
                    default:
                        break;
                    }
                }
            });
        }
    }
}
