/*
 * Stores mirror settings in files named <name>.mirror under config/mirror in the data directory.
 * createSurfSet derives the set's name from the file name and fills a new MirrorSettings through
 * loadFile, which calls load. setDefaults reads the old bytes, saves the current state with
 * saveFile (which calls appendTo), and passes both to backupIfChanged. appendCancel writes the
 * SurfSetCodec part and then the limit fields inside a [cancel ... ] block followed by the report
 * fields; load reads them back and also accepts depth keys and a lone report key at the top level.
 */
package unnamed;

import java.io.File;

public final class MirrorConfig extends SurfSetCodec {
    private static final File mirrorDir = new File(AppConfig.INSTANCE.dataDir, "config/mirror/");
    private static String[] reportModes = new String[]{"new", "all"};
    /**
     * reportMode indexes reportModes; this longer list is used only when a lone report key is
     * read, where index 0 means reporting is off.
     */
    private static String[] reportModesWithNo = new String[]{"no", "new", "all"};

    public MirrorConfig(final byte[] checksum) {
        super(checksum);
    }

    /**
     * A null settings object writes nothing, not even the SurfSetCodec part.
     */
    private void appendCancel(final StringBuilder builder, final MirrorSettings settings) {
        if (settings == null) return;

        super.writeSurfSet(builder, settings);
        builder.append("[cancel\n");
        appendBoolean(builder, "withDepth", settings.depthLimited);
        appendLong(builder, "depth", settings.maxDepth);
        appendBoolean(builder, "withFile", settings.fileLimited);
        appendLong(builder, "file", settings.maxFiles);
        appendBoolean(builder, "withVolume", settings.sizeLimited);
        appendLong(builder, "volume", settings.maxSizeMb);
        appendBoolean(builder, "withTime", settings.timeLimited);
        appendLong(builder, "time", settings.maxMinutes);
        builder.append("]\n");
        appendBoolean(builder, "isReport", settings.reportEnabled);
        appendField(builder, "reportName", settings.fileNameTemplate);
        appendIndexed(builder, "reportMode", settings.reportMode, reportModes);
    }

    @Override
    public final void writeSurfSet(final StringBuilder stringBuilder, final SettingsBase user) {
        appendCancel(stringBuilder, (MirrorSettings) user);
    }

    @Override
    public final SettingsBase createSurfSet(final String selName) {
        final MirrorSettings settings = new MirrorSettings();
        final String fName = selName;

        // name without ".mirror"
        ((SettingsBase) settings).name = fName.substring(0, fName.length() - 7);
        // The file is rewritten through loadFile when its header reports a version below 1.
        loadFile(mirrorDir, fName, "MM3-WebAssistant MirrorSet ", 1, (Object) settings);
        return settings;
    }

    @Override
    public final void setDefaults(final SettingsBase settings) {
        final String name = ((MirrorSettings) settings).toString(), fName = name + ".mirror";
        final byte[] file_ = readBytes(mirrorDir, fName);
        byte[] test = saveFile(mirrorDir, fName, "MM3-WebAssistant MirrorSet ", 1, settings);
        // The backup is named after the set name rather than fName; when no old file existed,
        // file_ is null and a backup is always written.
        backupIfChanged(mirrorDir, name, test, file_);
    }

    @Override
    public final void load(final ConfigSection section, final Object user) {

        MirrorSettings mSet;
        if ((mSet = (MirrorSettings) user) == null) return;

        super.loadSurfSet(section, mSet);
        Object hugo;
        // Limits are read from a nested cancel section; without one, only the depth settings are
        // taken from the top level.
        if ((hugo = section.get("cancel")) instanceof OptionMap) {
            final OptionMap part3 = (OptionMap) hugo;

            if (part3.containsKey("withDepth")) mSet.depthLimited = part3.getBoolean("withDepth", true);
            if (part3.containsKey("depth")) mSet.maxDepth = part3.getNonNegativeInt("depth", 10);

            if (part3.containsKey("withFile")) mSet.fileLimited = part3.getBoolean("withFile", false);
            if (part3.containsKey("file")) mSet.maxFiles = part3.getNonNegativeInt("file", 1000);

            if (part3.containsKey("withVolume")) mSet.sizeLimited = part3.getBoolean("withVolume", false);
            if (part3.containsKey("volume")) mSet.maxSizeMb = part3.getNonNegativeInt("volume", 1000);

            if (part3.containsKey("withTime")) mSet.timeLimited = part3.getBoolean("withTime", false);
            if (part3.containsKey("time")) mSet.maxMinutes = part3.getNonNegativeInt("time", 1000);
        } else {
            if (section.containsKey("withDepth")) mSet.depthLimited = section.getBoolean("withDepth", true);
            if (section.containsKey("depth")) mSet.maxDepth = section.getNonNegativeInt("depth", 10);
        }
        // With isReport present, the mode comes from reportMode, or else from report, mapped
        // through reportModes with 0 as the fallback. Without isReport, report alone sets both
        // fields: all is index 2 in reportModesWithNo, so reporting is turned on with mode 1.
        if (section.containsKey("isReport")) {
            mSet.reportEnabled = section.getBoolean("isReport", true);
            if (section.containsKey("reportMode"))
                mSet.reportMode = indexOfChoice(section.findString("reportMode"), reportModes, 0);
            else if (section.containsKey("report"))
                mSet.reportMode = indexOfChoice(section.findString("report"), reportModes, 0);
        } else if (section.containsKey("report")) {
            final int otherRM = indexOfChoice(section.findString("report"), reportModesWithNo, 0);
            if (otherRM == 0) {
                mSet.reportEnabled = false;
                mSet.reportMode = 0;
            } else {
                mSet.reportEnabled = true;
                mSet.reportMode = otherRM - 1;
            }
        }
    }

    @Override
    public final void appendTo(final StringBuilder stringBuilder, final Object user) {
        appendCancel(stringBuilder, (MirrorSettings) user);
    }
}
