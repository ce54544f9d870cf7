/*
 * Holds the match patterns for a filter plus a list of typed rules, and sorts those rules into
 * white and black arrays used to test a ContentProcessor. addRule appends to entries only. The
 * working arrays change only when refreshRules or mergeRules runs, so checks made before then use
 * the old arrays. Both of those methods go through rulesOfType, which drops any rule already
 * included by another of the same type. describe writes the patterns and every rule, grouped by
 * type, as CRLF-separated text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Predicate;

final public class FilterList {
    public final ArrayList entries = new ArrayList();
    public final MediaRange[] rules;
    MediaRange[] whiteRules;
    MediaRange[] blackRules;

    public FilterList(String pattern) {
        int kind = "*.*.*/*/*.*".equals(pattern) ? 0 : 1;
        this.rules = new MediaRange[]{new MediaRange(kind, pattern)};
    }

    /**
     * With several patterns, each gets kind 1, even one equal to the catch-all string.
     */
    public FilterList(String[] patterns) {
        int count;
        if ((count = patterns.length) == 1) {
            int kind = "*.*.*/*/*.*".equals(patterns[0]) ? 0 : 1;
            this.rules = new MediaRange[]{new MediaRange(kind, patterns[0])};
        } else {
            this.rules = new MediaRange[count];
            for (int i = 0; i < count; ++i) {
                this.rules[i] = new MediaRange(1, patterns[i]);
            }
        }
    }

    /**
     * Returns null when there are no rules of either type. Otherwise the result holds the
     * surviving white rules first, then all black rules. When every white rule is covered by a
     * black one, whiteRules becomes null and the black array alone is returned.
     */
    final MediaRange[] mergeRules() {
        this.whiteRules = this.rulesOfType(1);
        this.blackRules = this.rulesOfType(2);
        if (this.whiteRules == null) {
            return this.blackRules;
        }
        if (this.blackRules == null) {
            return this.whiteRules;
        }
        ArrayList result = new ArrayList(this.whiteRules.length);
        for (MediaRange mediaRange : this.whiteRules) {
            result.add(mediaRange);
        }
        // white rules matched by a black rule are dropped
        int i = this.blackRules.length;
        while (i-- > 0) {
            final MediaRange blackEntry = this.blackRules[i];
            result.removeIf((Predicate<MediaRange>) other -> blackEntry.includes(other));
        }
        MediaRange[] merged;
        if (result.isEmpty()) {
            merged = this.blackRules;
            this.whiteRules = null;
        } else {
            this.whiteRules = new MediaRange[result.size()];
            result.toArray(this.whiteRules);
            merged = new MediaRange[this.whiteRules.length + this.blackRules.length];
            System.arraycopy(this.whiteRules, 0, merged, 0, this.whiteRules.length);
            System.arraycopy(this.blackRules, 0, merged, this.whiteRules.length, this.blackRules.length);
        }
        return merged;
    }

    /**
     * Returns null instead of an empty array when no entry has the given type.
     */
    private MediaRange[] rulesOfType(int type) {
        ArrayList collected = new ArrayList(this.entries.size());
        for (MediaRange entry : (ArrayList<MediaRange>) this.entries) {
            if (!entry.matchesOption(type)) continue;
            collected.add(entry);
        }
        // drop rules already covered by another rule, restarting after each removal
        boolean changed = false;
        // The scan restarts after each round of removals because collected cannot change while the
        // outer for-each is iterating it. Of two rules that include each other, the first one kept
        // is the one met first as outer.
        do {
            for (MediaRange outer : (ArrayList<MediaRange>) collected) {
                changed = false;
                Iterator it = collected.iterator();
                while (it.hasNext()) {
                    MediaRange inner = (MediaRange)it.next();
                    if (outer == inner || !outer.includes(inner)) continue;
                    it.remove();
                    changed = true;
                }
                if (changed) break;
            }
        } while (changed);
        if (collected.isEmpty()) {
            return null;
        }
        MediaRange[] result = new MediaRange[collected.size()];
        collected.toArray(result);
        return result;
    }

    final void refreshRules() {
        this.whiteRules = this.rulesOfType(1);
        this.blackRules = this.rulesOfType(2);
    }

    /**
     * Scans from the last rule to the first and stops at the first rule where all five tests pass.
     */
    final boolean isBlocked(ContentProcessor resource) {
        if (this.blackRules != null) {
            // A rule counts only if host, path, member, extension and params all match.
            int i = this.blackRules.length;
            while (i-- > 0) {
                MediaRange match = this.blackRules[i];
                if (!match.matches(resource.url) || !match.matchesPath(resource.path) || !match.matchesMember(resource.member) || !match.containsDigit(resource.extension) || !match.matchesParams(resource.params)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Same tests as isBlocked, but returns the matching rule. Because the scan runs backwards, the
     * most recently added black rule that matches wins.
     */
    final MediaRange findBlockingRule(ContentProcessor resource) {
        if (this.blackRules != null) {
            int i = this.blackRules.length;
            while (i-- > 0) {
                MediaRange match = this.blackRules[i];
                if (!match.matches(resource.url) || !match.matchesPath(resource.path) || !match.matchesMember(resource.member) || !match.containsDigit(resource.extension) || !match.matchesParams(resource.params)) continue;
                return match;
            }
        }
        return null;
    }

    /**
     * Differs from findBlockingRule only in testing formatHint with matchesSubtype, where the
     * other checks test the resource's extension.
     */
    final MediaRange findBlockingRuleFor(ContentProcessor resource, String formatHint) {
        if (this.blackRules != null) {
            int i = this.blackRules.length;
            while (i-- > 0) {
                MediaRange match = this.blackRules[i];
                if (!match.matches(resource.url) || !match.matchesPath(resource.path) || !match.matchesMember(resource.member) || !match.matchesSubtype(formatHint) || !match.matchesParams(resource.params)) continue;
                return match;
            }
        }
        return null;
    }

    /**
     * Uses the same five tests as isBlocked, applied to whiteRules; returns false when there are
     * none.
     */
    final boolean isAllowed(ContentProcessor resource) {
        if (this.whiteRules != null) {
            int i = this.whiteRules.length;
            while (i-- > 0) {
                MediaRange match = this.whiteRules[i];
                if (!match.matches(resource.url) || !match.matchesPath(resource.path) || !match.matchesMember(resource.member) || !match.containsDigit(resource.extension) || !match.matchesParams(resource.params)) continue;
                return true;
            }
        }
        return false;
    }

    // type: 0 disable, 1 white, 2 black
    public final void addRule(int type, String pattern) {
        this.entries.add(new MediaRange(type, pattern));
    }

    /**
     * One pattern is written inline, several as an indented bracketed list. Each rule section
     * prints a line of two spaces when it has no entries, so all three headings always appear.
     */
    public final void describe(StringBuilder output) {
        output.append("[filter\r\n match=");
        int count;
        if ((count = this.rules.length) == 1) {
            this.rules[0].describeTo(output);
        } else {
            output.append('[');
            for (int i = 0; i < count; ++i) {
                output.append("\r\n  ");
                this.rules[i].describeTo(output);
            }
            output.append("\r\n ]");
        }
        boolean any = false;
        output.append("\r\n black=[\r\n");
        for (MediaRange blackEntry : (ArrayList<MediaRange>) this.entries) {
            if (!blackEntry.matchesOption(2)) continue;
            any = true;
            output.append("  ");
            blackEntry.describeTo(output);
            output.append("\r\n");
        }
        if (!any) {
            output.append("  \r\n");
        }
        any = false;
        output.append(" ]\r\n white=[\r\n");
        for (MediaRange whiteEntry : (ArrayList<MediaRange>) this.entries) {
            if (!whiteEntry.matchesOption(1)) continue;
            any = true;
            output.append("  ");
            whiteEntry.describeTo(output);
            output.append("\r\n");
        }
        if (!any) {
            output.append("  \r\n");
        }
        any = false;
        output.append(" ]\r\n disable=[\r\n");
        for (MediaRange disableEntry : (ArrayList<MediaRange>) this.entries) {
            if (!disableEntry.matchesOption(0)) continue;
            any = true;
            output.append("  ");
            disableEntry.describeTo(output);
            output.append("\r\n");
        }
        if (!any) {
            output.append("  \r\n");
        }
        output.append(" ]\r\n]\r\n\r\n");
    }

    public final String toString() {
        return null;
    }
}
