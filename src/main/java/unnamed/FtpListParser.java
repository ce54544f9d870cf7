/*
 * Parses FTP directory listing text into NamedEntry items. Both public methods split the text into
 * lines and hand each one to parse, which reads it in the format that sys selects: a regex for
 * UNIX or Windows lines, or the bare name for NLST. A line that fits nothing, and the entries "."
 * and "..", give null and are skipped. Dates are built on a GMT calendar and formatted with the
 * shared HttpHeaders.dateFormat while holding its lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses FTP directory listings into NamedEntry items: name, closed for a folder, rank the size and
 * label the date (as an HTTP date). sys: 1 NLST (names only), 2 UNIX "ls -l" lines, 3 Windows_NT.
 */
final class FtpListParser {

    /**
     * Each abbreviation is three letters long, so its index divided by 3 is the 0-based month; for
     * example, "Mar" sits at index 6 and gives 2.
     */
    private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";

    /**
     * The groups are 1 the type letter, 2 the size (the last number before the month), 3 the
     * month, 4 the day, 5 the time or the year, and 6 the name.
     */
    private static final Pattern UNIX_LINE = Pattern.compile(
        "^([-dlbcps])\\S*\\s+.*?(\\d+)\\s+(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+(\\d{1,2})\\s+(\\d{1,2}:\\d{2}|\\d{4})\\s+(.+)$",
        Pattern.CASE_INSENSITIVE);

    /**
     * The groups are 1 the month, 2 the day, 3 the year, 4 the hour, 5 the minute, 6 the optional
     * AM/PM, 7 "<DIR>" or the size, and 8 the name.
     */
    private static final Pattern WINDOWS_LINE = Pattern.compile(
        "^(\\d{1,2})-(\\d{1,2})-(\\d{2,4})\\s+(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?\\s+(<DIR>|\\d+)\\s+(.+)$");

    /**
     * Returns the first entry found in the listing text, or null.
     */
    static NamedEntry parseLine(int sys, String text) {
        // StringTokenizer drops empty tokens, so blank lines and CRLF pairs never reach parse.
        StringTokenizer lines = new StringTokenizer(text, "\r\n");
        while (lines.hasMoreTokens()) {
            NamedEntry entry = parse(sys, lines.nextToken());
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns every entry of the listing text except "." and "..".
     */
    static NamedEntry[] parseLines(int sys, String text) {
        ArrayList<NamedEntry> entries = new ArrayList<>();
        StringTokenizer lines = new StringTokenizer(text, "\r\n");
        while (lines.hasMoreTokens()) {
            NamedEntry entry = parse(sys, lines.nextToken());
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries.toArray(new NamedEntry[0]);
    }

    private static NamedEntry parse(int sys, String line) {
        NamedEntry entry = null;
        Matcher m;
        if (sys == 2 && (m = UNIX_LINE.matcher(line)).matches()) {
            String name = m.group(6);
            char type = Character.toLowerCase(m.group(1).charAt(0));
            int arrow;
            // For a symbolic link "a -> b", only the link's own name "a" is kept.
            if (type == 'l' && (arrow = name.indexOf(" -> ")) != -1) {
                name = name.substring(0, arrow);
            }
            entry = new NamedEntry(name);
            entry.closed = type == 'd';
            entry.rank = parseSize(m.group(2));
            // The month is re-cased before the lookup because the pattern matches any case, so
            // "JAN" becomes "Jan".
            int month = MONTHS.indexOf(Character.toUpperCase(m.group(3).charAt(0)) + m.group(3).substring(1).toLowerCase()) / 3;
            int day = Integer.parseInt(m.group(4));
            String timeOrYear = m.group(5);
            GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            int year = calendar.get(Calendar.YEAR);
            int hour = 0, minute = 0;
            int colon;
            if ((colon = timeOrYear.indexOf(':')) != -1) {
                hour = Integer.parseInt(timeOrYear.substring(0, colon));
                minute = Integer.parseInt(timeOrYear.substring(colon + 1));
                // a time instead of a year means the last 12 months
                if (month > calendar.get(Calendar.MONTH) + 1) {
                    year--;
                }
            } else {
                year = Integer.parseInt(timeOrYear);
            }
            entry.label = formatDate(calendar, year, month, day, hour, minute);
        } else if (sys == 3 && (m = WINDOWS_LINE.matcher(line)).matches()) {
            entry = new NamedEntry(m.group(8));
            entry.closed = "<DIR>".equals(m.group(7));
            if (!entry.closed) {
                entry.rank = parseSize(m.group(7));
            }
            int year = Integer.parseInt(m.group(3));
            // Two-digit years below 70 are placed in the 2000s and the rest in the 1900s, so "05"
            // gives 2005 and "98" gives 1998.
            if (year < 100) {
                year += year < 70 ? 2000 : 1900;
            }
            // On the 12-hour clock, "12" AM gives 0, "12" PM gives 12 and "01" PM gives 13.
            // Without AM or PM, the hour is kept as written.
            int hour = Integer.parseInt(m.group(4)) % 12;
            if (m.group(6) != null && Character.toUpperCase(m.group(6).charAt(0)) == 'P') {
                hour += 12;
            } else if (m.group(6) == null) {
                hour = Integer.parseInt(m.group(4));
            }
            // The listing's month is 1-based and Calendar's is 0-based, hence the minus one.
            entry.label = formatDate(new GregorianCalendar(TimeZone.getTimeZone("GMT")), year,
                Integer.parseInt(m.group(1)) - 1, Integer.parseInt(m.group(2)), hour, Integer.parseInt(m.group(5)));
        } else if (sys == 1) {
            String name = line.trim();
            int slash;
            // The search starts before the last character so a trailing slash is ignored:
            // "dir/sub/" becomes "sub/".
            if ((slash = name.lastIndexOf('/', name.length() - 2)) != -1) {
                name = name.substring(slash + 1);
            }
            if (name.endsWith("/")) {
                entry = new NamedEntry(name.substring(0, name.length() - 1));
                entry.closed = true;
            } else if (!name.isEmpty()) {
                entry = new NamedEntry(name);
            }
        }
        if (entry != null && (".".equals(entry.name) || "..".equals(entry.name))) {
            return null;
        }
        return entry;
    }

    private static int parseSize(String size) {
        try {
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String formatDate(GregorianCalendar calendar, int year, int month, int day, int hour, int minute) {
        // Clearing the calendar first resets the fields that set() does not touch, such as the
        // milliseconds.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        synchronized (HttpHeaders.dateFormat) {
            return HttpHeaders.dateFormat.format(calendar.getTime());
        }
    }
}
