/*
 * Runs application startup inside the constructor as a fixed sequence of stages, calling
 * splash.step() after each one. It loads the text table from a bundled resource and exits the JVM
 * if that fails. It then probes platform abilities, resolves the root, data and temp directories
 * from the options, and unpacks bundled config files. Next it loads the main options, the four
 * filter groups and the surf sets, selects one surf set, loads the cache archives and hands the
 * splash and options to ScreenFlow. Stages share state through fields of AppConfig.INSTANCE and
 * static filter instances, so dataDir must be set before any loader runs.
 */
package unnamed;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.UIManager;

import mm3.webassistant.gui.MacOS;
import mm3.webassistant.gui.TrayMenuMac;

public final class WebAssistantLauncher {

    /**
     * optionMap below is the same object as options, so the keys removed as they are handled
     * (path, workdir, resource) are also gone from the map later passed to ScreenFlow.
     */
    public WebAssistantLauncher(final SimpleOptionMap options) {
        // 1. init "AppConfig"
        final AppConfig settings;
        // 2. init Localization
        final SplashWindow splash = new SplashWindow();
        // The splash is shown before any loading so that every later step() call follows a
        // finished stage.
        splash.setVisible(true);
        settings = AppConfig.INSTANCE;
        splash.step();
        try {
            // If the resource is absent, is is null and the first read throws, which reaches the
            // catch that prints a message and exits.
            final InputStream is = getClass().getResourceAsStream("/txt");

            // header line up to '\n'
            final StringBuilder header = new StringBuilder(30);
            int c;
            // The header is read byte by byte from the raw stream so that the stream is left
            // exactly after the newline, where the gzip data begins.
            while ((c = is.read()) != '\n') {
                if (c == -1) throw new Exception((String) null);
                header.append((char) c);
            }
            // A header without the expected prefix is treated like a damaged resource and leads to
            // the exit path.
            if (!header.toString().startsWith("MM3-WebAssistant Text 5")) {
                throw new Exception((String) null);
            }
            // gzip-packed body: number of entries, then pairs of texts each terminated by 0xFF
            final BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(is), StandardCharsets.ISO_8859_1));
            // The first decompressed line holds the entry count; a non-numeric line throws
            // NumberFormatException and a negative one fails at the array allocation, both ending
            // in the exit path.
            int count = Integer.parseInt(reader.readLine());
            final String[][] table = new String[count][2];
            final StringBuilder text = new StringBuilder();
            // count is decremented before use, so rows are filled from last to first: with a count
            // of 3 the pairs land in rows 2, 1 and 0, reversing file order.
            while (count > 0) {
                count--;
                text.setLength(0);
                // ISO-8859-1 maps byte 0xFF to char 255, which ends each text; end of stream
                // before that marker means a truncated body and throws.
                while ((c = reader.read()) != 255) {
                    if (c == -1) throw new IOException();
                    text.append((char) c);
                }
                table[count][0] = text.toString();
                text.setLength(0);
                while ((c = reader.read()) != 255) {
                    if (c == -1) throw new IOException();
                    text.append((char) c);
                }
                table[count][1] = text.toString();
            }
            reader.close();
            is.close();
            // The table is published to Messages only after the whole body parsed, so a partial
            // table is never installed.
            Messages.table = table;
            Messages.locale = settings;
            splash.step();

            // 3. init Images
            new ImageResources();
            splash.step();

            // A failure to set icons, including a null owner, is ignored because the window works
            // without them.
            try {
                splash.getOwner().setIconImages(ImageResources.windowIcons);
            } catch (final Exception ex) {
                // ignore
            }

        } catch (final Exception e) {
            // Reading user.language can throw a SecurityException, in which case the English
            // message is used.
            boolean german;
            try {
                german = "de".equals(System.getProperty("user.language"));
            } catch (final Exception ex) {
                german = false;
            }
            if (german) {
                System.out.println("Die Texte fuer den MM3-WebAssistant sind nicht mehr benutzbar.\n" +
                    "Bitte laden Sie den MM3-WebAssistant erneut vom Internet (Download).\n\n" +
                    "https://download-de.example\n");
            } else {
                System.out.println("HTML-Pages of the MM3-WebAssistant aren't available.\n" +
                    "Please download the MM3-WebAssistant from the Internet.\n\n" +
                    "https://download.example\n");
            }
            // Any failure while loading texts or images ends the JVM with status 130 after
            // printing the message on standard output.
            System.exit(130); // application exit
        }

        // 4. optimize environment
        if (!settings.offline) {
            // enable dynamic layout
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
        }
        try {
            // On macOS each ability is enabled only if its probe succeeds; Throwable is caught so
            // that missing classes (NoClassDefFoundError) just leave the flag unchanged.
            if (OperatingSystem.isMac) {
                try {
                    // detect TrayMenu ability
                    TrayMenuMac.getInstance();
                    // support 'traymenu'
                    settings.trayMenu = !settings.offline;
                } catch (final Throwable t) {
                    // ignore
                }
                // Loading the class only tests that the javax.script API exists; no engine is
                // created here.
                try {
                    // detect Scripting ability
                    Class.forName("javax.script.ScriptEngine");
                    // support 'scripting'
                    settings.scripting = true;
                } catch (final Throwable t) {
                    // ignore
                }
                try {
                    if (!settings.offline) {
                        // "Quit" (Application -> MenuBar)
                        MacOS.mac();
                    }
                } catch (final Throwable t) {
                    // ignore
                }
            } else {
                // possible ability
                settings.trayMenu = true;
                // Outside macOS tray menu and scripting are assumed available without probing.
                settings.scripting = true;
                if (OperatingSystem.isWindows) {
                    settings.trayMenu = true;
                }
                // If setLookAndFeel throws, the outer catch swallows it and trayMenu stays true.
                if (!settings.offline) {
                    // install LookAndFeel
                    UIManager.setLookAndFeel(new PlasticLookAndFeel());
                } else {
                    // foreclosure 'traymenu'
                    settings.trayMenu = false;
                }
            }
        } catch (final Throwable t) {
            // ignore
        }

        // Every exception from here to the end is swallowed, so a failing stage silently skips all
        // later stages and ScreenFlow is never created.
        try {
            final OptionMap optionMap = options;
            // 5. init MainOptions
            final String startpath = options.findString("path");
            optionMap.remove("path");
            String path = startpath;
            // A path such as "My%20Dir" that does not exist is replaced by its decoded form "My
            // Dir" only if that form does exist; otherwise the original is kept.
            try {
                // use the URL-decoded path if the given one does not exist
                if (!new File(path).exists()) {
                    final String decoded = URLDecoder.decode(path, "UTF-8");
                    if (new File(decoded).exists()) {
                        path = decoded;
                    }
                }
            } catch (final Exception e) {
                // ignore
            }
            final int sLen = path.length();
            final char sLast = path.charAt(sLen-1);
            // A trailing separator is appended when missing, so "/opt/app" becomes "/opt/app/".
            if (sLast != '/' && sLast != '\\' && sLast != File.separatorChar) {
                path = new StringBuilder(sLen+1).append(path).append(File.separatorChar).toString();
            }
            settings.rootDir = new File(path);

            final String workdir = options.findString("workdir");
            // A blank or absent workdir makes dataDir the absolute root directory; the same
            // fallback applies when the workdir cannot be canonicalised.
            if (workdir != null && !workdir.trim().isEmpty()) {
                optionMap.remove("workdir");
                path = workdir.trim();
                try {
                    settings.dataDir = new File(path).getCanonicalFile().getAbsoluteFile();
                } catch (final IOException e) {
                    settings.dataDir = settings.rootDir.getAbsoluteFile();
                }
            } else {
                settings.dataDir = settings.rootDir.getAbsoluteFile();
            }

            // The temp directory always lives under dataDir, so it follows the chosen workdir.
            settings.tempDir = new File(settings.dataDir, "CacheArchive" + File.separatorChar);
            splash.step();

            // unpack "config" files
            File packed = new File(settings.rootDir, "lib/config.zip");
            // The bundled zip is unpacked into dataDir/config only when it exists; any failure
            // here is ignored and startup continues.
            if (packed.isFile()) {
                try {
                    try (final ZipFile packConfig = new ZipFile(packed)) {
                        // try to unpack config files
                        final File workDir = new File(settings.dataDir, "config/");
                        workDir.mkdirs();
                        // Entries are copied in chunks of this buffer size.
                        final byte[] buf = new byte[16368];
                        File file;
                        int i, p;
                        for (final Enumeration<? extends ZipEntry> e = packConfig.entries();
                                e.hasMoreElements();) {
                            final ZipEntry entry = e.nextElement();
                            String name = entry.toString();
                            if (entry.isDirectory()) {
                                new File(workDir, name).mkdirs();
                                continue;
                            }
                            // i is the index of the last slash or -1; for "filter/url/a.filter" i
                            // is 10, so "filter/url/" is created first and then a.filter is
                            // written.
                            if ((i = name.lastIndexOf('/')) != -1) {
                                new File(workDir, name.substring(0,i+1)).mkdirs();
                            }
                            // Names ending in a slash have nothing after index i and are skipped
                            // here.
                            if (name.length() > i+1) {
                                file = new File(workDir, name);
                                // Files already present are never overwritten, so user-edited
                                // config survives every restart.
                                if (!file.isFile()) {
                                    try (final InputStream is = packConfig.getInputStream(entry)) {
                                        try (final OutputStream os = Files.newOutputStream(file.toPath())) {
                                            try {
                                                while ((p = is.read(buf,0,16368)) != -1) {
                                                    os.write(buf,0,p);
                                                }
                                            } catch (final Exception failure) { throw failure; }
                                            os.flush();
                                        }
                                    } catch (Exception failure) { file.delete(); }
                                }
                            }
                        }
                    }
                } catch (final Exception ignore) {/* ignore */}
            }

            // check and prepare "config/surfSet"
            boolean caseSensitive;
            // Case sensitivity is tested by comparing canonical paths of config/surfSet and
            // config/surfset; differing paths count as case-sensitive.
            try {
                File surfSet = new File(settings.dataDir, "config/surfSet/");
                surfSet.mkdirs();
                // detect a case-sensitive file system
                File surfset = new File(settings.dataDir, "config/surfset/");
                if ((caseSensitive = !surfSet.getCanonicalPath().equals(surfset.getCanonicalPath()))
                        && !surfset.exists()) {
                    try {
                        // A lowercase directory created only for the probe is removed again; an
                        // exception while creating it sets the result to false.
                        if (surfset.mkdirs()) {
                            try {
                                surfset.delete();
                            } catch (final Exception ignore) {/* ignore */}
                        }
                    } catch (final Exception e) {
                        caseSensitive = false;
                    }
                }
            } catch (final Exception e) {
                caseSensitive = false;
            }
            // Any failure during the probe leaves case sensitivity false.
            settings.enabled = caseSensitive;

            splash.step();

            // 5. load main-settings
            final MainOptionsLoader mainLoader = new MainOptionsLoader();
            // The newer option file is tried first; -1 is treated as not loaded and triggers the
            // older .dat file, which is converted and then deleted so it is read only once.
            int vers = mainLoader.loadFile(MainOptionsLoader.configDir, "MM3-WebAssistant.option",
            "MM3-WebAssistant Option ", 6, settings);
            if (vers == -1) {
                vers = mainLoader.loadFile(MainOptionsLoader.configDir, "MM3-WebAssistant.dat",
                "MM3-WebAssistant Dat", 5, settings);
                if (vers != -1) {
                    // convert .DAT
                    mainLoader.loadOptions(settings);
                    new File(MainOptionsLoader.configDir, "MM3-WebAssistant.dat").delete();
                }
            }
            splash.step();

            // legacy conversion
            if (vers < 5 && mainLoader.networkSettings != null) {
                // save user-network-settings
                new SurfSetConfig().save(mainLoader.networkSettings);
            }
            splash.step();

            // read options-file
            final String settings1 = optionMap.findString("resource");
            if (settings1 != null) {
                optionMap.remove("resource");
                mainLoader.loadFromFile(settings1, settings);
            }
            splash.step();

            // write-back options
            if(!optionMap.isEmpty3()) mainLoader.applyConfigNode(optionMap, settings);
            splash.step();

            // 7. load filter
            // load filter in directory "config/filter"
            // -> url -> session -> mark -> archival

            // find file-extension "filter"
            final FilenameFilter filterFilter = (dir, name) -> name.endsWith(".filter");
            // a) "url"
            File filterDir = new File(settings.dataDir, "config/filter/url/");
            String[] files;
            if (filterDir.isDirectory() && (files = filterDir.list(filterFilter)) != null) {
                final UrlFilterList filters = new UrlFilterList("config/filter/url/", "URL");
                List rules;
                for (final String f : files) {
                    if (!(rules = filters.loadUrls(f)).isEmpty()) {
                        // put url-filtername and load
                        PlainFilter.instance.putList(f.substring(0, f.length()-7), rules);
                    }
                }
            }
            // When no URL filter list loaded, six default rules are registered under "default" and
            // also saved, so the next start finds them on disk.
            if (((RuleIndex) PlainFilter.instance).entries.isEmpty()) {
                // put standard-filter
                final List urlList = new ArrayList<>(6);
                urlList.add(new PlainRule("*.*.*/*/ads/*/"));
                urlList.add(new PlainRule("*.*.*/*/adsense/*/"));
                urlList.add(new PlainRule("*.*.*/*/adserver/*/"));
                urlList.add(new PlainRule("ads.*.*"));
                urlList.add(new PlainRule("adserver*.*.*"));
                urlList.add(new PlainRule("adsrv.*.*"));
                PlainFilter.instance.putList("default", urlList);
                // write standard-filter
                new UrlFilterList("config/filter/url/", "URL")
                    .saveFilter("default", urlList);
            }

            // b) "session"
            filterDir = new File(settings.dataDir, "config/filter/session/");
            // Each session file fills a fresh list; empty results are not registered.
            if (filterDir.isDirectory() && (files = filterDir.list(filterFilter)) != null) {
                final SessionFilterStore filters =  new SessionFilterStore();
                ArrayList rules;
                for (final String f : files) {
                    filters.loadFile(SessionFilterStore.sessionDir, f,
                            "MM3-WebAssistant Filter-Session ", 2,
                            (rules = new ArrayList<>()));
                    if (!rules.isEmpty()) {
                        // put session-filtername and load
                        EmptyRuleIndex.INSTANCE.putList(f.substring(0,f.length()-7), rules);
                    }
                }
            }
            // With no session lists loaded, built-in rules are registered as "default" and saved.
            if (((RuleIndex) EmptyRuleIndex.INSTANCE).entries.isEmpty()) {
                // put standard-filter
                final List sessionList = new ArrayList<>();
                sessionList.add(new UrlRule2(null, 2, "&*random*="));
                sessionList.add(new UrlRule2(null, 2, "&*session*="));
                sessionList.add(new UrlRule2(null, 2, "&phpsessid="));
                sessionList.add(new UrlRule2(null, 2, "&sid="));
                sessionList.add(new UrlRule2(null, 3, "&sessid="));
                sessionList.add(new UrlRule2(null, 6, ";ord="));
                sessionList.add(new UrlRule2(null, 6, ";*session*="));
                sessionList.add(new UrlRule2(null, 6, ";sid="));
                EmptyRuleIndex.INSTANCE.putList("default", sessionList);
                // write standard-filter
                new SessionFilterStore().saveSessionFilter("default", sessionList);
            }

            // c) "mark"
            filterDir = new File(settings.dataDir, "config/filter/mark/");
            if (filterDir.isDirectory() && (files = filterDir.list(filterFilter)) != null) {
                final UrlFilterList filters = new UrlFilterList("config/filter/mark/", "Mark");
                List rules;
                for (final String f : files) {
                    if (!(rules = filters.loadUrls(f)).isEmpty()) {
                        // put mark-filtername and load
                        TrackingFilter.instance.putList(f.substring(0, f.length()-7), rules);
                    }
                }
            }
            // The mark group gets an empty "default" list that is registered but not written to
            // disk.
            if (((RuleIndex) TrackingFilter.instance).entries.isEmpty()) {
                // put empty standard-filter
                final List markList = new ArrayList<>(3);
                TrackingFilter.instance.putList("default", markList);
            }

            // d) "archival"
            filterDir = new File(settings.dataDir, "config/filter/archival/");
            if (filterDir.isDirectory() && (files = filterDir.list(filterFilter)) != null) {
                final FilterArchivalStore filters = new FilterArchivalStore();
                ArrayList rules;
                for (final String f : files) {
                    // An archival file is first read with the version 2 header; if that returns -1
                    // it is retried with the older header, and a result of 1 rewrites the list
                    // through archive.
                    if ((filters.loadFile(FilterArchivalStore.archivalDir, f,
                                        "MM3-WebAssistant Filter-Archival ", 2,
                                        (rules = new ArrayList<>())) == -1)
                        && (filters.loadFile(FilterArchivalStore.archivalDir, f,
                                "MM3-WebAssistant Filter-ArchivalFilter ", 1, rules) == 1))
                        // put archival-filtername and save
                        filters.archive(f.substring(0, f.length()-7), rules);
                    // The rules list is checked after either attempt, so a list read by the older
                    // header is registered as well.
                    if (!rules.isEmpty()) {
                        // put archival-filtername and load
                        CombinedFilter.instance.putList(f.substring(0, f.length()-7), rules);
                    }
                }
            }
            // The archival group also gets an empty "default" list in memory only.
            if (((RuleIndex) CombinedFilter.instance).entries.isEmpty()) {
                // put empty standard-filter
                final List archivalList = new ArrayList<>(3);
                CombinedFilter.instance.putList("default", archivalList);
            }

            // get name of "configuration"
            final String[] nodes = new File(settings.dataDir, "config/surfSet/")
            .list((dir, name) -> name.endsWith(".surfSet"));
            final SurfSetConfig confLoader = new SurfSetConfig();
            // load all "surfSets"
            if (nodes == null || nodes.length == 0) {
                // With no surf set files, or an unreadable directory returning null, a single null
                // set with a null name is added.
                settings.sites.addSet(null, null);  // -> "surfSetInit"
            } else {
                for (final String node : nodes) {
                    final SetList setList = settings.sites;
                    // load surfSet and put to index
                    final WebAssistantSettings set = new WebAssistantSettings();
                    confLoader.loadFile(SurfSetConfig.configSetDir,
                            node, "MM3-WebAssistant SurfSet ", 2,
                            set);
                    setList.addSet(set, node.substring(0, node.length()-8));
                }
            }

            int don = -1;
            // A surfSet option selects a set by name; -1 means not found and falls back to the
            // last used set.
            if ((path = optionMap.findString("surfSet")) != null) {
                don = settings.sites.indexOfName(path);
            }
            if (don == -1) {
                try {
                    final SurfSetMetaConfig metaLoader = new SurfSetMetaConfig();
                    final StringBuilder node = new StringBuilder();
                    int metaVers;
                    // get name of last used "surfSet" and select node
                    if ((metaVers = metaLoader.loadFile(SurfSetMetaConfig.configDir,
                            "surfSet.meta", "MM3-WebAssistant SurfSetMeta ", 2, node)) == -1) {
                        node.setLength(0);
                        metaVers = metaLoader.loadFile(SurfSetMetaConfig.configDir,
                                "surfSet.dat", "MM3-WebAssistant SurfSetDat ", 1, node);
                    }
                    // A blank stored name becomes null before the lookup.
                    if ((path = node.toString().trim()).isEmpty()) {
                        path = null;
                    } else if (metaVers == 1) {
                        new File(SurfSetMetaConfig.configDir, "surfSet.dat").delete();
                        metaLoader.save(node);
                    }
                    // find name in index
                    don = settings.sites.indexOfName(path);
                } catch (final Exception ignore) { /* ignore */}
            }
            splash.step();
            // An unresolved index falls back to the first set.
            if (don == -1 || don > settings.sites.getSize()) {
                don = 0;
            }
            final WebAssistantSettings selected = settings.sites.getSetAt(don);
            (settings.sites).setSelectedItem(selected);

            // write-back settings
            if (!optionMap.isEmpty3()) confLoader.applySettings(optionMap, selected);

            // 8. select "config" for view
            settings.currentSite = selected;

            // load CacheArchiv
            final CacheArchiveConfig archiveLoader = new CacheArchiveConfig();
            final File archiveFile = new File(CacheArchiveConfig.app.dataDir, "config/surfSet/cacheArchive.txt");
            final File oldArchiveFile;
            // When the archive list is only at its old location it is moved to config/surfSet
            // first; a failed rename is not checked, and loading then reads whatever is at the new
            // path.
            if (!archiveFile.isFile()
                    && (oldArchiveFile = new File(CacheArchiveConfig.app.dataDir, "config/cacheArchiv.txt")).isFile()) {
                // move file from its old location
                oldArchiveFile.renameTo(archiveFile);
            }
            archiveLoader.loadFile(CacheArchiveConfig.surfSetDir,
                "cacheArchive.txt", "MM3-WebAssistant CacheArchive ", 1, null);
            // With no archive directories configured, the temp directory is used as the only one
            // before the archives are mapped.
            if (settings.allDirs.length == 0) settings.allDirs = new File[] {settings.tempDir};
            settings.mapArchives();
            splash.step();

            // optimize JVM-dns-caching
            try {
                // Successful DNS lookups are cached forever (-1) and failed ones not at all (0);
                // both the security property and the older system property are set.
                java.security.Security.setProperty("networkaddress.cache.ttl", "-1");
                System.setProperty("sun.net.inetaddr.ttl", "-1");
                java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
                System.setProperty("sun.net.inetaddr.negative.ttl", "0");
            } catch (final Exception ignore) {/* ignore */}

            // On Unix the splash is hidden here; on other systems it is still visible when
            // ScreenFlow receives it.
            if (OperatingSystem.isUnix) {
                splash.hide();
            }

            // hand over to the main flow
            new ScreenFlow(splash, options);

        } catch (final Exception ignore) {/* ignore */}
    }
}
