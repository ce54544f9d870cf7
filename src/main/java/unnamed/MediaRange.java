package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A filter rule that additionally matches a list of types, a list of slash-separated
 * subtypes and a list of name and value parameters.
 */
public final class MediaRange extends FilterRule {
    /**
     * The list of types without a slash as globbed patterns.
     */
    GlobPattern[] types;

    /**
     * The list of slash-separated patterns.
     */
    PathGlobPattern[] subtypes;

    /**
     * The pattern found by the last type or subtype match.
     */
    PatternRule matched;

    /**
     * The list of parameter name and value filters.
     */
    PairPart[] params;

    /**
     * Set when the rule table already held a rule of the same option that includes this one.
     */
    boolean added;


    /**
     * A shared type pattern instance for any types.
     */
    private static final GlobPattern ANY_TYPE = new GlobPattern("*");

    /**
     * Creates a new rule.
     *
     * @param option the rule option
     * @param source the rule text with types after the first space and parameters after '?', or <code>null</code>
     */
    public MediaRange(int option, String source) {
        // The parent receives the text up to the first space, or the whole text when there is
        // none. The types after the space are parsed here.
        super(source == null ? null : source.indexOf(' ') == -1 ? source : source.substring(0, source.indexOf(' ')));
        this.option = option;
        String types;
        // The parent's wildcard descriptor becomes a type. Flag 2 adds a leading '*' and flag 4 a
        // trailing one, so the name "json" with flags 6 becomes "*json*"; a null name gives "*".
        if (hasWildcardSuffix) {
            if (descriptorName == null) {
                types = "*";
            } else {
                StringBuilder segment = new StringBuilder();
                if ((descriptorMode & 2) > 0) {
                    segment.append('*');
                }
                segment.append(descriptorName);
                if ((descriptorMode & 4) > 0) {
                    segment.append('*');
                }
                types = segment.toString();
            }
        } else {
            types = null;
        }
        String slot;
        String typeList;
        if (source == null) {
            slot = null;
            typeList = types;
        } else {
            int index;
            // Parameters are everything after the first '?'. They are cut off before the type list
            // is searched, so a space inside them cannot start a type.
            if ((index = source.indexOf('?')) == -1) {
                slot = null;
            } else {
                slot = source.substring(index + 1).trim();
                source = source.substring(0, index);
            }
            int limit;
            if ((limit = source.indexOf(' ')) == -1) {
                typeList = types;
            } else {
                // The list keeps its leading space, which separates it from a prepended descriptor
                // type; parseTypes trims it.
                typeList = source.substring(limit);
                if (types != null) {
                    typeList = types + typeList;
                }
            }
        }
        // The descriptor text has been moved into the type list
        descriptorMode = 1;
        descriptorName = null;
        parseTypes(typeList);
        parseParams(slot);
    }

    /**
     * Sets the list of types and subtypes from the raw string. Elements containing a slash
     * become subtypes, "*&#47;*" and the others become types.
     *
     * @param source a single line string with space-separated elements
     */
    public final void parseTypes(String source) {
        String filter;
        // A null or blank list means any type and no subtypes.
        if (source == null || (filter = source.trim()).isEmpty()) {
            types = new GlobPattern[]{ANY_TYPE};
            subtypes = null;
            return;
        }
        List<GlobPattern> connector = new ArrayList<>();
        List<PathGlobPattern> entry = new ArrayList<>();
        int length = filter.length();
        StringBuilder spec = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char elem;
            // Any character up to ' ' (space, tab, control) ends an element, and runs of them
            // produce no empty elements.
            if ((elem = filter.charAt(i)) <= ' ') {
                if (spec.length() > 0) {
                    String value = spec.toString();
                    if (value.indexOf('/') == -1) {
                        connector.add(new GlobPattern(value));
                    } else {
                        if ("*/*".equals(value)) {
                            connector.add(new GlobPattern("*"));
                        } else {
                            entry.add(new PathGlobPattern(value));
                        }
                    }
                    spec.setLength(0);
                }
                continue;
            }
            spec.append(elem);
        }
        // Flushes the last element, which has no separator after it.
        if (spec.length() > 0) {
            String value = spec.toString();
            if (value.indexOf('/') == -1) {
                connector.add(new GlobPattern(value));
            } else {
                if ("*/*".equals(value)) {
                    connector.add(new GlobPattern("*"));
                } else {
                    entry.add(new PathGlobPattern(value));
                }
            }
        }
        if (connector.isEmpty() && entry.isEmpty()) {
            types = new GlobPattern[]{ANY_TYPE};
            subtypes = null;
            return;
        }
        // Store in reverse order and mark patterns covered by another one as redundant
        int override;
        // Elements are stored reversed, so "a b c" becomes [c, b, a]. The matchers scan from the
        // end, which tries them in written order.
        if ((override = connector.size()) == 0) {
            types = null;
        } else {
            types = new GlobPattern[override];
            int pos = override;
            for (GlobPattern replace : connector) {
                types[--pos] = replace;
            }
            // Each pair is compared once: the earlier-written pattern is tried against the later
            // one first. For two equal patterns the later one is flagged, so the first written
            // stays active.
            while (override-- > 0) {
                GlobPattern freeSlot = types[override];
                int match = override;
                while (match-- > 0) {
                    GlobPattern fixed = types[match];
                    if (matchesPart(freeSlot.flags, freeSlot.pattern, fixed.flags, fixed.pattern)) {
                        fixed.redundant = true;
                    } else if (matchesPart(fixed.flags, fixed.pattern, freeSlot.flags, freeSlot.pattern)) {
                        freeSlot.redundant = true;
                    }
                }
            }
        }
        if ((override = entry.size()) == 0) {
            subtypes = null;
            return;
        }
        subtypes = new PathGlobPattern[override];
        int pos = override;
        for (PathGlobPattern override2 : entry) {
            subtypes[--pos] = override2;
        }
        while (override-- > 0) {
            PathGlobPattern freeSlot = subtypes[override];
            int match = override;
            while (match-- > 0) {
                PathGlobPattern fixed = subtypes[match];
                // A subtype pair counts only when both the package part and the class part pass.
                if (matchesPart(freeSlot.packageFlags, freeSlot.packageName, fixed.packageFlags, fixed.packageName)
                        && matchesPart(freeSlot.classFlags, freeSlot.className, fixed.classFlags, fixed.className)) {
                    fixed.redundant = true;
                } else if (matchesPart(fixed.packageFlags, fixed.packageName, freeSlot.packageFlags, freeSlot.packageName)
                        && matchesPart(fixed.classFlags, fixed.className, freeSlot.classFlags, freeSlot.className)) {
                    freeSlot.redundant = true;
                }
            }
        }
    }

    /**
     * Sets the list of parameters from the raw string of '&amp;'-separated pairs.
     *
     * @param source a single line or <code>null</code>
     */
    public final void parseParams(String source) {
        String filter;
        if (source == null || (filter = source.trim()).isEmpty()) {
            params = null;
            return;
        }
        List<PairPart> check = new ArrayList<>();
        // Pairs are split on '&', and blank tokens such as those in "a=1&&b=2" are dropped.
        StringTokenizer parts = new StringTokenizer(filter, "&");
        while (parts.hasMoreTokens()) {
            String value;
            if (!(value = parts.nextToken().trim()).isEmpty()) {
                check.add(new PairPart(value));
            }
        }
        // detect overlapping elements
        int override;
        // Input made only of separators, such as "&&", leaves no parameters.
        if ((override = check.size()) == 0) {
            params = null;
            return;
        }
        params = new PairPart[override];
        int pos = override;
        for (PairPart freeSlot : check) {
            params[--pos] = freeSlot;
        }
        while (override-- > 0) {
            PairPart freeSlot;
            // Unlike types and subtypes, a parameter already flagged is not used to flag others.
            if (!(freeSlot = params[override]).redundant) {
                int match = override;
                while (match-- > 0) {
                    PairPart fixed = params[match];
                    if (matchesPart(freeSlot.nameMode, freeSlot.name, fixed.nameMode, fixed.name)
                            && matchesPart(freeSlot.valueMode, freeSlot.value, fixed.valueMode, fixed.value)) {
                        fixed.redundant = true;
                    } else if (matchesPart(fixed.nameMode, fixed.name, freeSlot.nameMode, freeSlot.name)
                            && matchesPart(fixed.valueMode, fixed.value, freeSlot.valueMode, freeSlot.value)) {
                        freeSlot.redundant = true;
                    }
                }
            }
        }
    }

    @Override
    public final boolean isComplete() {
        if (super.isComplete() || isSpecified() || types != null || params != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether subtypes are present.
     *
     * @return <code>true</code> if the rule has at least one subtype
     */
    final boolean hasSubtypes() {
        if (subtypes != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks the value against the non-redundant types and stores the matching one in {@code matched}.
     *
     * @param mediaType the value to check, may be <code>null</code>
     * @return <code>true</code> if a type matches
     */
    final boolean containsDigit(String mediaType) {
        // matched is cleared first, so it is null after any failed check.
        matched = null;
        if (types == null) {
            return false;
        }
        if (mediaType != null) {
            mediaType = mediaType.toLowerCase();
        }
        int length = types.length;
        while (length-- > 0) {
            GlobPattern freeSlot;
            if (!(freeSlot = types[length]).redundant && freeSlot.matches(mediaType)) {
                matched = freeSlot;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the value against the non-redundant subtypes and stores the matching one in {@code matched}.
     *
     * @param className the value to check
     * @return <code>true</code> if a subtype matches
     */
    final boolean matchesSubtype(String className) {
        matched = null;
        if (subtypes == null) {
            return false;
        }
        // className must not be null, since it is lower-cased before matching.
        String value = className.toLowerCase();
        int length = subtypes.length;
        while (length-- > 0) {
            PathGlobPattern freeSlot;
            if (!(freeSlot = subtypes[length]).redundant && freeSlot.matches(value)) {
                matched = freeSlot;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether every non-redundant parameter filter matches one of the given parameters.
     *
     * @param paramList the '&amp;'-separated parameters without the initial question sign, or <code>null</code>
     * @return <code>true</code> if all filters match, or if both the list and the filters are absent
     */
    final boolean matchesParams(String paramList) {
        // An absent list matches only a rule without parameters, and a present list never matches
        // a rule without them.
        if (paramList == null) {
            if (params == null) {
                return true;
            }
            return false;
        }
        if (params == null) {
            return false;
        }
        List<ParamToken> match = new ArrayList<>();
        StringTokenizer parts = new StringTokenizer(paramList, "&");
        while (parts.hasMoreTokens()) {
            match.add(new ParamToken(parts.nextToken().toLowerCase()));
        }
        int length = params.length;
        // Every active filter needs at least one matching token, and one token may satisfy several
        // filters. With the rule "a=1", the list "b=2&a=1" matches.
        while (length-- > 0) {
            PairPart fixed;
            if (!(fixed = params[length]).redundant) {
                boolean nullify = false;
                for (ParamToken element : match) {
                    if (fixed.matches(element)) {
                        nullify = true;
                        break;
                    }
                }
                if (!nullify) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final boolean includes(ClassNamePattern correspond) {
        if (!super.includes(correspond)) {
            return false;
        }
        // The argument must be a MediaRange, or the cast throws ClassCastException.
        MediaRange stop = (MediaRange) correspond;
        // Either both rules have types or neither does.
        if (types != null || stop.types != null) {
            if (types == null) {
                return false;
            }
            if (stop.types == null) {
                return false;
            }
            GlobPattern[] sliceChanged = stop.types;
            MediaRange node = this;
            List<GlobPattern> check = new ArrayList<>();
            int length = sliceChanged.length;
            // Each active type of this rule removes at most one matching active type of the other.
            // Any left over makes the result false.
            while (length-- > 0) {
                GlobPattern freeSlot;
                if (!(freeSlot = sliceChanged[length]).redundant) {
                    check.add(freeSlot);
                }
            }
            length = node.types.length;
            while (length-- > 0) {
                GlobPattern value;
                if (!(value = node.types[length]).redundant) {
                    Iterator<GlobPattern> slice = check.iterator();
                    while (slice.hasNext()) {
                        GlobPattern fixed = slice.next();
                        if (matchesPart(value.flags, value.pattern, fixed.flags, fixed.pattern)) {
                            slice.remove();
                            break;
                        }
                    }
                }
            }
            if (!check.isEmpty()) {
                return false;
            }
        }
        // Subtypes follow the same rule: both present or both absent, and all of the other rule's
        // active subtypes must be removed.
        if (subtypes == null) {
            if (stop.subtypes != null) {
                return false;
            }
        } else {
            if (stop.subtypes == null) {
                return false;
            }
            PathGlobPattern[] slice = stop.subtypes;
            MediaRange node = this;
            List<PathGlobPattern> freeSpace = new ArrayList<>();
            int length = slice.length;
            while (length-- > 0) {
                PathGlobPattern value;
                if (!(value = slice[length]).redundant) {
                    freeSpace.add(value);
                }
            }
            length = node.subtypes.length;
            while (length-- > 0) {
                PathGlobPattern fixed;
                if (!(fixed = node.subtypes[length]).redundant) {
                    Iterator<PathGlobPattern> freeSlot = freeSpace.iterator();
                    while (freeSlot.hasNext()) {
                        PathGlobPattern value = freeSlot.next();
                        if (matchesPart(fixed.packageFlags, fixed.packageName, value.packageFlags, value.packageName)
                                && matchesPart(fixed.classFlags, fixed.className, value.classFlags, value.className)) {
                            freeSlot.remove();
                            break;
                        }
                    }
                }
            }
            if (!freeSpace.isEmpty()) {
                return false;
            }
        }
        int option = stop.option;
        PairPart[] fill = stop.params;
        int match = option;
        int pos;
        PairPart freeSlot;
        PairPart value;
        PairPart[] sliceChanged = fill;
        MediaRange check = this;
        boolean freeSpace = check.params == null;
        boolean nullify = sliceChanged == null;
        // With no parameters on either side the rules agree; with them on only one side they do
        // not.
        if (freeSpace && nullify) {
            return true;
        }
        if (freeSpace || nullify) {
            return false;
        }
        // Collect the parameters of this rule that match one of the other rule's
        Set<String> start = new HashSet<>();
        pos = check.params.length;
        while (pos-- > 0) {
            if (!(freeSlot = check.params[pos]).redundant) {
                int length = sliceChanged.length;
                while (length-- > 0) {
                    if (!(value = sliceChanged[length]).redundant && matchesPart(freeSlot.nameMode, freeSlot.name, value.nameMode, value.name)
                            && matchesPart(freeSlot.valueMode, freeSlot.value, value.valueMode, value.value)) {
                        start.add(freeSlot.toString());
                    }
                }
            }
        }
        // This fails when nothing overlaps.
        if (start.isEmpty()) {
            return false;
        }
        // Every parameter of this rule, flagged ones included, must have matched. Then option 2 on
        // this rule or equal options decide the result.
        if (start.size() == check.params.length) {
            if (check.option == 2) {
                return true;
            }
            if (check.option == match) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void appendMember(StringBuilder diff) {
        // A null field name is written as "*"; flags 2 and 4 add a leading and a trailing '*'.
        if (fieldName == null) {
            diff.append('*');
        } else {
            if ((fieldMode & 2) > 0) {
                diff.append('*');
            }
            diff.append(fieldName);
            if ((fieldMode & 4) > 0) {
                diff.append('*');
            }
        }
    }

    /**
     * Builds the text of the types and subtypes.
     *
     * @return the space-separated types and subtypes
     */
    final String toHeaderString() {
        StringBuilder fill = new StringBuilder();
        appendFull(fill);
        return fill.toString();
    }

    /**
     * Appends the types and subtypes separated by spaces.
     *
     * @param miss the destination buffer
     */
    final void appendFull(StringBuilder miss) {
        if (types != null) {
            int length = types.length;
            // Written from the end, so the output keeps the parsed order: "a b" is stored as [b,
            // a] and printed as "a b".
            while (length-- > 1) {
                types[length].appendTo(miss);
                miss.append(' ');
            }
            types[0].appendTo(miss);
        }
        if (subtypes != null) {
            if (types != null) {
                miss.append(' ');
            }
            int length = subtypes.length;
            while (length-- > 1) {
                subtypes[length].appendTo(miss);
                miss.append(' ');
            }
            subtypes[0].appendTo(miss);
        }
    }

    /**
     * Appends the parameters separated by '&amp;'.
     *
     * @param diff the destination buffer
     */
    final void appendParams(StringBuilder diff) {
        if (params != null) {
            int length = params.length;
            // '&' goes between parameters, not after the last one.
            while (length-- > 0) {
                params[length].appendTo(diff);
                if (length != 0) {
                    diff.append('&');
                }
            }
        }
    }

    /**
     * Builds the text form of the whole rule.
     *
     * @return a new string
     */
    @Override
    public final String describe() {
        // 200 is only the starting capacity; the buffer grows as needed.
        StringBuilder description = new StringBuilder(100 * 2);
        describeTo(description);
        return description.toString();
    }

    /**
     * Appends the text form of the whole rule.
     *
     * @param format the destination buffer
     */
    @Override
    public final void describeTo(StringBuilder format) {
        appendQualifiedName(format);
        appendPath(format);
        appendMember(format);
        if ((subtypes != null || types != null)) {
            // A single type is joined with '.', also before subtypes; more types or only subtypes
            // are joined with a space.
            if (types != null && types.length == 1) {
                format.append('.');
            } else {
                format.append(' ');
            }
            appendFull(format);
        }
        if (params != null) {
            // '?' follows directly unless subtypes or several types were written, and then " ?" is
            // used.
            if ((subtypes == null && (types == null || types.length <= 1))) {
                format.append('?');
            } else {
                format.append(" ?");
            }
            appendParams(format);
        }
    }
}
