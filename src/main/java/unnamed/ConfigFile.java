/*
 * Base class that turns a settings object into key=value text lines and back. Writing starts in
 * saveFile, which takes a header from LicenseManager, lets the subclass's appendTo fill the body
 * through the static append helpers, and writes the UTF-8 bytes to disk. Reading starts in
 * loadFile, which checks the first line against the authority prefix, parses a version from its
 * last word, and hands the remaining lines to the subclass's load through ConfigIO. The read
 * helpers return either the parsed value or the current one, and record each key they find in a
 * caller-supplied map as a SettingValue flagged with whether it differs from current.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

// 设置存取基类：以 key=value 形式读取与写入设置文件
public abstract class ConfigFile {

    /**
     * Version parsed from the header by the last loadFile call; it is set to -1 at the start of
     * each call and stays -1 unless the header's last word parses as an int.
     */
    int version;

    /**
     * Subclasses write their body lines here; saveFile calls it after the header is already in the
     * builder.
     */
    protected abstract void appendTo(final StringBuilder stringBuilder, final Object user);

    /**
     * Skips null objects and values whose toString is blank, so an unset field writes no line at
     * all rather than an empty key; every written line ends with CRLF.
     */
    protected static void appendField(final StringBuilder stringBuilder, final String key, final Object obj) {
        String value;
        if ((obj == null)
                || ((value = obj.toString()) == null)
                || (value.trim().length() == 0)) return;

        stringBuilder.append(key)
                .append('=')
                .append(value)
                .append("\r\n");
    }

    /**
     * Encrypts a non-blank string with the given cipher and key, Base64-encodes the result and
     * writes it as one key=value line; readEncryptedString reverses these steps with DECRYPT_MODE.
     */
    static void appendEncryptedField(final StringBuilder stringBuilder, final String key, final String inString, final Cipher c, final SecretKey k) {
        String outString = null;
        if (inString != null && (outString = inString.toString()) != null && (outString.trim().length() > 0)) {
            try {
                // The cipher is initialised again on each call, so one Cipher instance can serve
                // several fields in turn.
                c.init(Cipher.ENCRYPT_MODE, k);
                final byte[] ciphredContent = c.doFinal(outString.getBytes(StandardCharsets.UTF_8));
                outString = Base64.getEncoder().encodeToString(ciphredContent);
            } catch (final Exception ouch) { }
            stringBuilder.append(key)
                    .append('=')
                    .append(outString)
                    .append("\r\n");
        }
    }

    /**
     * Booleans are stored as the words yes and no.
     */
    protected static void appendBoolean(final StringBuilder stringBuilder, final String key, final boolean value) {
        appendField(stringBuilder, key, value ? "yes" : "no");
    }

    protected static void appendLong(final StringBuilder stringBuilder, final String key, final long value) {
        appendField(stringBuilder, key, Long.toString(value));
    }

    /**
     * An index outside the array writes array[0] instead; for example, index 5 with a two-element
     * array writes the first entry.
     */
    protected static void appendIndexed(final StringBuilder stringBuilder, final String title, final int index, final String[] array) {
        appendField(stringBuilder,
                title,
                array[((index < 0) || (index >= array.length)) ? 0 : index]);
    }

    /**
     * Treats longArray and array as parallel: it searches longArray from the end for value and
     * writes the string at the same position; mapToLong performs the reverse lookup.
     */
    static void appendMapped(final StringBuilder stringBuilder, final String title, final long value, final long[] longArray, final String[] array) {
        int n = longArray.length;
        while ((n-- > 0) && (value != longArray[n])) ;
        appendField(stringBuilder, title, array[n]);
    }

    /**
     * A null array writes nothing; otherwise each element becomes its own line under the same key,
     * and appendField drops blank ones.
     */
    static void appendAll(final StringBuilder stringBuilder, final String title, final String[] array) {
        if (array == null) return;
        for (final String s : array) appendField(stringBuilder, title, s);
    }

    /**
     * Writes each file as a path relative to the application data directory, one line per file,
     * all under the same key.
     */
    static void appendFiles(final StringBuilder stringBuilder, final String title, final File[] array) {
        if (array.length > 0) {
            final PathUtils pU = new PathUtils();
            final File rootDir = AppConfig.INSTANCE.dataDir;

            for (final File file : array) {
                appendField(stringBuilder, title, pU.relativePath(rootDir, file));
            }
        }
    }

    /**
     * Parses the remaining lines with ConfigIO and passes the resulting section to the subclass's
     * load.
     */
    protected final void loadFromReader(final BufferedReader reader, final Object user) {
        load(new ConfigIO().read(reader, 1), user);
    }

    public abstract void load(final ConfigSection section, final Object user);

    /**
     * An absent key returns current and records nothing; a present key records a SettingValue
     * whose first argument is true when the parsed value differs from current.
     */
    protected static boolean readBoolean(final OptionMap section, final HashMap foreignMap, final String key, final boolean current) {
        if (!section.containsKey(key)) return current;
        final boolean other = section.getBoolean(key, current);
        foreignMap.put(key, new SettingValue(other != current, other));
        return other;
    }

    static int readInt(final OptionMap section, final HashMap foreignMap, final String key, final int current) {
        if (!section.containsKey(key)) return current;

        // Same pattern as readBoolean, with current as the fallback for getNonNegativeInt.
        final int other = section.getNonNegativeInt(key, current);
        foreignMap.put(key, new SettingValue(other != current, other));
        return other;
    }

    protected static String readString(final OptionMap section, final HashMap foreignMap, final String key, final String current) {
        if (!section.containsKey(key)) return current;

        String other;
        // A present key whose string cannot be found falls back to current; the recorded value is
        // the empty string when the result is null, and the change flag uses equals when current
        // is non-null.
        other = (other = section.findString(key)) != null ? other : current;
        foreignMap.put(key, new SettingValue((current == null) ? (other != null) : !current.equals(other), (other != null) ? other : ""));
        return other;
    }

    static String readEncryptedString(final OptionMap section, final HashMap foreignMap, final String key, final String current, final Cipher cipher, final SecretKey sKey) {
        if (!section.containsKey(key)) return current;

        String other;
        if (((other = section.findString(key)) != null) && !other.isEmpty()) {
            try {
                final byte[] encrypted = Base64.getDecoder().decode(other);
                cipher.init(Cipher.DECRYPT_MODE, sKey);
                final byte[] decrypted = cipher.doFinal(encrypted);
                other = new String(decrypted, StandardCharsets.UTF_8);
            } catch (final Exception ouch) { }
        }
        foreignMap.put(key, new SettingValue((current == null) ? (other != null) : !current.equals(other),
                (other != null) ? other : ""));
        return other;
    }

    /**
     * Maps the stored string to its index in array: with {a,b,c}, current 0 and stored b, it
     * records a change and returns 1. An unknown string records the current entry as unchanged and
     * returns current.
     */
    protected static int readChoice(final OptionMap section, final HashMap foreignMap, final String key, final String[] array, final int current) {
        if (section.containsKey(key)) {
            String other = section.getString(key, array[current]);
            int n = array.length;
            while (n-- > 0) {
                if (array[n].equals(other)) {
                    foreignMap.put(key, new SettingValue(n != current, other, array));
                    return n;
                }
            }
            foreignMap.put(key, new SettingValue(false, array[current], array));
        }
        return current;
    }

    /**
     * Accepts the stored int only if it appears in array; any other number records current as
     * unchanged and returns it.
     */
    protected static int readIntChoice(final OptionMap section, final HashMap foreignMap, final String key, final int[] array, final int current) {

        if (section.containsKey(key)) {
            int other = section.getInt(key, current);
            int n = array.length;
            while (n-- > 0) {
                if (array[n] == other) {
                    foreignMap.put(key, new SettingValue(other != current, other, array));
                    return other;
                }
            }
            foreignMap.put(key, new SettingValue(false, current, array));
        }
        return current;
    }

    /**
     * Uses the parallel arrays array and longArray: it first finds the name that belongs to
     * current to serve as the fallback (array[0] if current is not listed), then maps the stored
     * name back to its long. With names {x,y}, values {10,20}, current 10 and stored y, it returns
     * 20 and records a change.
     */
    protected static long readLongChoice(final OptionMap section, final HashMap foreignMap, final String key, final String array[], final long[] longArray, final long current) {

        if (section.containsKey(key)) {
            String default_ = array[0];

            int n = longArray.length;
            while (n-- > 0) { // suchen
                if (longArray[n] == current) {
                    default_ = array[n];
                    break;
                }
            }
            final String other = section.getString(key, default_);

            n = array.length;
            while (n-- > 0) { // suchen
                if (array[n].equals(other)) {
                    final long o = longArray[n];
                    foreignMap.put(key, new SettingValue(o != current, other, array));
                    return o;
                }
            }
            foreignMap.put(key, new SettingValue(false, default_, array));
        }
        return current;
    }

    /**
     * Returns the parsed number only when array lists it; null, unparsable or unlisted input gives
     * 0.
     */
    protected static int parseIntChoice(final String name, final int[] array) {

        int i = 0;
        if (name != null) try {
            i = Integer.parseInt(name);
        } catch (final Exception ouch) { /* do nothing */ }

        int n = array.length;
        while (n-- > 0) if (i == array[n]) return i;
        return 0;
    }

    /**
     * Reverse of appendMapped: returns the long paired with name, or 1 when name is null or not
     * listed.
     */
    protected static long mapToLong(final String name, final String array[], final long[] array_) {
        if (name == null) return 1L;
        int n = array.length;
        while (n-- > 0) if (name.equals(array[n])) return array_[n];
        return 1L;
    }

    /**
     * Returns the position of name in array, or fallBack when name is null or absent; because the
     * search runs from the end, the highest matching index wins.
     */
    protected static int indexOfChoice(final String name, final String[] array, final int fallBack) {
        if (name == null) return fallBack;
        int n = array.length;
        while (n-- > 0) if (name.equals(array[n])) return n;
        return fallBack;
    }

    /**
     * A non-empty List is copied into an array and a single String is wrapped; null, an empty list
     * or any other type gives an empty array.
     */
    static String[] toStringArray(final Object obj) {
        if (obj != null) {
            if (obj instanceof List) {
                List<String> fonts;
                if (!(fonts = (List) obj).isEmpty()) {
                    final String[] stringArray = new String[fonts.size()];
                    fonts.toArray(stringArray);
                    return stringArray;
                }
            } else if (obj instanceof String) return new String[]{(String) obj};
        }
        return new String[0];
    }

    /**
     * Returns the version read from the header, or -1 when the file cannot be read, its first line
     * does not start with authority, or the last word of that line is not an int.
     */
    public final int loadFile(final File dir, final String fName, final String authority, final int version, final Object user) {

        this.version = -1;
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(new File(dir, fName).toPath()), StandardCharsets.UTF_8))) {
            String s = reader.readLine().trim();
            if (s.startsWith(authority)) {
                try {
                    // The version is the text after the last space of the trimmed first line, so a
                    // header ending in " 3" gives 3.
                    this.version = Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1));
                } catch (final Exception ouch) { }

                loadFromReader(reader, user);
                reader.close();

                // When the header matched but reported a lower version, including -1 from an
                // unparsable one, the file is rewritten at once from the state just loaded.
                if (this.version < version) saveFile(dir, fName, authority, version, user); // update
            }
        } catch (final Exception ouch) { /* ignore */ }
        return this.version;
    }

    /**
     * Reads in a loop because one read call may return fewer bytes than requested; returns null
     * when the file does not exist or a read fails.
     */
    public static byte[] readBytes(final File dir, final String fName) {
        byte[] result = null;
        File file;
        if ((file = new File(dir, fName)).isFile()) {
            try (final InputStream stream = Files.newInputStream(file.toPath())) {
                int howMuch = (int) file.length();
                result = new byte[howMuch];
                int len, offs = 0;
                while ((howMuch > 0) && ((len = stream.read(result, offs, howMuch)) != -1)) {
                    offs += len;
                    howMuch -= len;
                }
                stream.close();
            } catch (final Exception ouch) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the bytes meant for the file whether or not the write succeeded, so callers can
     * compare them with an earlier copy.
     */
    public final byte[] saveFile(final File dir, final String fName, final String authority, final int version, final Object user) {
        final StringBuilder stringBuilder = LicenseManager.createRegisterHeader(authority, version);
        appendTo(stringBuilder, user);
        byte[] result = stringBuilder.toString().getBytes(StandardCharsets.UTF_8);
        try {
            // mkdirs creates any missing parent folders and does nothing when the directory
            // already exists.
            dir.mkdirs();
        } catch (final Exception ouch) { /* DO NOTHING */ }
        try (final OutputStream stream = Files.newOutputStream(new File(dir, fName).toPath())) {
            stream.write(result);
            stream.flush();
        } catch (final Exception ouch) { }
        return result;
    }

    // writes a time-stamped copy into BackUp/ unless only comments or blank lines differ
    static void backupIfChanged(File dir, final String fName, final byte[] file_, final byte[] old) {
        String test_ = null;
        // Both sides pass through stripComments, so differences only in # lines, blank lines or
        // surrounding whitespace count as unchanged; a null old always leads to a backup.
        if (((old != null)) && ((test_ = stripComments(old)) != null) && (test_.equals(stripComments(file_)))) return;
        try {
            dir = new File(dir, "/BackUp/");
            dir.mkdirs();
        } catch (final Exception ouch) { /* do nothing */ }
        // The name appends a space and a minute-resolution timestamp to fName, so two backups
        // written in the same minute share one file and the later one replaces the earlier.
        final String backUpName = fName + new SimpleDateFormat(" yyyy.MM.dd-HH.mm", Locale.ENGLISH).format(new Date());
        try (final OutputStream stream = Files.newOutputStream(new File(dir, backUpName).toPath())) {
            stream.write(file_);
            stream.flush();
            stream.close();
        } catch (final Exception ouch) { }
    }

    /**
     * Splits on CR and LF, trims each line and keeps only non-empty lines that do not start with
     * '#', each followed by a single newline, so CRLF and LF files compare equal.
     */
    private static String stripComments(final byte[] burr) {
        try {
            String test = new String(burr, StandardCharsets.UTF_8);
            final StringBuilder builder = new StringBuilder(test.length());
            final StringTokenizer tokenizer = new StringTokenizer(test, "\n\r");
            while (tokenizer.hasMoreTokens()) if (!(test = tokenizer.nextToken().trim()).isEmpty() && (test.charAt(0) != '#')) builder.append(test).append('\n');

            return builder.toString();
        } catch (final Exception ouch) { }
        return null;
    }

    /**
     * Copies the value from postName to preName unless preName already exists; postName is removed
     * in every case.
     */
    static void renameKey(final OptionMap section, final String preName, final String postName) {
        if (!section.containsKey(preName) && section.containsKey(postName)) section.put(preName, section.get(postName));
        section.remove(postName);
    }
}
