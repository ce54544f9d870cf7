/*
 * Converts settings sets (SettingsBase) to and from the config text format. The conversion covers
 * the nested domain filter lists, cookie rules and authentication entries. Subclasses supply
 * defaults and create named sets. loadSurfSet fills a set key by key from a parsed section, and
 * writeSurfSet, reached through appendTo, emits the same data. Filter sections are written back to
 * text with ConfigIO and read again by parseFilters. Passwords are encrypted with DES using the
 * key bytes given to the constructor. The cipher and key are built on first use and shared by
 * encrypt and decrypt.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public abstract class SurfSetCodec extends ConfigFile
{
    /**
     * When null, encrypt and decrypt return their input unchanged, so passwords are stored as
     * plain text.
     */
    private final byte[] keyBytes;

    /**
     * In each of these choice arrays the stored int is the word's index. For example, "linear" is
     * index 1, which load turns into useProxy = true.
     */
    private static final String[] sequenceModes = { "iteration", "linear" };

    private static final String[] logModes = { "standard", "extend" };

    private static final String[] yesNoModes = { "no", "yes" };

    private static final String[] linkModes = { "question", "yes", "no" };

    public static final String[] defaultFilters =
        { "*.domain.top/*/", "www.domain.top/*/", "www.domain.top/path/*/", "www.domain.top/path/", };

    /**
     * Evaluates to the third default pattern followed by " htm* text/html". It is the value used
     * when "filterStartPage" is given with no usable string.
     */
    public static final String defaultFilterLine = (defaultFilters[2] + " htm* text/html");

    /**
     * Index 2, "disable", is also where the older word "deactiv" ends up, because loadSurfSet
     * rewrites it before the lookup.
     */
    private static final String[] authModes = { "yes", "no", "disable" };

    /**
     * Both stay null until the first encrypt or decrypt call. The single Cipher is re-initialised
     * on every call.
     */
    private Cipher cipher;

    private SecretKey secretKey;

    public SurfSetCodec(byte[] keyBytes)
    {
        this.keyBytes = keyBytes;
    }

    public abstract void setDefaults(SettingsBase set);

    public abstract SettingsBase createSurfSet(String name);

    /**
     * A null set returns without reading anything. The body sits in a try block whose catch passes
     * any throwable to sneakyThrow, so checked exceptions escape undeclared.
     */
    protected final void loadSurfSet(ConfigSection section, SettingsBase set)
    {
        try {
            if (set == null) {
                return;
            }
            else {
                OptionMap map = section;
                if (section.containsKey("surfSet"))
                    set.label = map.getString("surfSet", "Surf Set");
                if (map.containsKey("startUrl"))
                    set.urlPrefixes = toStringArray(section.getOrDefault("startUrl", "https://www."));
                if (map.containsKey("sequence"))
                    set.useProxy = (indexOfChoice(section.findString("sequence"), sequenceModes, 0) == 1);
                if (map.containsKey("wait"))
                    set.keepOpen = map.getBoolean("wait", false);
                if (map.containsKey("waitMin"))
                    set.maxTabs = map.getNonNegativeInt("waitMin", 0);
                if (map.containsKey("waitMax"))
                    set.timeoutSeconds = map.getNonNegativeInt("waitMax", 60);
                if (map.containsKey("log"))
                    set.sortOrder = indexOfChoice(map.findString("log"), logModes, 0);
                if (map.containsKey("logExclude"))
                    set.proxyPort = indexOfChoice(map.findString("logExclude"), yesNoModes, 0);
                if (map.containsKey("reportName"))
                    set.fileNameTemplate = map.getString("reportName", "[domain]-[yyyy.MM.dd_HH.mm]");
                if (map.containsKey("link"))
                    set.retryCount = indexOfChoice(map.findString("link"), linkModes, 0);
                if (map.containsKey("filterStartPage"))
                    set.schedule = new MediaRange(0, map.getString("filterStartPage", defaultFilterLine));
                List filterSets = null;
                Object value;
                FilterList rootList = null;
                // Two layouts are supported. The first is "filter" sections, given as one section
                // or as a list. The second is the flat filterBlack/filterWhite/filterDeactiv keys,
                // which are used only when there is no "filter" key.
                if ((value = map.get("filter")) != null) {
                    // The sections are gathered under a fresh section so ConfigIO writes each one
                    // as a "filter" entry. List items that are not sections are dropped.
                    ConfigSection filterSection = new ConfigSection(1);
                    if (value instanceof ConfigSection) {
                        filterSection.addValue("filter", value);
                    }
                    else if (value instanceof List) {
                        for (Object item : (List) value) {
                            Object element;
                            if ((element = item) instanceof ConfigSection) {
                                filterSection.addValue("filter", element);
                            }
                        }
                    }
                    // Serialise the filter sections again and parse them into filter lists.
                    try {
                        // The writer and then the buffer are closed on every path. If a close
                        // fails after an earlier failure, it is attached to that failure as a
                        // suppressed exception.
                        ExposedByteBuffer buffer = new ExposedByteBuffer();
                        Throwable bufferFailure = null;
                        try {
                            try {
                                Writer writer = new OutputStreamWriter(buffer, StandardCharsets.UTF_8);
                                Throwable writerFailure = null;
                                try {
                                    try {
                                        ConfigIO io = new ConfigIO();
                                        Writer activeWriter = writer;
                                        io.write(filterSection, writer, "");
                                        // Flushing and closing before reading the buffer makes
                                        // sure every encoded byte has reached it.
                                        activeWriter.flush();
                                        activeWriter.close();
                                        filterSets = parseFilters(new String(buffer.getBuffer(), StandardCharsets.UTF_8));
                                    }
                                    catch (Throwable failure) {
                                        Throwable thrown = failure;
                                        writerFailure = failure;
                                        throw thrown;
                                    }
                                }
                                catch (Throwable failure) {
                                    if (writerFailure != null) {
                                        try {
                                            writer.close();
                                        }
                                        catch (Throwable suppressed) {
                                            writerFailure.addSuppressed(suppressed);
                                        }
                                    }
                                    else {
                                        writer.close();
                                    }
                                    throw failure;
                                }
                                writer.close();
                            }
                            catch (Throwable failure) {
                                Throwable thrown = failure;
                                bufferFailure = failure;
                                throw thrown;
                            }
                        }
                        catch (Throwable failure) {
                            if (bufferFailure != null) {
                                try {
                                    buffer.close();
                                }
                                catch (Throwable suppressed) {
                                    bufferFailure.addSuppressed(suppressed);
                                }
                            }
                            else {
                                buffer.close();
                            }
                            throw failure;
                        }
                        buffer.close();
                    }
                    catch (Exception ignored) {
                    }
                    // The first list holding exactly one rule that matches option 0 becomes the
                    // root and is removed from the others. For example, [A, B(one option-0 rule),
                    // C] gives root B and sub-groups [A, C].
                    FilterList firstFilter = null;
                    if (filterSets != null) {
                        Iterator iterator = filterSets.iterator();
                        while (iterator.hasNext()) {
                            FilterList candidate;
                            FilterList entry = candidate = (FilterList) iterator.next();
                            if (candidate.rules.length == 1 && candidate.rules[0].matchesOption(0)) {
                                iterator.remove();
                                firstFilter = entry;
                                break;
                            }
                        }
                        // An empty remainder is stored as null, and writeSurfSet then writes no
                        // sub-group block.
                        if (filterSets.isEmpty())
                            filterSets = null;
                    }
                    if (firstFilter == null) {
                        // Used when no list qualifies as root: a catch-all match pattern with a
                        // single white rule for HTML pages.
                        rootList = new FilterList("*.*.*/*/*.*");
                        rootList.addRule(1, "*.*.*/*/*.html text/html");
                    }
                    else
                        rootList = firstFilter;
                }
                else {
                    // Legacy keys are added in this order: black, then white, then deactivated.
                    // Blank and repeated lines are dropped by toStringSet.
                    rootList = new FilterList("*.*.*/*/*.*");
                    for (String line : toStringSet(map.get("filterBlack")))
                        rootList.addRule(2, line);
                    for (String line : toStringSet(map.get("filterWhite")))
                        rootList.addRule(1, line);
                    for (String line : toStringSet(map.get("filterDeactiv")))
                        rootList.addRule(0, line);
                }
                set.domainFilter = new FilterSet(rootList);
                set.domainFilter.subGroups = filterSets;
                if (map.containsKey("isFilterLog"))
                    set.muted = map.getBoolean("isFilterLog", false);
                List cookieList;
                // Cookie rules share the openTabs list. White and disable lines need isComplete(),
                // but cookieBlack lines below are added without that check.
                if ((cookieList = section.getList("cookieWhite")) != null) {
                    for (String line : (List<String>) cookieList) {
                        FilterRule rule;
                        if ((rule = new FilterRule(line)).isComplete()) {
                            rule.option = 1;
                            set.openTabs.add(rule);
                        }
                    }
                }
                if ((cookieList = section.getList("cookieBlack")) != null) {
                    for (String line : (List<String>) cookieList) {
                        FilterRule rule;
                        (rule = new FilterRule(line)).option = 2;
                        set.openTabs.add(rule);
                    }
                }
                // "cookieDeactiv" is consulted only when "cookieDisable" is absent.
                if ((cookieList = section.getList("cookieDisable")) == null) {
                    cookieList = section.getList("cookieDeactiv");
                }
                if (cookieList != null) {
                    for (String line : (List<String>) cookieList) {
                        FilterRule rule;
                        if ((rule = new FilterRule(line)).isComplete()) {
                            rule.option = 0;
                            set.openTabs.add(rule);
                        }
                    }
                }
                // After loading, openTabs always holds at least one rule.
                if (set.openTabs.isEmpty())
                    set.openTabs.add(new FilterRule(null));
                if (map.containsKey("isCookieLog"))
                    set.hidden = map.getBoolean("isCookieLog", false);
                if (map.containsKey("isAddNewAuthentication"))
                    set.locked = map.getBoolean("isAddNewAuthentication", false);
                List entryList;
                if ((entryList = section.getList("authentication")) != null) {
                    for (Object item : entryList) {
                        Object element;
                        if ((element = item) instanceof OptionMap) {
                            OptionMap authMap;
                            // The section's own map is changed so that the older word is mapped to
                            // index 2.
                            if ("deactiv".equals((authMap = (OptionMap) element).findString("login")))
                                authMap.put("login", (Object) authModes[2]);
                            // decrypt returns null if decryption fails, and the entry then gets a
                            // null password.
                            set.history.add(new AuthEntry(indexOfChoice(authMap.findString("login"), authModes, 0),
                                authMap.findString("url"), authMap.findString("user"),
                                decrypt(authMap.findString("password"))));
                        }
                    }
                }
                // The value is stored in seconds and kept multiplied by 1000. For example, 30
                // becomes 30000.
                if (map.containsKey("timeOut"))
                    set.usageCount = map.getNonNegativeInt("timeOut", 0) * 1000;
                return;
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Parses text with ConfigIO and builds one FilterList per "filter" section. It returns an
     * empty list, never null, when there is no such section.
     */
    public static List parseFilters(String text)
    {
        OptionMap map = new ConfigIO().read(new BufferedReader(new StringReader(text)), 1);
        List filters = new ArrayList();
        Object value;
        if ((value = map.get("filter")) instanceof ConfigSection) {
            filters.add(parseFilter((ConfigSection) value));
        }
        else if (value instanceof List) {
            for (Object item : (List) value) {
                Object element;
                if ((element = item) instanceof ConfigSection) {
                    filters.add(parseFilter((ConfigSection) element));
                }
            }
        }
        return filters;
    }

    private static FilterList parseFilter(ConfigSection section)
    {
        Set set;
        int size;
        // An empty "match" falls back to the catch-all pattern, so every FilterList has at least
        // one pattern.
        if ((size = (set = toStringSet(section.get("match"))).size()) == 0) {
            set.add("*.*.*/*/*.*");
            size++;
        }
        String[] patterns = new String[size];
        set.toArray(patterns);
        FilterList filter = new FilterList(patterns);
        // Rules are added in this order: black (2), white (1), disabled (0).
        toStringSet(section.get("black")).forEach(s -> filter.addRule(2, s));
        toStringSet(section.get("white")).forEach(s -> filter.addRule(1, s));
        toStringSet(section.get("disable")).forEach(s -> filter.addRule(0, s));
        return filter;
    }

    /**
     * Accepts a list of strings or one newline-separated string. Any other type gives an empty
     * set. Lines are trimmed, and blank or repeated lines are dropped, keeping first-seen order.
     * For example, " a \r\n\nb\na" gives {a, b}.
     */
    private static Set<String> toStringSet(Object value)
    {
        Set set = new LinkedHashSet();
        if (value instanceof List) {
            for (String line : (List<String>) value) {
                String trimmed;
                if (!(trimmed = line.trim()).isEmpty())
                    set.add(trimmed);
            }
        }
        else if (value instanceof String) {
            String[] lines;
            int length = (lines = ((String) value).trim().split("\n")).length;
            for (int i = 0; i < length; i++) {
                String line;
                if (!(line = lines[i].trim()).isEmpty())
                    set.add(line);
            }
        }
        return set;
    }

    /**
     * Writes "#" plus the set name, then the keys in groups separated by blank CRLF lines. The
     * legacy flat filter keys are never written.
     */
    public void writeSurfSet(StringBuilder builder, SettingsBase set)
    {
        if (set == null) {
            return;
        }
        else {
            builder.append('#').append(set.name).append("\r\n");
            appendField(builder, "surfSet", set.label);
            appendAll(builder, "startUrl", set.urlPrefixes);
            // Mirrors load: useProxy true is written as "linear".
            appendField(builder, "sequence", sequenceModes[set.useProxy ? 1 : 0]);
            appendBoolean(builder, "wait", set.keepOpen);
            appendLong(builder, "waitMin", set.maxTabs);
            appendLong(builder, "waitMax", set.timeoutSeconds);
            appendIndexed(builder, "log", set.sortOrder, logModes);
            appendIndexed(builder, "logExclude", set.proxyPort, yesNoModes);
            builder.append("\r\n");
            appendIndexed(builder, "link", set.retryCount, linkModes);
            // schedule and domainFilter are dereferenced here, so they must be non-null, as
            // loadSurfSet leaves them.
            appendField(builder, "filterStartPage", set.schedule.describe());
            set.domainFilter.root.describe(builder);
            List subGroups;
            if ((subGroups = set.domainFilter.subGroups) != null) {
                builder.append("\r\n");
                subGroups.forEach((Consumer<FilterList>) rules -> rules.describe(builder));
            }
            appendBoolean(builder, "isFilterLog", set.muted);
            builder.append("\r\n");
            set.openTabs.forEach((Consumer<FilterRule>) rule -> {
                String pattern;
                // A rule that describes to null but matches option 2 is written as "*.*.*" under
                // "cookieBlack". Other rules that describe to null are skipped.
                if ((pattern = rule.describe()) == null && rule.matchesOption(2))
                    pattern = "*.*.*";
                if (pattern != null) {
                    switch (rule.option) {
                    case 1:
                        appendField(builder, "cookieWhite", pattern);
                        return;
                    case 2:
                        appendField(builder, "cookieBlack", pattern);
                        return;
                    case 0:
                        appendField(builder, "cookieDisable", pattern);
                        return;
                    default:
                        break;
                    }
                }
            });
            appendBoolean(builder, "isCookieLog", set.hidden);
            builder.append("\r\n");
            appendBoolean(builder, "isAddNewAuthentication", set.locked);
            // Entries reporting isDefault() are left out. Each other entry becomes a bracketed
            // block with space-indented keys and an encrypted password.
            set.history.forEach((Consumer<AuthEntry>) entry -> {
                if (!entry.isDefault()) {
                    builder.append("[authentication\r\n");
                    appendIndexed(builder, " login", entry.type, authModes);
                    appendField(builder, " url", entry.host);
                    appendField(builder, " user", entry.user);
                    appendField(builder, " password", encrypt(entry.password));
                    builder.append("]\r\n");
                }
            });
            return;
        }
    }

    /**
     * Builds the DES cipher and key from the given bytes. DESKeySpec uses the first 8 bytes and
     * throws InvalidKeyException if fewer are given.
     */
    private void stripComments(byte[] keyBytes)
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException
    {
        cipher = Cipher.getInstance("DES");
        secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
    }

    private String encrypt(String text)
    {
        // With no key bytes, or null text, nothing is encrypted and the text passes through.
        if (keyBytes == null || text == null) {
            return text;
        }
        else {
            try {
                if (cipher == null) {
                    stripComments(keyBytes);
                }
                // Mode 1 is Cipher.ENCRYPT_MODE. The UTF-8 plaintext is encrypted and the result
                // is Base64-encoded and returned as ASCII text.
                cipher.init(1, secretKey);
                return new String(Base642.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.US_ASCII);
            }
            catch (Exception ex) {
                // On any failure the stack trace is printed and null is returned, so the password
                // field is written with a null value.
                ex.printStackTrace();
                return null;
            }
        }
    }

    private String decrypt(String text)
    {
        if (keyBytes == null || text == null) {
            return text;
        }
        else {
            try {
                if (cipher == null) {
                    stripComments(keyBytes);
                }
                // Mode 2 is Cipher.DECRYPT_MODE. The steps run in reverse of encrypt:
                // Base64-decode, decrypt, then read as UTF-8.
                cipher.init(2, secretKey);
                return new String(cipher.doFinal(Base642.decode(text.getBytes(StandardCharsets.US_ASCII))),
                    StandardCharsets.UTF_8);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void appendTo(StringBuilder builder, Object value)
    {
        // Lets the inherited writing path store a set by casting the value and handing it to
        // writeSurfSet.
        this.writeSurfSet(builder, (SettingsBase) value);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so the original throwable leaves unchanged. The return type
        // lets callers write "throw sneakyThrow(x)".
        throw (T) thrown;
    }
}
