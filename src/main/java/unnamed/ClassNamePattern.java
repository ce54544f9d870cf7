/*
 * Parses a text pattern of the form name/path/member into public fields, holding each part as a
 * mode constant plus a normalized string with its wildcard stars removed, and then tests URLs,
 * paths, member strings or other patterns against it. parse splits the input at its first slash
 * and hands the pieces to parseClass, parsePath and parseMember, which store their results through
 * setNames, setPath and setMember. A dotted name is split from the right into package, outer and
 * simple parts. A name made only of digits, dots and stars instead becomes one outer part, with
 * the other two marked TOKEN_MISSING. The match, include and append methods only read the fields
 * these parse steps leave behind, and the append methods write them back with the stars restored.
 */
package unnamed;

/**
 * Wildcard pattern over a dotted name (package, outer and simple part), a
 * path and a member (field and descriptor). A '*' at the start or end of a
 * part turns it into a suffix, prefix or contains match.
 */
public abstract class ClassNamePattern implements Cloneable {

    /**
     * Package part, lowercased and limited to letters, digits, dots and hyphens by setNames; null
     * when packageMode is TOKEN_ANY or TOKEN_MISSING.
     */
    public String packageName;
    /** Package name */
    public int packageMode = TOKEN_ANY;
    /**
     * Outer part: the segment before the simple part, lowercased and without dots, or the whole
     * name reduced to digits and single dots when that name held only digits, dots and stars.
     */
    public String outerName;
    /** Outer class name */
    public int outerMode = TOKEN_ANY;
    /**
     * Simple part: the last dotted segment, keeping only letters, lowercased.
     */
    public String simpleName;
    /** Simple class name */
    public int simpleMode = TOKEN_ANY;
    public String pathName;
    /** Path of full name: /dir/subdir/ */
    public int pathMode = TOKEN_ANY;
    /**
     * Member text before the last dot with its edge stars removed; case is kept as written.
     */
    public String fieldName;
    /**
     * Member text after the last dot, stars removed; null when there is no dot, nothing after it,
     * or only "*".
     */
    public String descriptorName;
    public int fieldMode = TOKEN_ANY;
    public int descriptorMode = TOKEN_ANY;
    /**
     * True after parseMember saw a dot followed by text, "*" and "*.*" included; false when the
     * member has no dot, ends at its dot or is missing, and parse resets it first.
     */
    public boolean hasWildcardSuffix = false;
    public boolean matchAll;
    /**
     * Marks the package and simple parts absent, which parseClass chooses for digit-only names;
     * matchesString and matchesPart never accept it, and includes then requires the other pattern
     * to be digit-only too.
     */
    public final static int TOKEN_MISSING = -1;
    /** full equality */
    public final static int TOKEN_EQUALS = 0;
    /** token matches any */
    public final static int TOKEN_ANY = 1;
    /** ends with: "-5" matches "aslkj-5" */
    public final static int TOKEN_SUFFIX = 1 << 1;
    /** starts with: "Solid" matches "SolidX 1.1" */
    public final static int TOKEN_PREFIX = 1 << 2;
    /** substring or contains */
    public final static int TOKEN_CONTAINS = TOKEN_PREFIX | TOKEN_SUFFIX;

    /**
     * A null name skips parsing, so every mode stays at its TOKEN_ANY default and the pattern
     * accepts every URL, path and member.
     */
    public ClassNamePattern(String className) {
        if (className != null) {
            parse(className);
        }
    }

    /**
     * Parses "name/path/member". A query string is dropped.
     *
     * @param libraryName 
     */
    public final void parse(String libraryName) {
        // Reset here because only parseMember sets this flag, and the early returns below can skip
        // that call.
        hasWildcardSuffix = false;
        int pathIndex;
        // Everything from the first '?' on is cut before slashes are searched, so a slash inside
        // the query never starts a path.
        if ((pathIndex = libraryName.indexOf('?')) != -1) {
            // Remove query string
            libraryName = libraryName.substring(0, pathIndex);
        }
        int slash;
        // Without a slash only the name fields are set; path and member fields keep what they
        // held, the TOKEN_ANY defaults on a fresh object.
        if ((slash = libraryName.indexOf('/')) == -1) {
            parseClass(libraryName);
            return;
        }
        parseClass(libraryName.substring(0, slash));
        // The path keeps its leading slash: "org.abc/api/v1/get.int" gives "/api/v1/get.int".
        String path = libraryName.substring(slash);
        int dot;
        // The last slash divides path from member. At index 0 only the leading slash exists, so
        // the path is the root and "x.y" in "/x.y" is the member; otherwise "/api/v1/get.int"
        // gives path "/api/v1" and member "get.int".
        if ((dot = path.lastIndexOf('/')) == 0) {
            parsePath("/");
            // A bare "/" is the root path with no member, so parseMember is not called.
            if (path.length() == 1) {
                return;
            }
            path = path.substring(1);
        } else {
            parsePath(path.substring(0, dot));
            // A path ending in '/' carries no member, so parseMember is not called.
            if (path.length() - 1 == dot) {
                return;
            }
            path = path.substring(dot + 1);
        }
        parseMember(path);
    }

    /**
     * Splits the dotted name into package, outer and simple part, from the
     * right. A name made only of digits, dots and '*' is kept whole as the
     * outer part.
     *
     * @param className 
     */
    public final void parseClass(String className) {
        String rawName;
        // stripToHost trims, drops a numeric port and any text before the last slash or colon; a
        // null result or a lone "*" makes all three name parts match anything.
        if ((rawName = stripToHost(className)) == null || "*".equals(rawName)) {
            setNames(
                    TOKEN_ANY,
                    null,
                    TOKEN_ANY,
                    null,
                    TOKEN_ANY,
                    null);
            return;
        }

        int i;
        int pos;
        int len;
        boolean floating;
        // len is taken before a lone digit gets ".*" appended, and the builder below holds the
        // longer text; traced through, "5" ends as outer part "5" with TOKEN_EQUALS and package
        // and simple parts any.
        if ((len = rawName.length()) == 1) {
            char first = rawName.charAt(0);
            if (first >= '0' && first <= '9') {
                // A lone digit gets a wildcard suffix.
                rawName += ".*";
            }
            floating = false;
        } else {
            // Text such as "10.0.*" takes the digit-only branch; any letter or other character
            // sends it to the dotted split instead.
            floating = containsDigit(rawName);
        }
        StringBuilder builder = new StringBuilder(len).append(rawName);
        // Digit-only names: a star at either end sets a wildcard bit and the whole rest becomes
        // the outer part. "10.0.*" becomes "10.0." with TOKEN_PREFIX, later compared to a URL
        // domain with startsWith. Inner stars stay here and are dropped by setNames with every
        // character that is neither digit nor dot.
        if (floating) {
            i = 0;

            if (builder.charAt(len - 1) == '*') {
                builder.deleteCharAt(len - 1);
                i = TOKEN_PREFIX;
            }
            if (0 < builder.length()
                    && builder.charAt(0) == '*') {
                builder.deleteCharAt(0);
                i |= TOKEN_SUFFIX;
            }
            rawName = builder.substring(0);
            if (rawName.isEmpty()) {
                rawName = null;
                i = TOKEN_ANY;
            }
            // Passing TOKEN_MISSING for package and simple is what makes setNames choose its
            // digit-only normalization.
            setNames(
                    TOKEN_MISSING,
                    null,
                    i,
                    rawName,
                    TOKEN_MISSING,
                    null);
            return;
        }

        // Dotted names are split from the right: simple part, then outer part, then the rest as
        // package; each step strips a trailing '*' (TOKEN_PREFIX) and a '*' just after the last
        // dot (TOKEN_SUFFIX). "org.abc*.Run" gives simple "Run" exact, outer "abc" prefix and
        // package "org" exact, lowercased later by setNames.
        i = 0;
        if (builder.charAt(len - 1) == '*') {
            builder.deleteCharAt(len - 1);
            i = TOKEN_PREFIX;
        }
        int simpleIndex;
        // pos is the start of the last segment: one past the last dot, or 0 when there is no dot.
        pos = (simpleIndex = builder.lastIndexOf(".")) == -1 ? 0 : simpleIndex + 1;
        if (pos < builder.length() && builder.charAt(pos) == '*') {
            builder.deleteCharAt(pos);
            i |= TOKEN_SUFFIX;
        }
        rawName = builder.substring(pos);
        // A last segment that was only a star, as in "org.abc.*", leaves nothing and so matches
        // any simple name.
        if (rawName.isEmpty()) {
            rawName = null;
            i = TOKEN_ANY;
        }
        simpleName = rawName;
        simpleMode = i;

        // Remove simple name and checking outer name
        if (pos <= 1) {
            // No more
            setNames(
                    TOKEN_ANY,
                    null,
                    TOKEN_ANY,
                    null,
                    simpleMode,
                    simpleName);
            // pos 0 means no dot and pos 1 a leading dot; either way nothing is left for the outer
            // or package part.
            return;
        }
        // pos - 1 is the dot before the simple part, so this cuts "org.abc*.Run" down to
        // "org.abc*".
        builder.delete(pos - 1, builder.length());
        // Text of only "*" before the simple part, as in "*.Run", leaves outer and package as any.
        if ((len = builder.length()) == 0 || "*".equals(builder.toString())) {
            setNames(
                    TOKEN_ANY,
                    null,
                    TOKEN_ANY,
                    null,
                    simpleMode,
                    simpleName);
            return;
        }

        // The outer part gets the same trailing and leading star handling as the simple part, on
        // the last remaining segment.
        i = 0;
        if (builder.charAt(len - 1) == '*') {
            builder.deleteCharAt(len - 1);
            i = TOKEN_PREFIX;
        }
        pos = (simpleIndex = builder.lastIndexOf(".")) == -1 ? 0 : simpleIndex + 1;
        if (pos < builder.length() && builder.charAt(pos) == '*') {
            builder.deleteCharAt(pos);
            i |= TOKEN_SUFFIX;
        }
        rawName = builder.substring(pos);
        if (rawName.isEmpty()) {
            rawName = null;
            i = TOKEN_ANY;
        }
        outerName = rawName;
        outerMode = i;

        // Remove outer name and checking package name
        if (pos <= 1) {
            setNames(
                    TOKEN_ANY,
                    null,
                    i,
                    rawName,
                    simpleMode,
                    simpleName);
            // Nothing precedes the outer part, so the package matches anything.
            return;
        }
        // Leaves only the package text, e.g. "org" from "org.abc*".
        builder.delete(pos - 1, builder.length());
        if ((len = builder.length()) == 0 || "*".equals(builder.toString())) {
            setNames(
                    TOKEN_ANY,
                    null,
                    outerMode,
                    outerName,
                    simpleMode,
                    simpleName);
            return;
        }
        // Drop a trailing ".*" and a leading "*."
        if (builder.toString().endsWith(".*")) {
            // A package ending in ".*", such as "a.b.*" left over from "a.b.*.x.Y", loses those
            // two characters and becomes the exact package "a.b".
            builder.deleteCharAt(len - 1);
            builder.deleteCharAt(len - 2);
        }
        if (builder.toString().startsWith("*.")) {
            // A leading "*." is removed the same way, so "*.a" gives the exact package "a"; only a
            // star joined to the text, as in "*a", sets TOKEN_SUFFIX.
            builder.deleteCharAt(0);
            builder.deleteCharAt(0);
        }
        len = builder.length();
        i = 0;
        // The length checks cover a package emptied by those removals; an empty result then
        // matches anything.
        if (0 < len && builder.charAt(len - 1) == '*') {
            builder.deleteCharAt(len - 1);
            i = TOKEN_PREFIX;
        }
        if (0 < builder.length() && builder.charAt(0) == '*') {
            builder.deleteCharAt(0);
            i |= TOKEN_SUFFIX;
        }
        rawName = builder.toString();
        if (rawName.isEmpty()) {
            rawName = null;
            i = TOKEN_ANY;
        }
        setNames(i, rawName,
                outerMode, outerName,
                simpleMode, simpleName);
    }

    /**
     * Normalizes and stores the three name parts. Without package and simple
     * part, the outer part keeps only digits and single dots. Otherwise
     * uppercase letters are lowercased and other characters dropped.
     */
    private void setNames(int packageMode,
            String packageName,
            int outerMode,
            String outerName,
            int simpleMode,
            String simpleName) {
        String value;
        // Only the digit-only branch of parseClass passes TOKEN_MISSING with null package and
        // simple parts, so this test selects that normalization.
        if (packageName == null
                && packageMode == TOKEN_MISSING
                && simpleName == null
                && simpleMode == TOKEN_MISSING) {
            /**
             * No structured name
             */
            if (outerName != null) {
                StringBuilder buffer = new StringBuilder((value = outerName).length());
                int j, m;
                boolean spanningDots = false;
                char c;
                for (j = 0, m = value.length(); j < m; j++) {
                    c = value.charAt(j);
                    // Digits are kept and runs of dots collapse to one; letters and all other
                    // characters are dropped, so "1a..2" becomes "1.2".
                    if (c <= '9' && c >= '0') {
                        buffer.append(c);
                        spanningDots = false;
                    } else if (c == '.' && !spanningDots) {
                        // Collapse multiple dots into one. '..' -> '.'
                        buffer.append('.');
                        spanningDots = true;
                    }
                }
                if (buffer.length() == 0) {
                    outerName = null;
                    outerMode = TOKEN_ANY;
                } else {
                    outerName = buffer.toString();
                }
            }
            // Make sure all or nothing
            if (outerName == null || outerMode == TOKEN_ANY) {
                // If nothing usable is left, or the outer part already matches anything, all three
                // parts become TOKEN_ANY, so TOKEN_MISSING never remains without an outer name.
                packageName = outerName = simpleName = null;
                packageMode = outerMode = simpleMode = TOKEN_ANY;
            }
        } else {
            /**
             * Has structured names
             */

            /** Package */
            if (packageName != null) {
                StringBuilder buffer = new StringBuilder((value = packageName).length());
                int j, m;
                char c;
                for (j = 0, m = value.length(); j < m; j++) {
                    c = value.charAt(j);
                    // Package text keeps lowercase letters, digits, dots and hyphens; uppercase
                    // letters are lowercased and everything else, '_' and anything above 'z'
                    // included, is dropped, so "Org.My_App" becomes "org.myapp".
                    if (c > 'z') {
                        continue;
                    }
                    if (c < 'a' && (c > '9' || c < '0') && c != '.' && c != '-') {
                        if (c >= 'A' && c <= 'Z') {
                            c += 32;
                            buffer.append(c);
                        }
                        continue;
                    }
                    buffer.append(c);
                }
                if (buffer.length() == 0) {
                    packageName = null;
                    packageMode = TOKEN_ANY;
                } else {
                    packageName = buffer.toString();
                }
            }
            // Make sure all or nothing
            if (packageName == null || packageMode == TOKEN_ANY) {
                // A package emptied by this filtering matches anything.
                packageName = null;
                packageMode = TOKEN_ANY;
            } 
            /** Outer */
            if (outerName != null) {
                StringBuilder buffer = new StringBuilder((value = outerName).length());
                int j, m;
                char c;
                for (j = 0, m = value.length(); j < m; j++) {
                    c = value.charAt(j);
                    // Outer text follows the package rule except that dots are dropped too, so
                    // "My.Site" becomes "mysite".
                    if (c > 'z') {
                        continue;
                    }
                    if (c < 'a' && (c > '9' || c < '0') && c != '-') {
                        if (c >= 'A' && c <= 'Z') {
                            c += 32;
                            buffer.append(c);
                        }
                        continue;
                    }
                    buffer.append(c);
                }
                // Prefixes and suffixes
                if (outerMode == TOKEN_EQUALS
                        || (outerMode & TOKEN_SUFFIX) == 0) {// From left
                    // Hyphens are trimmed at each edge that is not open to a wildcard: a leading
                    // '-' goes unless TOKEN_SUFFIX is set, a trailing '-' unless TOKEN_PREFIX is
                    // set. "-ab-" as TOKEN_EQUALS becomes "ab"; as TOKEN_PREFIX it becomes "ab-".
                    for (j = 0, m = buffer.length();
                            j < m
                            && buffer.charAt(0) == '-'; j++) {
                        buffer.deleteCharAt(0);
                    }
                }
                if (outerMode == TOKEN_EQUALS
                        || (outerMode & TOKEN_PREFIX) == 0) {// From right
                    for (j = buffer.length();
                            j-- > 0
                            && buffer.charAt(j) == '-';) {
                        buffer.deleteCharAt(j);
                    }
                }
                if (buffer.length() == 0) {
                    outerName = null;
                    outerMode = TOKEN_ANY;
                } else {
                    outerName = buffer.toString();
                }
            }
            // Make sure all or nothing
            if (outerName == null || outerMode == TOKEN_ANY) {
                outerName = null;
                outerMode = TOKEN_ANY;
            }
            /**
             * Simple name
             */
            if (simpleName != null) {
                StringBuilder buffer = new StringBuilder((value = simpleName).length());
                int j, m;
                char c;
                for (j = 0, m = value.length(); j < m; j++) {
                    c = value.charAt(j);
                    // Simple text keeps only letters, lowercased; digits, dots, hyphens and
                    // anything above 'z' are dropped, so "Run2" becomes "run".
                    if (c > 'z') {
                        continue;
                    }
                    if (c >= 'a') {
                        buffer.append(c);
                        continue;
                    }
                    if (c >= 'A' && c <= 'Z') {
                        c += 32;
                        buffer.append(c);
                    }
                }
                if (buffer.length() == 0) {
                    simpleName = null;
                    simpleMode = TOKEN_ANY;
                } else {
                    simpleName = buffer.toString();
                }
            }
            // Make sure all or nothing
            if (simpleName == null || simpleMode == TOKEN_ANY) {
                // A simple part emptied by filtering matches anything.
                simpleName = null;
                simpleMode = TOKEN_ANY;
            }
        }

        // The fields are written only at the end, so each part's name and mode are replaced
        // together.
        this.packageMode = packageMode;
        this.packageName = packageName;
        this.outerMode = outerMode;
        this.outerName = outerName;
        this.simpleMode = simpleMode;
        this.simpleName = simpleName;
    }

    /**
     * Strips a port number and everything before the last slash or colon.
     * 
     * @return normalized name, or null if empty.
     */
    static private String stripToHost(String packageName) {
        // Blank input yields null, which parseClass turns into a match-all name.
        if ((packageName = packageName.trim()).isEmpty()) {
            return null;
        }
        int dot;
        // A colon followed by a number is treated as a port and cut together with the colon:
        // "host:8080" becomes "host". A trailing colon is cut alone; a non-numeric tail makes
        // parseInt throw, which is ignored and leaves the text unchanged.
        if ((dot = packageName.lastIndexOf(':')) != -1) {
            if (dot == packageName.length() - 1) {
                packageName = packageName.substring(0, dot);
            } else {
                try {
                    String port = packageName.substring(dot + 1);
                    Integer.parseInt(port);
                    packageName = packageName.substring(0, dot);
                } catch (Exception e) {
                }
            }
        }
        /**
         * Keep from the last slash on
         */
        if ((dot = packageName.lastIndexOf('/')) != -1) {
            // The kept text starts at the slash itself, so "a/b" becomes "/b" before the
            // normalizer filter runs.
            packageName = packageName.substring(dot);
        }
        /**
         * Keep from the last colon on
         */
        if ((dot = packageName.lastIndexOf(':')) != -1) {
            // A colon that survived the port check, as in "x:y", likewise leaves ":y".
            packageName = packageName.substring(dot);
        }

        // An empty filter result counts as no name at all.
        StringBuilder builder = new AlphaNumericNormalizer().filter(packageName);
        if (builder.length() > 0) {
            return builder.toString();
        }
        return null;
    }

    /**
     * @param packageName name to check
     * @return true if the name holds only digits, dots and '*' and at least
     * one digit.
     */
    private static boolean containsDigit(String packageName) {
        char c;
        boolean digitis = false;

        // Scans from the end and stops at the first character that is not a digit, '.' or '*'; "*"
        // or "..." alone gives false because no digit was seen.
        for (int i = packageName.length(); i-- > 0;) {
            c = packageName.charAt(i);
            if (c >= '0' && c <= '9') {
                digitis = true;
            } else if (c == '.' || c == '*') {
                continue;
            } else {
                return false;
            }
        }
        return digitis;
    }

    /**
     * Input arguments may be null.
     * A missing path or "/*&#47;" matches any path.
     */
    public final void parsePath(String pathName) {
        if ((pathName = normalizePath(pathName)) == null || "/*/".equals(pathName)) {
            setPath(TOKEN_ANY, null);
            return;
        }
        if ("/".equals(pathName)) {
            // Root only: TOKEN_EQUALS with a null name, which matchesPath accepts only for "/".
            setPath(TOKEN_EQUALS, null);
            return;
        }

        int pathNameLen = pathName.length();
        StringBuilder buffer = new StringBuilder(pathNameLen).append(pathName);
        int mode = TOKEN_EQUALS;

        if (buffer.charAt(pathNameLen - 2) == '*') {
            buffer.delete(pathNameLen - 2, pathNameLen);
            mode = TOKEN_PREFIX;
        }
        if (buffer.charAt(1) == '*') {
            buffer.delete(0, 2);
            mode |= TOKEN_SUFFIX;
        }
        pathName = buffer.toString();
        if (pathName.isEmpty() || "/".equals(pathName)) {
            pathName = null;
            mode = TOKEN_ANY;
        }

        setPath(mode, pathName);
    }

    private void setPath(int pathMode, String pathName) {
        // Blank names become null; any other name goes through normalizeName, which lowercases it
        // and keeps '/'.
        if (pathName == null || (pathName = pathName.trim()).isEmpty()) {
            pathName = null;
        } else {
            // Preserve slash
            pathName = normalizeName(pathName, true);
        }
        this.pathMode = pathMode;
        this.pathName = pathName;
    }

    /**
     * Collapse two slashs into one.
     * Leading and trailing slash if not empty.
     */
    static private String normalizePath(String path) {
        if (path == null || (path = path.trim()).isEmpty()) {
            return null;
        }
        int length = path.length();
        StringBuilder buffer = new StringBuilder(length);
        char c;
        // slashed is true when the previous character was not a separator, so only the first of a
        // run of '/' or backslash is written: "a//b" gives "/a/b/" after the edge slashes are
        // added.
        boolean slashed = true;
        for (int i = 0; i < length; i++) {
            c = path.charAt(i);
            if (c == '/' || c == '\\') {
                if (slashed) {
                    buffer.append('/');
                    slashed = false;
                }
            } else {
                buffer.append(c);
                slashed = true;
            }
        }
        if (buffer.charAt(0) != '/') {
            buffer.insert(0, '/');
        }
        if (buffer.charAt(buffer.length() - 1) != '/') {
            buffer.append('/');
        }
        return buffer.toString();
    }

    /**
     * Invalid null input is normalized to null.
     */
    public final void parseMember(String memberName) {
        // stripSlashes removes every slash and backslash and returns null only for blank input;
        // text of only slashes comes back as "" and ends with field and descriptor both any.
        if ((memberName = stripSlashes(memberName)) == null) {
            hasWildcardSuffix = false;
            setMember(TOKEN_ANY, null, TOKEN_ANY, null);
            return;
        }
        // An unspecified memberName is denoted as '*.*'
        if ("*.*".equals(memberName)) {
            hasWildcardSuffix = true;
            setMember(TOKEN_ANY, null, TOKEN_ANY, null);
            return;
        }

        int len;
        int index;
        int fmode;
        String descriptor;

        // The last dot splits name from descriptor: "get*.int" gives descriptor "int" exactly and
        // name "get" with TOKEN_PREFIX, while "run" has no descriptor.
        if ((index = memberName.lastIndexOf('.')) == -1) {
            descriptor = null;
            fmode = TOKEN_ANY;
            hasWildcardSuffix = false;
        } else {
            // Stars at either end of the descriptor set TOKEN_PREFIX and TOKEN_SUFFIX, and
            // hasWildcardSuffix is set whenever descriptor text exists.
            StringBuilder buffer = new StringBuilder(memberName.substring(index + 1).trim());
            if ((len = buffer.length()) == 0) {
                descriptor = null;
                fmode = TOKEN_ANY;
                hasWildcardSuffix = false;
            } else if ("*".equals(buffer.toString())) {
                descriptor = null;
                fmode = TOKEN_ANY;
                hasWildcardSuffix = true;
            } else {
                // Starts at TOKEN_EQUALS, which is 0, so the wildcard bits can be ORed in.
                fmode = 0;
                hasWildcardSuffix = true;

                if ('*' == buffer.charAt(len - 1)) {
                    buffer.deleteCharAt(len - 1);
                    fmode = TOKEN_PREFIX;
                }
                // A descriptor of two stars is emptied here, and setMember then turns it into any.
                if ('*' == buffer.charAt(0)) {
                    buffer.deleteCharAt(0);
                    fmode |= TOKEN_SUFFIX;
                }
                descriptor = buffer.toString();
            }
        }
        String name;
        int mode = 0;

        // A leading dot, as in ".int", leaves no name, so the field matches anything.
        if (index == 0) {
            name = null;
            mode = TOKEN_ANY;
        } else {
            StringBuilder builder = new StringBuilder((index == -1)
                    ? memberName
                    : memberName.substring(0, index).trim());
            if ((len = builder.length()) == 0 || "*".equals(builder.toString())) {
                name = null;
                mode = TOKEN_ANY;
            } else {
                if ('*' == builder.charAt(len - 1)) {
                    builder.deleteCharAt(len - 1);
                    mode = TOKEN_PREFIX;
                }
                if ('*' == builder.charAt(0)) {
                    builder.deleteCharAt(0);
                    mode |= TOKEN_SUFFIX;
                }
                name = builder.toString();
            }
        }

        // The name's mode and text fill the field slots; fmode and the descriptor text fill the
        // descriptor slots.
        setMember(mode, name, fmode, descriptor);
    }

    private void setMember(int fieldMode, String fieldName, int descriptorMode, String descriptorName) {
        // Blank text in either part resets that part to TOKEN_ANY, so a null member name always
        // comes with TOKEN_ANY.
        if (fieldName == null || (fieldName = fieldName.trim()).isEmpty()) {
            fieldName = null;
            fieldMode = TOKEN_ANY;
        }
        this.fieldName = fieldName;
        this.fieldMode = fieldMode;

        if (descriptorName == null || (descriptorName = descriptorName.trim()).isEmpty()) {
            descriptorName = null;
            descriptorMode = TOKEN_ANY;
        }
        this.descriptorName = descriptorName;
        this.descriptorMode = descriptorMode;
    }

    /**
     * Maps each character below 256 through the character table and
     * lowercases the result; characters from 256 on are dropped.
     *
     * Pass false for slash to remove all slashes, true preserves.
     */
    static String normalizeName(String arg, boolean slash) {
        char c;
        StringBuilder sb = new StringBuilder(arg.length());
        for (int i = 0, len = arg.length(); i < len; i++) {
            if ((c = arg.charAt(i)) >= 256) {
                continue;
            }
            switch (c) {
                case '/':
                case '\\':
                    // With slash true, both '/' and backslash come out as '/'; with false, both
                    // are dropped.
                    if (slash) {
                        c = '/';
                        sb.append(c);
                    }
                    continue;
                default:
                    sb.append(ContentProcessor.charTable[c]);
            }
        }
        // Lowercasing runs after the table lookup, so it applies to whatever characters charTable
        // produced.
        return sb.toString().toLowerCase();
    }

    /**
     * Trims the name and removes all slashes.
     * @param name
     * @return null for a null or blank name; might return "".
     */
    static private String stripSlashes(String name) {
        if (name == null || (name = name.trim()).isEmpty()) {
            return null;
        }
        // Trimming happens before the slashes are removed, so spaces around a slash, as in "a /
        // b", stay inside the result.
        StringBuilder buffer = new StringBuilder(name.length());
        char c;
        for (int i = 0, len = name.length(); i < len; i++) {
            c = name.charAt(i);
            if (c == '/' || c == '\\') {
                continue;
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * True if each part of this pattern covers the same part of the arg
     * pattern.
     *
     * @param arg pattern to test
     * @return true if this pattern includes arg
     */
    public boolean includes(ClassNamePattern arg) {
        // A digit-only pattern includes only another digit-only pattern, and then only the outer
        // parts are compared.
        if (packageMode == TOKEN_MISSING) {
            if (arg.packageMode != TOKEN_MISSING) {
                return false;
            }
            if (!matchesPart(outerMode, outerName,
                    arg.outerMode, arg.outerName)) {
                return false;
            }
        } else {
            // Named patterns compare the simple, outer and package parts in turn, each through
            // matchesPart.
            if (!matchesPart(simpleMode, simpleName,
                    arg.simpleMode, arg.simpleName)) {
                return false;
            }
            if (!matchesPart(outerMode, outerName,
                    arg.outerMode, arg.outerName)) {
                return false;
            }
            if (!matchesPart(packageMode, packageName,
                    arg.packageMode, arg.packageName)) {
                return false;
            }
        }

        // For path inclusion, dst is this pattern and src is the argument.
        int dstPathMode = pathMode;
        String dstPathName = pathName;
        int srcPathMode = arg.pathMode;
        String srcPathName = arg.pathName;

        boolean pathMatches;
        // Equal modes need equal names, both null included, so the root path includes the root
        // path.
        if (dstPathMode == TOKEN_ANY) {
            pathMatches = true;
        } else if (dstPathMode == srcPathMode) {
            pathMatches = (dstPathName == null && srcPathName == null)
                    || (srcPathName != null && srcPathName.equals(dstPathName));
        } else if (srcPathName != null) {
            // Only an exact argument path can fall under a suffix or prefix pattern. The exact
            // path still has both edge slashes, so one is dropped first: suffix "doc/" against
            // "/api/doc/" tests "api/doc/" and passes; prefix "/api" tests "/api/doc" and passes.
            if (dstPathMode == TOKEN_SUFFIX && srcPathMode == TOKEN_EQUALS) {
                pathMatches = srcPathName.substring(1).endsWith(dstPathName);
            } else if (dstPathMode == TOKEN_PREFIX && srcPathMode == TOKEN_EQUALS) {
                pathMatches = srcPathName.substring(0, srcPathName.length() - 1).startsWith(dstPathName);
            } else if (dstPathMode == TOKEN_CONTAINS) {
                // Strip the slashes that the source still has
                switch (srcPathMode) {
                    // A contains pattern tests an argument of another mode after removing the edge
                    // slashes that mode still holds: exact "/a/b/" becomes "a/b", suffix "b/"
                    // becomes "b", prefix "/a" becomes "a".
                    case TOKEN_EQUALS:
                        srcPathName = srcPathName.substring(1, srcPathName.length() - 1);
                        break;
                    case TOKEN_SUFFIX:
                        srcPathName = srcPathName.substring(0, srcPathName.length() - 1);
                        break;
                    case TOKEN_PREFIX:
                        srcPathName = srcPathName.substring(1);
                }
                pathMatches = srcPathName.contains(dstPathName);
            } else {
                pathMatches = false;
            }
        } else {
            // An argument without a path name, such as the root, is included only by an any-path
            // pattern or by a pattern of the same mode that also has no name.
            pathMatches = false;
        }
        if (!pathMatches) {
            return false;
        }

        // Member parts go through matchesPart like the name parts; the field is checked first and
        // the descriptor decides the result.
        if (!matchesPart(fieldMode, fieldName,
                arg.fieldMode, arg.fieldName)) {
            return false;
        }
        return matchesPart(descriptorMode, descriptorName,
                arg.descriptorMode, arg.descriptorName);
    }

    /**
     * True if the part pattern covers the arg part, taking the arg's own
     * wildcard mode into account.
     */
    protected static boolean matchesPart(int mode, String pattern, int argMode, String arg) {
        // A TOKEN_ANY pattern covers everything, even an argument part that is null.
        if (mode == TOKEN_ANY) {
            return true;
        }
        if (arg == null) {
            return false;
        }

        // Each mode accepts only argument modes at least as narrow as itself: suffix "bar"
        // includes an exact or suffix "foobar", since anything ending in foobar ends in bar, but
        // not a prefix; contains accepts exact, suffix, prefix and contains arguments that hold
        // its text. TOKEN_MISSING has no case and falls through to false.
        switch (mode) {
            case TOKEN_EQUALS:
                if (argMode == TOKEN_EQUALS && arg.equals(pattern)) {
                    return true;
                }
                return false;
            case TOKEN_SUFFIX:
                if ((argMode != TOKEN_EQUALS && argMode != TOKEN_SUFFIX)
                        || !arg.endsWith(pattern)) {
                    return false;
                }
                return true;
            case TOKEN_PREFIX:
                if ((argMode != TOKEN_EQUALS && argMode != TOKEN_PREFIX)
                        || !arg.startsWith(pattern)) {
                    return false;
                }
                return true;
            case TOKEN_CONTAINS:
                if ((argMode != TOKEN_EQUALS && argMode != TOKEN_SUFFIX
                        && argMode != TOKEN_PREFIX && argMode != TOKEN_CONTAINS)
                        || !arg.contains(pattern)) {
                    return false;
                }
                return true;
        }

        return false;
    }

    /**
     * Matches the name parts of this pattern against the given url.
     *
     * @param arg
     */
    public final boolean matches(Url arg) {
        // Digit-only patterns test only their outer part, against the URL's domain.
        if (packageMode == TOKEN_MISSING) {
            return matchesString(outerMode, outerName, arg.domain);
        }
        // Named patterns compare simple to getTopLevel and outer to domain, then package to
        // getSubdomain segment by segment through matchesDotted.
        if (!matchesString(simpleMode, simpleName, arg.getTopLevel())) {
            return false;
        }
        if (!matchesString(outerMode, outerName, arg.domain)) {
            return false;
        }
        return matchesDotted(packageMode, packageName, arg.getSubdomain());
    }

    public final boolean matchesPath(String path) {
        // Without a path name, any-path patterns accept every path while the root pattern accepts
        // only "/".
        if (pathName == null) {
            if (pathMode == TOKEN_ANY) {
                return true;
            }
            return "/".equals(path); // Missing means none
        }
        // The argument is lowercased to meet the lowercased stored name, and must be non-null once
        // a path name is set.
        return matchesString(pathMode, pathName, path.toLowerCase());
    }

    /**
     * Matches "name.descriptor" against the member pattern, ignoring case.
     */
    public final boolean matchesClass(String arg) {
        // A null argument passes only when both member parts are any.
        if (arg == null) {
            return fieldMode == TOKEN_ANY && descriptorMode == TOKEN_ANY;
        }
        arg = arg.toLowerCase();

        int index;
        // These locals shadow the fields; the stored field pattern is read as this.fieldName
        // below.
        String fieldName;
        String descriptor;

        // Split at the last dot as parseMember does: "run.int" gives field "run" and descriptor
        // "int"; ".int" has no field; "run." and "run" have no descriptor and so need
        // descriptorMode TOKEN_ANY.
        if ((index = arg.lastIndexOf('.')) == -1) {
            descriptor = null;
            fieldName = arg;
        } else {
            descriptor = index + 1 == arg.length()
                    ? null
                    : arg.substring(index + 1);
            fieldName = index == 0 ? null : arg.substring(0, index);
        }
        if (fieldName == null) {
            if (fieldMode != TOKEN_ANY) {
                return false;
            }
        } else if (!matchesString(fieldMode, this.fieldName, fieldName)) {
            return false;
        }
        if (descriptor == null) {
            return descriptorMode == TOKEN_ANY;
        }
        return matchesString(descriptorMode, descriptorName, descriptor);
    }

    /**
     * Matches only the field part of the member pattern.
     * 
     * @param arg
     * @return true if the field pattern matches arg.
     */
    public final boolean matchesMember(String arg) {
        // Only the field pattern is consulted, so "get" passes a pattern parsed from "get.int".
        if (arg == null) {
            return fieldMode == TOKEN_ANY;
        }
        return matchesString(fieldMode, fieldName, arg);
    }

    private static boolean matchesString(int mode, String pattern, String arg) {
        if (mode == TOKEN_ANY) {
            return true;
        }
        if (arg == null) {
            return false;
        }

        // TOKEN_MISSING, like any mode without a case, rejects every non-null argument.
        switch (mode) {
            case TOKEN_MISSING:
                return false;
            case TOKEN_EQUALS:
                return arg.equals(pattern);
            case TOKEN_SUFFIX:
                return arg.endsWith(pattern);
            case TOKEN_PREFIX:
                return arg.startsWith(pattern);
            case TOKEN_CONTAINS:
                return arg.contains(pattern);
        }
        return false;
    }

    /**
     * If the pattern has no dot, each dot-separated part of the argument is
     * tried on its own.
     *
     */
    private static boolean matchesDotted(int mode, String pattern, String arg) {
        if (mode == TOKEN_ANY) {
            return true;
        }
        if (arg == null) {
            return false;
        }

        // A pattern that itself contains a dot is compared with the whole argument.
        if (pattern.indexOf('.') != -1) {
            switch (mode) {
                case TOKEN_MISSING:
                    return false;
                case TOKEN_EQUALS:
                    return arg.equals(pattern);
                case TOKEN_SUFFIX:
                    return arg.endsWith(pattern);
                case TOKEN_PREFIX:
                    return arg.startsWith(pattern);
                case TOKEN_CONTAINS:
                    return arg.contains(pattern);
            }
            return false;
        }
        int pos = 0;
        int arg_len;
        // An argument without dots is a single segment and is compared whole.
        if ((arg_len = arg.indexOf('.')) == -1) {
            switch (mode) {
                case TOKEN_MISSING:
                    return false;
                case TOKEN_EQUALS:
                    return arg.equals(pattern);
                case TOKEN_SUFFIX:
                    return arg.endsWith(pattern);
                case TOKEN_PREFIX:
                    return arg.startsWith(pattern);
                case TOKEN_CONTAINS:
                    return arg.contains(pattern);
            }
            return false;
        }

        String part;
        // Each non-empty segment between dots is tried, and the first hit returns true; empty
        // segments from ".." or a leading dot are skipped. With pattern "mail" as TOKEN_EQUALS,
        // "a.mail.b" matches at its second segment.
        while (true) {
            part = arg.substring(pos, arg_len);
            pos = arg_len + 1;
            if (!part.isEmpty()) {
                switch (mode) {
                    case TOKEN_MISSING:
                        break;
                    case TOKEN_EQUALS:
                        if (part.equals(pattern)) {
                            return true;
                        }
                        break;
                    case TOKEN_SUFFIX:
                        if (part.endsWith(pattern)) {
                            return true;
                        }
                        break;
                    case TOKEN_PREFIX:
                        if (part.startsWith(pattern)) {
                            return true;
                        }
                        break;
                    case TOKEN_CONTAINS:
                        if (part.contains(pattern)) {
                            return true;
                        }
                        break;
                }
            }
            // When no further dot exists, pos points at the last segment, which the loop has not
            // tried yet.
            if ((arg_len = arg.indexOf('.', pos)) == -1) {
                break;
            }
        }

        // The last segment is tested after the loop: TOKEN_PREFIX "ma" against "x.y.main" fails on
        // "x" and "y" and matches "main" here. A trailing dot leaves no last segment, and the
        // result is false.
        if (pos < arg.length()) {
            switch (mode) {
                case TOKEN_MISSING:
                    return false;
                case TOKEN_EQUALS:
                    return (arg.substring(pos).equals(pattern));
                case TOKEN_SUFFIX:
                    return arg.substring(pos).endsWith(pattern);
                case TOKEN_PREFIX:
                    return arg.substring(pos).startsWith(pattern);
                case TOKEN_CONTAINS:
                    return arg.substring(pos).contains(pattern);
            }
        }

        return false;
    }

    /**
     * @return The dotted name pattern
     */
    public final String toPatternString() {
        StringBuilder builder = new StringBuilder(30);
        appendQualifiedName(builder);
        return builder.toString();
    }

    /**
     * Appends qualified name with dots to StringBuilder input.
     */
    public final void appendQualifiedName(StringBuilder builder) {
        // Package and simple parts are written only for named patterns, because digit-only ones
        // mark both TOKEN_MISSING; a null part prints as '*'. The parsed "org.abc*.Run" prints as
        // "org.abc*.run".
        if (simpleMode != TOKEN_MISSING) {

            if (packageName == null) {
                builder.append('*');
            } else {
                // Each bit is tested on its own, so TOKEN_SUFFIX puts '*' before the text,
                // TOKEN_PREFIX after it, and TOKEN_CONTAINS on both sides.
                if ((packageMode & TOKEN_SUFFIX) > 0) {
                    builder.append('*');
                }
                builder.append(packageName);
                if ((packageMode & TOKEN_PREFIX) > 0) {
                    builder.append('*');
                }
            }
            builder.append('.');
        }
        if (outerName == null) {
            builder.append('*');
        } else {
            if ((outerMode & TOKEN_SUFFIX) > 0) {
                builder.append('*');
            }
            builder.append(outerName);
            if ((outerMode & TOKEN_PREFIX) > 0) {
                builder.append('*');
            }
        }

        if (simpleMode != TOKEN_MISSING) {
            builder.append('.');
            if (simpleName == null) {
                builder.append('*');
            } else {
                if ((simpleMode & TOKEN_SUFFIX) > 0) {
                    builder.append('*');
                }
                builder.append(simpleName);
                if ((simpleMode & TOKEN_PREFIX) > 0) {
                    builder.append('*');
                }
            }
        }
    }

    public final String pathToString() {
        StringBuilder buffer = new StringBuilder(50);
        appendPath(buffer);
        return buffer.toString();
    }

    /**
     * Appends the path pattern; without a path name this is "/*&#47;" for
     * any path, else "/".
     */
    public final void appendPath(StringBuilder buffer) {
        if (pathName == null) {
            buffer.append(pathMode == TOKEN_ANY
                    ? "/*/" : "/");
            return;
        }
        if ((pathMode & TOKEN_SUFFIX) > 0) {
            buffer.append("/*");
        }
        buffer.append(pathName);
        if ((pathMode & TOKEN_PREFIX) > 0) {
            buffer.append("*/");
        }
    }

    /**
     * @return The member pattern
     */
    public final String memberToString() {
        StringBuilder buffer = new StringBuilder(30);
        appendMember(buffer);
        return buffer.toString();
    }

    /**
     * In this form a lone '*' means any field or descriptor name has 
     * wildcard status, matching anything.
     * @param buffer
     */
    public void appendMember(StringBuilder buffer) {
        if (fieldName == null) {
            buffer.append('*');
        } else {
            if ((fieldMode & TOKEN_SUFFIX) > 0) {
                buffer.append('*');
            }
            buffer.append(fieldName);
            if ((fieldMode & TOKEN_PREFIX) > 0) {
                buffer.append('*');
            }
        }
        // The dot is always written, so a pattern with neither member part prints "*.*", the form
        // parseMember reads as any member.
        buffer.append('.');
        if (descriptorName == null) {
            buffer.append('*');
        } else {
            if ((descriptorMode & TOKEN_SUFFIX) > 0) {
                buffer.append('*');
            }
            buffer.append(descriptorName);
            if ((descriptorMode & TOKEN_PREFIX) > 0) {
                buffer.append('*');
            }
        }
    }

    /**
     * Description of the whole pattern.
     */
    public String describe() {
        return fullString();
    }
    
    /**
     * Appends the whole pattern.
     * @param stringBuilder 
     */
    public void describeTo(StringBuilder stringBuilder) {
        // Unlike describe, this appends even when nothing is set, because it skips the isSpecified
        // check.
        appendFull(stringBuilder);
    }
    
    /**
     * Render entire pattern, or null if nothing is specified.
     */
    public final String fullString() {
        // An unset pattern gives null here instead of the "*.*.*" that appendFull would write for
        // it.
        if (!isSpecified()) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(200);
        appendFull(buffer);
        return buffer.toString();
    }

    private void appendFull(StringBuilder buffer) {
        appendQualifiedName(buffer);
        if (pathName != null || pathMode != TOKEN_ANY
                || fieldName != null || descriptorName != null) {
            appendPath(buffer);
            if (fieldName != null
                    || descriptorName != null) {
                appendMember(buffer);
            }
        }
    }

    abstract public boolean isComplete();

    /**
     * @return true if any part of the pattern is set.
     */
    protected final boolean isSpecified() {
        // pathMode counts as well, so a root-only path "/" makes the pattern specified even with
        // no names.
        if (packageName == null
                && outerName == null
                && simpleName == null
                && pathName == null && pathMode == TOKEN_ANY
                && fieldName == null
                && descriptorName == null) {
            return false;
        }
        return true;
    }

    /**
     * @return Returns true if the path pattern matches any path and no member
     * pattern is set
     */
    public final boolean isPathAny() {
        // The root path "/" does not count as any path here, because its mode is TOKEN_EQUALS.
        return (pathName == null && pathMode == TOKEN_ANY
                && fieldName == null
                && descriptorName == null);
    }

    /**
     * @return Returns true if the member/field pattern or descriptor pattern
     * is not specified.
     */
    public final boolean isMemberAny() {
        return (fieldName == null
                && descriptorName == null);
    }

    /**
     * Subclasses supply the object that copy returns when cloning throws.
     */
    abstract protected ClassNamePattern newInstance();

    public final ClassNamePattern copy() {
        try {
            // Object.clone copies each field, and the fields declared here are ints, booleans and
            // Strings, so the copy shares only immutable strings with this pattern; if cloning
            // throws, the exception is dropped and newInstance supplies the result.
            return (ClassNamePattern) super.clone();
        } catch (Exception e) {
        }
        return this.newInstance();
    }

    @Override
    public Object clone() {
        // Delegates to copy so that clone and copy return the same kind of object.
        return copy();
    }
}
