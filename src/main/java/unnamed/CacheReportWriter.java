/*
 * Builds an HTML report page, sent over an output stream, that copies cache files from an update
 * directory into an archive directory. The constructor reads a record file to find the profile,
 * the archive directory and the update directory, checks them, and sends an HTTP 200 header with a
 * status section. Only when every check passes does it fill roots, rules, urls and groups. Callers
 * then call writeIndex, which walks each host directory of the update directory and, through the
 * recursive writeDirectory, decides for each file whether ContentProcessor keeps it. Accepted
 * files go through copyFile, which reuses the one shared buffer, so an instance serves a single
 * report at a time.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 *
 * Erstellt einen Bericht, welche Cachedateien zum Archiv hinzugefügt
 * werden.
 *
 */
public final class CacheReportWriter {
/** zum Zurückgewinnen der Zeichen aus den HTML-Entities. */
    private final EntityDecoder decoder = new HtmlEntities();
/** Ausgabestrom für den Bericht. */
    private final OutputStream out;
/** 32000 Byte Puffer. */
    private final byte[] buffer = new byte[32000];
/** Stellt den Inhalt einer Cachedatei bereit. */
    private final FileResponseSource responseSource = new FileResponseSource();
/** Updateverzeichnis, in das die Cachedateien kopiert werden. */
    private File cacheDir;
/** Einstellungen des Projekts. */
    private WebAssistantSettings surfSet;
/** Eine Liste von Verzeichnissen. */
    private File[] roots;
    /**
     * Rule depth handed to ContentProcessor: 1 by default, 2 once the profile supplies rule sets.
     */
    private int depth;
    private FilterRule[][] rules;
    private PlainRule[] urls;
    private UrlRule2[] groups;

    static {
        new SimpleDateFormat("yy.MM.dd HH:mm:ss", Locale.ENGLISH);
    }


    /**
     *
     * Erzeugt ein neues Ausgabeobjekt.
     *
     * @param socketOut      Ausgabestrom für den Bericht
     * @param file Daten eines Cacheberichtes
     */
    public CacheReportWriter(final OutputStream socketOut, final File file) {
        StringBuilder builder;
        String lastProfile, lastCacheDir, lastUpdateDir, header;
        ArchiveReader reader;
        File archiveDir;

        // Starts at 1 so a profile without rule sets keeps the lower depth.
        depth = 1;

        out = socketOut;
        header = Messages.getString(142);

//
// Anfang HTML-Ausgabe
//////////////////////
        AppConfig context = AppConfig.INSTANCE;

        builder = new StringBuilder(500).append("<!doctype html>\n")
                .append("<html><head><meta charset='utf-8'>")
                .append("<meta name='viewport' content='width=device-width,initial-scale=1'>\n");
        {
            final StringBuilder h = new StringBuilder(100);
            h.append("<a href='");
            context.appendDocumentationUrl(h, ColumnNames.optionHelp, ColumnNames.urlHistoryHelp);
            h.append("'>").append(header).append("</a>");
            HtmlPages.appendHead(builder, header, '6', null, h.toString(), "/");
        }

        // readRecords returns null when the record file cannot be read; the page then holds only
        // message 83 and roots stays null.
        if ((reader = new ArchiveReader()).readRecords(file) == null) // Fehlermeldung
            builder.append(Messages.getString(83));
        else { // weitermachen
            lastProfile = reader.buffer.findString("surfSet");
            // The profile is looked up by name; an unknown or missing name leaves surfSet null,
            // which later fails the directory check.
            surfSet = context.sites.indexOfName(lastProfile) >= 0 ? context.sites.getSetAt(context.sites.indexOfName(lastProfile)) : null;
            new PathUtils();
            lastCacheDir = reader.buffer.findString("cacheArchiv");
            // Paths stored in the record are resolved against the data directory; a missing key
            // gives null rather than a File.
            archiveDir = lastCacheDir != null ? PathUtils.resolvePath(context.dataDir, lastCacheDir) : null;
            lastUpdateDir = reader.buffer.findString("updateArchiv");
            cacheDir = lastUpdateDir != null ? PathUtils.resolvePath(context.dataDir, lastUpdateDir) : null;

            // All conditions must hold: known profile, an existing archive directory that the
            // profile does not flag as new, and an existing update directory. Otherwise roots
            // stays null and writeIndex copies nothing.
            if (surfSet != null && archiveDir != null
                    && archiveDir.isDirectory() && surfSet.isNewDirectory(archiveDir) == false
                    && cacheDir != null && cacheDir.isDirectory()) {
                roots = new File[] {archiveDir};
                rules = surfSet.ruleSets;
                if (rules != null) {
                    depth = 2;
                }
                urls = surfSet.ruleArray;
                groups = surfSet.ruleListArray;
            } else {
                builder.append(Messages.getString(155)).append("<br>"); // Fehlermeldung
            }

// Ausgabe einiger Daten über den Inhalt der unserer Archivdatei
////////////////////////////////////////////////////////////////
            builder.append("<b>").append(Messages.getString(282)).append("</b> "); // Rubrik
            // Each report line reports the first failing case for its value, in the same order as
            // the check above, so the reader can see why copying was refused.
            if (lastProfile == null) { // kein Profil
                builder.append(Messages.getString(154));
            } else if (surfSet == null) { // unbekanntes Profil
                builder.append(lastProfile).append(' ').append(Messages.getString(153));
            } else { // alles klar
                builder.append(lastProfile);
            }
            builder.append("<br><b>").append(Messages.getString(264)).append("</b> "); // Rubrik
            if (lastCacheDir == null) { // kein Cacheverzeichnis
                builder.append(Messages.getString(154));
            } else if (archiveDir == null) { // Verzeichnis existiert nicht
                builder.append(lastCacheDir).append(' ').append(Messages.getString(153));
            } else if (archiveDir.isDirectory() == false) { // Verzeichnis existiert nicht mehr
                builder.append(archiveDir).append(' ').append(Messages.getString(152));
            } else if (surfSet != null && surfSet.isNewDirectory(archiveDir)) { // neu angelegt
                builder.append(archiveDir).append(' ').append(Messages.getString(151));
            } else {
                builder.append(archiveDir);
            }

            builder.append("<br><b>").append(Messages.getString(262)).append("</b> "); // Rubrik
            if (lastUpdateDir == null) { // kein Updateverzeichnis
                builder.append(Messages.getString(154));
            } else if (cacheDir == null) { // Verzeichnis existiert nicht
                builder.append(lastUpdateDir).append(' ').append(Messages.getString(153));
            } else if (cacheDir.isDirectory() == false) {
// Verzeichnis existiert nicht mehr
                builder.append(cacheDir).append(' ').append(Messages.getString(152));
            } else {
                builder.append(cacheDir);
            }
        }

        builder.append("<br><br>");

        // The HTTP header is sent only after the whole status section is built, so the page is
        // written in one piece; if writing fails the constructor returns quietly and later writes
        // are ignored by writeText.
        try { // HTML-Kopf senden
            final HttpResponse resp = new HttpResponse(200);

            resp.setContentType("text/html", "UTF-8");
            resp.addConnection("close");
            resp.add("Pragma", (Serializable) "no-cache");
            resp.add("Cache-Control", (Serializable) "no-cache");
            out.write(resp.toBytes());
            writeText(builder.toString());
        } catch (final Exception thr) {
            return;
        }
    }


    /**
     * Kopiert Cacheeinträge in das Updateverzeichnis.
     */
    public final void writeIndex() {
        StringBuilder builder;

        if (roots != null) {
            // Default rules are forced on for the walk and the previous value is restored
            // afterwards.
            final boolean fallback = surfSet.useDefaultRules;
            surfSet.useDefaultRules = true;
            final String[] dirs = cacheDir.list();
            // Names are sorted ignoring case and lowercased only for matching. The progress line
            // counts down as len - i.
            final int len = dirs.length;
            // The order is case-insensitive, so "Abc" and "abc" sort next to each other; the
            // progress number len - i counts down, for example 3, 2, 1 for three entries.
            Arrays.sort(dirs, String.CASE_INSENSITIVE_ORDER);
            final LocatorParser locator = new LocatorParser();

            // Each host directory has its own try block: an error is printed into the page and the
            // walk goes on with the next entry.
            for (int i = 0; i < len; i++) {
                try {
                    final String name = dirs[i].toLowerCase();
                    final File dir = new File(cacheDir, dirs[i]);
                    if (dir.isDirectory()) {
                        writeText(
                                new StringBuilder(50).append(len - i).append("   ").append(name).append("<br>").toString());
                        // The skip list for search, history and mirror applies only below the
                        // directory of the program's own site, and only for its www host.
                        final boolean doIt = ContentProcessor.LOCAL_DOMAIN.equals(name);
                        final String[] names = dir.list();
                        for (int k = names.length; k-- > 0;) {
                            final File other = new File(dir, names[k]);
                            if (other.isDirectory()) {
                                // The host directory name and the lower-cased subdirectory name
                                // are combined by LocatorParser into the address prefix used for
                                // files that carry no request.
                                final String str = locator.parse(name, names[k].toLowerCase());
                                // The skip flag is true only when the host directory is the local
                                // domain and the parsed prefix equals the fixed site address.
                                writeDirectory(doIt && "http://www.sitetools.example".equals(str), str, "/", other);
                            }
                        }
                    }
                } catch (final Throwable thr) {
                    writeText("Error" + thr);
                }
            }
            surfSet.useDefaultRules = fallback;
        }
        builder = new StringBuilder(500)
                .append("<br><br><form method='get' action='' accept-charset='UTF-8'>")
                .append("<input type='checkbox' name='report' value='del' checked='checked'> ")
                .append(Messages.getString(141))
                .append("<br>")
                .append("<input type='checkbox' name='archiv' value='del' checked='checked'> ")
                .append(Messages.getString(140))
                .append("<br>")
                .append("<input type='submit' value='")
                .append(Messages.getString(139))
                .append("'></form></div>");
        HtmlPages.appendFooter(builder, "/", "");
        writeText(builder.toString());
    }


    /**
     * Besucht ein Cacheverzeichnis.
     * @param mm3 die Unterverzeichnisse search, history und mirror überspringen
     * @param host potentiell geänderter Servername
     * @param path Pfadangabe des Verzeichnisses bei der Kopie
     * @param dir gefundenes Cacheverzeichnis
     */
    private void writeDirectory(final boolean mm3, final String host, final String path, final File dir) {
        // Names and directories share indices, so the second loop can rebuild each subdirectory
        // path from names[i]. Files are handled first and subdirectories only afterwards.
        final String[] names = dir.list();
        final File[] directories = new File[names.length];
        for (int i = directories.length; i-- > 0;) {
            final String name = names[i];
            final File file = new File(dir, name);

            if (file.isDirectory()) { // es ist noch ein Unterverzeichnis
                // When mm3 is set, the search, history and mirror subdirectories at this level are
                // left out of the recursion.
                if (mm3 == false || "search".equals(name) == false && "history".equals(name) == false && "mirror".equals(name) == false) {
                    directories[i] = file;
                }
            } else { // eine Datei wurde gefunden

                try { // Cachekopf der Dateien lesen
                    Url url;

// den Adressparser vorbereiten
                    responseSource.serveFile(file, "close");
                    responseSource.close();
// Adresse in der Cachedatei finden
                    final HttpRequest request;
                    if ((request = responseSource.getRequest()) != null) {
// Adresse in der Cachedatei sollte gesetzt sein
                        url = request.url;
                    } else {
                        // Without a stored request, the address is rebuilt as prefix + path + file
                        // name; "index.MM3.html" stands for the directory itself, so only prefix +
                        // path is used.
                        final StringBuilder temp = new StringBuilder(100).append(host).append(path);
                        if ("index.MM3.html".equals(name) == false) {
                            temp.append(name);
                        }
                        url = new Url(decodeUrl(temp.toString()));
                    }
                    // ContentProcessor gets the archive root and all rule data collected in the
                    // constructor and decides whether the address is blocked, archived and already
                    // cached.
                    final ContentProcessor processor = new ContentProcessor(url, roots, urls, groups, depth, rules);
                    processor.process();

                    if (processor.isBlocked() == false) { // nicht vom URL-Filter gesperrt
                        if (processor.isArchived()) {
                            processor.resolve();
                            processor.checkCache();
                            // An existing archive copy is replaced only when the update file is
                            // newer; since copyFile copies the modification time, an equal time
                            // means no new copy.
                            if (processor.cached) { // vorhandene ersetzen
                                final File old = processor.cacheFile;
                                final long fileage = file.lastModified();
                                final long oldage = old.lastModified();
                                if (fileage > oldage) {
                                    copyFile(file, old);
                                }
                            } else {
                                copyFile(file, processor.getOutputFile());
                            }
                        }
                    }
                } catch (final Exception thr) {
                }
            }
        }

        for (int i = directories.length; i-- > 0;) { // alle Unterverzeichnisse behandeln
            File file;

            if ((file = directories[i]) != null) {
                final String temp = new StringBuilder(100)
                        .append(path).append(names[i]).append('/').toString();
                // mm3 is passed down only into "/WebAssistant/", so the skip list applies at the
                // host root and directly inside that directory, nowhere deeper.
                writeDirectory(mm3 && "/WebAssistant/".equals(temp), host, temp, file);
            }
        }
    }


    /**
     * Gewinnt die ungetarnte Internet-Adresse.
     *
     * @param string code-gecodierte Dateibezeichnung
     * @return Zeichenkette mit benötigten Zeichen
     **/
    private String decodeUrl(final String string) {
        String str = string;
        char c;
        int i = str.indexOf('%');
        int h, k;
        boolean hasEsc;

        // Decoding repeats while a pass produced a '%' from an escape: "%2541" becomes "%41" in
        // the first pass and "A" in the second. For "a%41b" one pass gives "aAb".
        if (i != -1) {
            do {
                final int length = str.length();
                final StringBuilder temp = new StringBuilder(length);
                h = 0;
                i = 0;
                hasEsc = false;

                // A '%' needs two more characters; a shorter tail is left as it is.
                while ((i = str.indexOf('%', i)) != -1 && i + 3 <= length) {
                    c = str.charAt(++i);
                    if (c <= '9' && c >= '0') {
                        k = c - 48;
                    } else if (c >= 'a' && c <= 'f') {
                        k = c - 87;
                    } else if (c >= 'A' && c <= 'F') {
                        k = c - 55;
                    } else {
                        // When a character is not a hex digit, that escape is left in the text and
                        // the search resumes after it.
                        continue;
                    }
                    k <<= 4;
                    c = str.charAt(++i);
                    if (c <= '9' && c >= '0') {
                        k += c - 48;
                    } else if (c >= 'a' && c <= 'f') {
                        k += c - 87;
                    } else if (c >= 'A' && c <= 'F') {
                        k += c - 55;
                    } else {
                        continue;
                    }
                    if (k == 0x25) {
                        hasEsc = true;
                    }
                    // Zeilenumbrüche werden verworfen
                    // i is on the second hex digit, so i - 2 is the position of the '%'. Text
                    // up to there is copied unchanged.
                    temp.append(str, h, i - 2);
                    if (k != 0xA && k != 0xD) {
                        temp.append((char) k);
                    }
                    h = i + 1;
                }
                // h stays 0 when nothing was decoded, so the string is kept unchanged.
                if (h != 0) {
                    temp.append(str.substring(h));
                    str = temp.toString();
                }
            } while (hasEsc);
        }
        // After the percent escapes, HTML entities in the address are turned back into characters.
        str = decoder.decodeEntities(str);

        return str;
    }


    /**
     * Kopiert die betreffende Datei und übernimmt ihr Änderungsdatum.
     *
     * @param source zu kopierender Datei
     * @param destination Datei für die gespeicherten Daten
     * @throws IOException bei Schreibfehlern
     */
    private void copyFile(final File source, final File destination) throws IOException {
        final long date1 = source.lastModified();

        destination.lastModified();
        // The old archive file is removed before writing, so the copy never mixes with old
        // content.
        destination.delete();

        {
            int count;

            try (final FileInputStream infile = new FileInputStream(source);
                    final FileOutputStream out = new FileOutputStream(destination)) {

            // Copies in chunks of up to 32000 bytes until the source length is reached or the
            // stream ends.
            for (int size = (int) source.length(); size > 0;) {
                count = infile.read(buffer, 0, 32000);
                if (count == -1) {
                    size = 0;
                } else {
                    size -= count;
                    out.write(buffer, 0, count);
                }
            }
            infile.close();
            out.flush();
            out.close();
            }
        }

        destination.lastModified();
        // The archive copy gets the source's modification time, which keeps the newer-file
        // comparison in writeDirectory stable on later runs.
        destination.setLastModified(date1);
        destination.lastModified();
    }


    /** Sendet einen Text.
     * @param text Text, der gesendet werden soll */
    private void writeText(final String text) {
        try {
            // Text is sent as UTF-8 to match the content type, and flushed at once so the progress
            // lines arrive while the walk is running.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (final Exception thr) { // nur noch runterfahren
            return;
        }
    }
}
