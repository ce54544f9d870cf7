/*
 * Builds a full-text search index over a chosen mirror folder and shows its progress in a Swing
 * window. The constructor restores saved settings, builds the folder and level controls, and loads
 * the word lists. The start button runs startIndexing, which clears old index files and starts a
 * worker thread. That thread walks every host directory through indexDirectory and writes one
 * url.db record per indexed page, then writes the domain files and finally the word files from
 * wordTable. indexDirectory shares state with startIndexing: the open url.db stream, wordTable,
 * the page and byte counters, and nameComparator, which startIndexing must set before the walk
 * begins. All output goes through log, which styles text by level into the pane and copies it to
 * an optional log file.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class IndexerFrame extends JFrame implements Logger {

    private static final AppConfig config = AppConfig.INSTANCE;

    /**
     * Persisted settings: the selected folder (file), the level (maxRedirects), the saved window
     * bounds (error) and the cached flag that decides whether zero-weight tokens are kept.
     */
    final RequestState requestState = new RequestState();
    /**
     * A level of 0 selects collator and case-insensitive ordering for names and words. Any other
     * level selects the natural comparators.
     */
    final SortOptions sortOptions = new SortOptions();

    private final HtmlEntities htmlEntities = new HtmlEntities();

    private final static NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

    private final NaturalComparator pathComparator = new NaturalComparator();
    private final CaseInsensitiveNaturalComparator reversePathComparator = new CaseInsensitiveNaturalComparator();
    /**
     * The constructor sets SECONDARY strength, so letter case is ignored but accents still count.
     * The collator sorts file names and words when sortOptions.level is 0.
     */
    private final Collator collator = Collator.getInstance();

    /**
     * Lowercases characters only where they differ, and a shorter common prefix sorts first. For
     * example "abC" against "ABd" compares c with d and returns -1, and "ab" against "abc" returns
     * 2 - 3 = -1.
     */
    private final Comparator caseInsensitiveComparator = (Comparator<String>) (a, b) -> {
        int alen = a.length();
        int blen = b.length();
        int n = Math.min(alen, blen);
        for (int i = 0; i < n; i++) {
            char ac = a.charAt(i);
            char bc = b.charAt(i);
            if (ac != bc) {
                ac = Character.toLowerCase(ac);
                bc = Character.toLowerCase(bc);
                if (ac != bc) return ac - bc;
            }
        }
        return alen - blen;
    };

    /**
     * Assigned by startIndexing on each run, before the first indexDirectory call sorts a
     * directory with it.
     */
    private Comparator nameComparator;

    private final HyphenStrippingTransform transform;

    /**
     * Serves one stored file at a time as an HTTP response together with its stored request, if
     * there is one. It is closed after every file.
     */
    private final FileResponseSource responseSource = new FileResponseSource();

    /**
     * Maps each accepted word to an IntHolder of url.db offsets, one offset per page, because
     * words are deduplicated per page first. It is cleared at the start of a run and again after
     * the word files are written.
     */
    private final HashMap wordTable = new HashMap();

    /**
     * Stream for url.db. Its file position just before a page's URL is written serves as that
     * page's id in table.db.
     */
    private BinaryFileStream urlDb;

    private final WordTokenizer tokenizer = new WordTokenizer();

    private boolean stopRequested;

    private final File unusedFile;
    private final byte[] unusedBytes;

    /**
     * Opened from the "log" option. It stays null when the option is absent or the file cannot be
     * opened.
     */
    final BufferedWriter logWriter;

    // Gui.
    final JComboBox<File> folderCombo;
    final JComboBox<Integer> levelCombo;
    final JButton searchButton;
    final JButton helpButton;
    final JButton startButton;
    private final JProgressBar progressBar;

    private WordListLoader wordListLoader;

    private File indexDir;
    /**
     * Run totals, reset at the start of each run. pagesInDir counts the pages of the current
     * top-level subdirectory only.
     */
    private int totalPages;
    private int pagesInDir;
    private long totalBytesRead;
    private long skippedBytes;
    private int skippedFiles;

    private final static Color LOG_COLOR = MainWindow2.pagesColor;
    /**
     * The style is rebuilt only when the level changes. The value -1 forces the first call to set
     * it.
     */
    private int lastLogLevel = -1;
    /**
     * Tracks the document length, so inserts append at the end and clearLog knows how much to
     * remove.
     */
    private int logLength = 0;
    private final JTextPane logPane;
    private final SimpleAttributeSet logStyle;
    private final Document logDocument;

    /**
     * Every name here is deleted before a run. If one cannot be deleted and still exists as a
     * file, the run stops.
     */
    private final static String[] INDEX_FILES = {
            "meta.txt", "word.index", "word.db", "table.db",
            "domain.index", "domain.db", "url.db"
    };

    //------------------------------------------------------------------------

    public IndexerFrame(SimpleOptionMap options) {
        super(OperatingSystem.isMac ? "MM3-Indexer" : "Indexer");

        setIconImages(ImageResources.windowIcons);

        // Saved settings are loaded into requestState first, so the command-line options applied
        // next override them.
        new SearchConfig().loadFile(
                SearchConfig.searchDir, "search.meta", "MM3-WebAssistant Search ", 1, requestState);
        SearchConfig.applyConfig(options, requestState);
        new WordOptionsConfig();
        // Default level, used unless the options set another one.
        sortOptions.level = 1;
        WordOptionsConfig.apply(options, sortOptions);

        transform = new HyphenStrippingTransform();

        // The combo lists the values of config.dirsByName in the map's iteration order.
        File[] mirrorDirs = new File[config.dirsByName.size()];
        {
            int i = 0;
            for (File dir : (Collection<File>) config.dirsByName.values()) {
                mirrorDirs[i++] = dir;
            }
        }

        logPane = new JTextPane();
        logPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        logPane.setEditable(false);
        logPane.setText("");

        logDocument = logPane.getDocument();
        logStyle = new SimpleAttributeSet();

        JScrollPane scrollPane = new JScrollPane(logPane);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        collator.setStrength(Collator.SECONDARY);

        folderCombo = new JComboBox<>(mirrorDirs);
        folderCombo.setOpaque(false);

        {
            // Selects the saved folder if it is among the mirror directories. Otherwise
            // requestState.file falls back to the current site's first directory, which is
            // selected only if it is listed.
            boolean found = false;
            if (requestState.file != null) {
                for (int i = mirrorDirs.length; --i >= 0;) {
                    if (mirrorDirs[i].equals(requestState.file)) {
                        folderCombo.setSelectedIndex(i);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                requestState.file = config.currentSite.directories[0];
                for (int i = mirrorDirs.length; --i >= 0;) {
                    if (mirrorDirs[i].equals(requestState.file)) {
                        folderCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }

        // The editable level combo uses a DigitDocument editor. A saved level from 1 to 5 selects
        // its entry, and any other value is written into the editor.
        levelCombo = new JComboBox<>(new Integer[]{1, 2, 3, 4, 5});
        levelCombo.setEditable(true);
        levelCombo.setOpaque(false);
        DigitDocument digitDocument = null;
        Component comp = levelCombo.getEditor().getEditorComponent();
        if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).setDocument(digitDocument =  new DigitDocument());
        }
        if (requestState.maxRedirects > 0 && requestState.maxRedirects <= 5) {
            levelCombo.setSelectedIndex(requestState.maxRedirects - 1);
        } else if (digitDocument != null) {
            digitDocument.setValue(requestState.maxRedirects);
        }

        // Applies the current level as the threshold, then lists the loader's high-score words and
        // scrolls back to the top.
        searchButton = SwingHelper.createButton(354, (ActionEvent e) -> {
            clearLog();
            applySettings();
            log(0, Messages.getString(352));
            WordListLoader wordListLoader = this.wordListLoader;
            log(1, wordListLoader.formatWordSet(wordListLoader.highScoreWords));
            logPane.setCaretPosition(0);
        });

        // Same as the search button, but lists the low-score words.
        helpButton = SwingHelper.createButton(353, (ActionEvent e) -> {
            clearLog();
            applySettings();
            log(0, Messages.getString(351));
            WordListLoader wordListLoader = this.wordListLoader;
            log(1, wordListLoader.formatWordSet(wordListLoader.lowScoreWords));
            logPane.setCaretPosition(0);
        });

        // Only queues startIndexing on the event thread, which in turn starts the worker thread.
        startButton = SwingHelper.createButton(345, (ActionEvent e) ->
            SwingUtilities.invokeLater(this::startIndexing));

        IconButton infoButton = new IconButton(ImageResources.getIcon(56));
        infoButton.setOpaque(false);
        infoButton.setToolTipText(Messages.getString(981));
        infoButton.setRolloverEnabled(true);
        infoButton.addActionListener((ActionEvent e) ->
            SwingUtilities.invokeLater(() ->
                BrowserLauncher.open(config.logName, config.localDocumentationUrl(HelpTopics.searchHelp, HelpTopics.indexingHelp))));

        progressBar = new JProgressBar();
        progressBar.setString("");
        progressBar.setStringPainted(true);

        // Pressing Enter in the window starts indexing.
        getRootPane().setDefaultButton(startButton);
        addWindowListener(new WindowCloseHandler(this));

        // Columns 4 and 6 are grouped to equal width, so the two buttons in row 6 match. Rows 2,
        // 4, 6 and 8 share one height.
        FormLayout layout = new FormLayout(
                "3dlu, r:p, 3dlu, p:g, 3dlu, p:g, 3dlu",
                "3dlu, p, 3dlu, p, 3dlu, p, 8dlu, p, 8dlu");
        layout.setColumnGroups(new int[][]{{4, 6}});
        layout.setRowGroups(new int[][]{{2, 4, 6, 8}});
        JPanel panel = OperatingSystem.isMac ? new JPanel(layout) : new GradientPanel2(layout);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));

        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel(Messages.getString(357)), cc.xy(2, 2));
        panel.add(folderCombo, cc.xyw(4, 2, 3));
        panel.add(new JLabel(Messages.getString(356)), cc.xy(2, 4));
        panel.add(levelCombo, cc.xyw(4, 4, 3));
        panel.add(new JLabel(Messages.getString(355)), cc.xy(2, 6));
        panel.add(searchButton, cc.xy(4, 6));
        panel.add(helpButton, cc.xy(6, 6));
        panel.add(startButton, cc.xy(4, 8, "l,c"));
        panel.add(infoButton, cc.xy(6, 8, "r,c"));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(panel, BorderLayout.NORTH);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(progressBar, BorderLayout.SOUTH);

        // pack runs first so the preferred width is known. Saved bounds win when present.
        // Otherwise the width is raised to at least 500, the height set to 600 (a 420-pixel-wide
        // layout becomes 500×600), and a new WindowBounds is created so that saveSettings has
        // something to fill.
        pack();
        if (requestState.error != null) {
            setLocation(requestState.error.left, requestState.error.top);
            setSize(requestState.error.width, requestState.error.height);
        } else {
            int width = getSize().width;
            if (width < 500) {
                width = 500;
            }
            setSize(width, 600);
            setLocationRelativeTo(null);
            requestState.error = new WindowBounds();
        }

        setVisible(true);

        BufferedWriter fileWriter = null;
        String logFile = options.findString("log");
        if (logFile != null) {
            try {
                fileWriter = new BufferedWriter(new FileWriter(logFile));
            } catch (Exception e) {
                fileWriter = null;
            }
        }
        // The final field is assigned once, after the try, whether or not opening the file
        // succeeded.
        logWriter = fileWriter;
        if (logWriter != null) {
            log(2, "\n\nLogFile: " + logFile + '\n');
        }

        unusedFile = null;
        unusedBytes = null;

        // Word lists come from config/search under the data directory. The loader reports through
        // this frame as its Logger.
        wordListLoader = new WordListLoader(this, new File(config.dataDir, "config/search/"));
        log(1, Messages.getString(344));

        // The "start" option begins indexing right after the window is built.
        if (options.containsKey("start")) {
            startButton.doClick();
        }
    }

    //------------------------------------------------------------------------

    final void saveSettings() {
        // Copies the controls into requestState. This needs requestState.error to be non-null,
        // which the constructor guarantees.
        requestState.file = (File) folderCombo.getSelectedItem();
        requestState.maxRedirects = selectedLevel();
        requestState.error.setFromRectangle(getBounds());
    }

    //------------------------------------------------------------------------

    private String decodeUrl(final String url1) {

        // Percent escapes are decoded pass by pass. Each %XY with two hex digits becomes the
        // single char with that byte value. If a decoded char is itself '%', another pass runs, so
        // "%2541" becomes "%41" and then "A". HTML entities are decoded last.
        String url = url1;

        if (url.indexOf('%') != -1) {
            for (boolean repeat = true; repeat;) {
                repeat = false;
                final int n = url.length();
                StringBuilder buffer = new StringBuilder(n);
                int i = 0;
                int last = 0;
                while (true) {
                    i = url.indexOf('%', i);
                    // Requires two characters after the '%'. When none remain, the rest of the
                    // string is appended and the pass ends. If nothing was decoded, last stays 0
                    // and url keeps its old value.
                    if (i != -1 && i + 3 <= n) {
                        char ch = url.charAt(++i);
                        int byte_;
                        if (ch <= '9' && ch >= '0') {
                            byte_ = ch - '0';
                        } else if (ch >= 'a' && ch <= 'f') {
                            byte_ = ch - 'a' + 10;
                        } else if (ch >= 'A' && ch <= 'F') {
                            byte_ = ch - 'A' + 10;
                        } else {
                            // A non-hex digit leaves i past the '%', so the next search resumes
                            // from there and the '%' stays in the text.
                            continue;
                        }
                        byte_ <<= 4;
                        ch = url.charAt(++i);
                        if (ch <= '9' && ch >= '0') {
                            byte_ += ch - '0';
                        } else if (ch >= 'a' && ch <= 'f') {
                            byte_ += ch - 'a' + 10;
                        } else if (ch >= 'A' && ch <= 'F') {
                            byte_ += ch - 'A' + 10;
                        } else {
                            continue;
                        }
                        if (byte_ == '%') {
                            repeat = true;
                        }
                        // Line breaks are dropped, the text before them is kept.
                        buffer.append(url, last, i - 2);
                        if (byte_ != '\n' && byte_ != '\r') {
                            buffer.append((char) byte_);
                        }
                        last = ++i;
                    } else {
                        if (last != 0) {
                            url = buffer.append(url.substring(last)).toString();
                        }
                        break;
                    }
                }
            }
        }

        return htmlEntities.decodeEntities(url);
    }

    //------------------------------------------------------------------------

    private void indexDirectory(
            boolean isVendorServerDir,
            String host,
            String dirName,
            File dir
    ) {
        // list returns null when dir is not a readable directory, so the directory is skipped.
        String[] fileNames = dir.list();
        if (fileNames == null) {
            return;
        }

        // Files are handled in this sorted order, and all of a directory's files are written
        // before any of its subdirectories are entered.
        Arrays.sort(fileNames, nameComparator);

        File[] subdirs = new File[fileNames.length];

        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            File file = new File(dir, fileName);
            if (file.isDirectory()) {
                // Within a vendor server directory, the search, history and mirror subdirectories
                // are left out of the walk.
                if (isVendorServerDir && ("search".equals(fileName) || "history".equals(fileName) || "mirror".equals(fileName))) {
                    fileNames[i] = null;
                } else {
                    subdirs[i] = file;
                }
            } else {
                boolean nonEmpty = false;
                // .js and .css files are never read, so they count as skipped.
                if (!fileName.endsWith(".js") && !fileName.endsWith(".css")) {
                    try {
                        HttpResponse response = responseSource.serveFile(file, "close");
                        HttpRequest request;
                        String url;
                        String extension;
                        // A stored request supplies the URL and extension only when it has method
                        // 1. Without a stored request, they are derived from the path.
                        if ((request = responseSource.getRequest()) != null) {
                            if (request.hasMethod(1)) {
                                url = request.url.spec;
                                extension = request.url.extension;
                            } else {
                                url = null;
                                extension = null;
                            }
                        } else if ("index.MM3.html".equals(fileName)) {
                            url = decodeUrl(host + dirName);
                            extension = "html";
                        } else {
                            url = decodeUrl(host + dirName + fileName);
                            // The extension is taken between the last dot before any '?' and that
                            // '?'. "page.HTM?x=1" gives q = 8, d = 4 and the extension "htm".
                            final int q = fileName.indexOf('?');
                            if (q == -1) {
                                final int d = fileName.lastIndexOf('.');
                                if (d != -1) {
                                    extension = fileName.substring(d + 1).toLowerCase();
                                } else {
                                    extension = null;
                                }
                            } else {
                                final int d = fileName.lastIndexOf('.', q);
                                if (d != -1) {
                                    extension = fileName.substring(d + 1, q).toLowerCase();
                                } else {
                                    extension = null;
                                }
                            }
                        }

                        if (response.hasStatusCode(200)) {
                            String contentType = response.contentType;
                            // 0: html, 1: plain text, 2: pdf, -1: other
                            int type;
                            // A content type, when present, decides the type. text/plain counts as
                            // text only with a txt extension. Without a content type, the
                            // extension decides.
                            if (contentType != null) {
                                if ("text/html".equals(contentType)) {
                                    type = 0;
                                } else if ("text/plain".equals(contentType) && "txt".equals(extension)) {
                                    type = 1;
                                } else if ("application/pdf".equals(contentType)) {
                                    type = 2;
                                } else {
                                    type = -1;
                                }
                            } else if (extension != null) {
                                if (extension.contains("htm")) {
                                    type = 0;
                                } else if ("txt".equals(extension)) {
                                    type = 1;
                                } else if ("pdf".equals(extension)) {
                                    type = 2;
                                } else {
                                    type = -1;
                                }
                            } else {
                                type = -1;
                            }

                            // PDF is recognised as type 2 but is not read. Only HTML and plain
                            // text reach the tokenizer.
                            if (type == 0 || type == 1) {
                                EncodedText body = responseSource.readBody();

                                totalBytesRead += body.bytes.length;
                                String text;
                                switch (type) {
                                    case 0:
                                        // When the HTML cannot be parsed, text stays null and the
                                        // page is skipped.
                                        if (transform.parse(body)) {
                                            text = transform.getText();
                                        } else {
                                            text = null;
                                        }
                                        break;
                                    case 1:
                                        text = body.toString();
                                        break;
                                    default:
                                        text = null;
                                        break;
                                }
                                if (text != null) {
                                    // Captured before this page's URL is written, so every word of
                                    // the page points at the start of its url.db record.
                                    final int urlPos = (int) urlDb.file.getFilePointer();
                                    final String content = text;
                                    Set uniqueWords = new HashSet(Math.max(content.length() / 12, 16));
                                    tokenizer.setText(content);
                                    WeightedWord word1;
                                    while ((word1 = tokenizer.nextToken()) != null) {
                                        WordListLoader loader = wordListLoader;
                                        boolean cached = requestState.cached;
                                        // A positively weighted token whose weight plus bonus is
                                        // below loader.options.mode is kept only if it is in
                                        // lowScoreWords. Otherwise it is kept unless it is in
                                        // highScoreWords. Tokens with no positive weight are kept
                                        // only when requestState.cached is set.
                                        boolean accepted = word1.baseWeight > 0
                                                ? word1.baseWeight + word1.bonus < loader.options.mode
                                                        ? loader.lowScoreWords.contains(((NamedEntry2) word1).name)
                                                        : !loader.highScoreWords.contains(((NamedEntry2) word1).name)
                                                : cached;
                                        if (accepted) {
                                            uniqueWords.add(((NamedEntry2) word1).name);
                                        }
                                    }
                                    boolean hasWords = false;
                                    int n;
                                    // A page is dropped when its accepted words are only among
                                    // "document", "write" and "close". Its words are not
                                    // recorded, its URL is not written and it counts as
                                    // skipped.
                                    if ((n = uniqueWords.size()) <= 3) {
                                        if (uniqueWords.contains("document")) {
                                            n--;
                                        }
                                        if (uniqueWords.contains("write")) {
                                            n--;
                                        }
                                        if (uniqueWords.contains("close")) {
                                            n--;
                                        }
                                        if (n != 0) {
                                            hasWords = !uniqueWords.isEmpty();
                                        }
                                    } else {
                                        hasWords = !uniqueWords.isEmpty();
                                    }
                                    if (hasWords) {
                                        for (Object o : uniqueWords) {
                                            String name = (String) o;
                                            IntHolder item = (IntHolder) wordTable.get(name);
                                            if (item == null) {
                                                wordTable.put(name, item = new IntHolder());
                                            }
                                            // The array grows by one slot while count is below 10,
                                            // then to count * 3 / 2 + 1. At 10 entries it grows to
                                            // 16.
                                            if (item.values.length == item.count) {
                                                int[] a = new int[item.count < 10 ? item.count + 1 : item.count * 3 / 2 + 1];
                                                System.arraycopy(item.values, 0, a, 0, item.count);
                                                item.values = a;
                                            }
                                            item.values[item.count++] = urlPos;
                                        }
                                        // The URL is written only after all of the page's words
                                        // have recorded urlPos, and pagesInDir counts it toward
                                        // the current domain.
                                        urlDb.writeString(url);
                                        nonEmpty = true;
                                        pagesInDir++;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Any failure while reading a file is ignored, so the file counts as skipped.
                    // The response source is closed after every file, whether or not it succeeded.
                    responseSource.close();
                }
                // Nulling a file name leaves only kept subdirectories for the recursion loop
                // below.
                fileNames[i] = null;
                if (!nonEmpty) {
                    skippedFiles++;
                    skippedBytes += file.length();
                }
            }
        }

        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            if (fileName != null) {
                String nextDirName = dirName + fileName + '/';
                // The vendor flag survives one level only, into "/WebAssistant/" directly under
                // the host root. Below that, nothing is excluded.
                indexDirectory(isVendorServerDir && "/WebAssistant/".equals(nextDirName), host, nextDirName, subdirs[i]);
            }
        }
    }

    //------------------------------------------------------------------------

    private void updateStatusLater(boolean enabled) {
        // Button state changes are made on the event thread.
        SwingUtilities.invokeLater(new ButtonEnabler(this, enabled));
    }

    //------------------------------------------------------------------------

    private void clearLog() {
        // If removal fails, logLength keeps its old value.
        try {
            logDocument.remove(0, logLength);
            logLength = 0;
        } catch (Exception e) {
        }
    }

    private void setMonospaced(boolean monospaced) {
        // This changes the shared logStyle, so it affects every insert until the style is switched
        // back.
        StyleConstants.setFontFamily(logStyle, monospaced ? "Monospaced" : "Dialog");
    }

    @Override
    public final void logError(final String message, final Throwable ex) {
        // Shortens the class name. "class java.io.IOException" gives j after the last dot and i at
        // "Exception", producing "IO: " plus the message. Names without an Exception or Error
        // suffix give no error text.
        String error = null;
        final String name = ex.getClass().toString();
        int j;
        if ((j = name.lastIndexOf('.') + 1) > 0) {
            int i;
            if ((i = name.lastIndexOf("Exception")) == -1) {
                i = name.lastIndexOf("Error");
            }
            if (j < i) {
                error = new StringBuilder(100).append(name, j, i).append(": ").append(ex.getMessage()).toString();
            }
        }
        if (message == null) {
            // Errors are always written at level 3, which is red.
            log(3, error != null ? error : "null");
        } else {
            StringBuilder buffer = new StringBuilder(100).append(message);
            if (error != null) {
                buffer.append(": ").append(error);
            }
            log(3, buffer.toString());
        }
    }

    @Override
    public final void log(final int level, final String message) {

        if (lastLogLevel != level) {
            // Level 0 is large and in the log colour, 1 is black, 2 is blue and 3 is red. Any
            // other level keeps the previous style.
            switch (level) {
                case 0:
                    StyleConstants.setFontSize(logStyle, 15);
                    StyleConstants.setForeground(logStyle, LOG_COLOR);
                    break;
                case 1:
                    StyleConstants.setFontSize(logStyle, 12);
                    StyleConstants.setForeground(logStyle, Color.BLACK);
                    break;
                case 2:
                    StyleConstants.setFontSize(logStyle, 12);
                    StyleConstants.setForeground(logStyle, Color.BLUE);
                    break;
                case 3:
                    StyleConstants.setFontSize(logStyle, 12);
                    StyleConstants.setForeground(logStyle, Color.RED);
                    break;
            }
            lastLogLevel = level;
        }

        try {
            // Past 1,000,000 characters, the pane is emptied before the insert, so it never grows
            // without bound.
            if (logLength > 1000000) {
                clearLog();
            }
            logDocument.insertString(logLength, message, logStyle);
            logLength += message.length();
            logPane.setCaretPosition(logLength);
            // the log= file gets the same text
            if (logWriter != null) {
                logWriter.write(message);
            }
        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------

    private static String formatCount(int number) {
        // Right-aligns the number to 7 characters. With grouping, 1234 formats as "1,234" and gets
        // 2 spaces in front. Separators depend on the default locale.
        String string = NUMBER_FORMAT.format(number);
        int n = 7 - string.length();
        if (n > 0) {
            string = new StringBuilder(20).append("       ", 0, n).append(string).toString();
        }
        return string;
    }

    /**
     * Starts with a tab and a space, pads the number to 15 characters, then appends " Byte".
     */
    private static String formatBytes(long bytes) {
        String string = NUMBER_FORMAT.format(bytes);
        int n = 15 - string.length();
        StringBuilder builder = new StringBuilder(50).append("\t ");
        if (n > 0) {
            builder.append("               ", 0, n);
        }
        builder.append(string).append(" Byte");
        return builder.toString();
    }

    //------------------------------------------------------------------------

    private static BinaryFileStream createIndexFile(File dir, String name) throws FileNotFoundException {
        File file;
        (file = new File(dir, name)).delete();
        return new BinaryFileStream(file);
    }

    private static void closeQuietly(BinaryFileStream stream) {
        if (stream != null) {
            try {
                // Close errors are ignored. The finally block of the run calls this on streams
                // that may already be closed.
                stream.file.close();
            } catch (Exception e) {
            }
        }
    }

    //------------------------------------------------------------------------

    private void startIndexing() {

        // Buttons are disabled and the settings saved on the event thread before the worker
        // starts.
        updateStatusLater(false);
        saveSettings();

        Thread task = new Thread(() -> {
            BinaryFileStream domainIndex = null, domainDb = null, wordIndex = null, wordDb = null, tableDb = null;
            StopwatchThread stopwatch = null;
            try {
                wordTable.clear();
                String[] subdirs;

                applySettings();

                if (requestState.file != null && requestState.file.isDirectory()) {
                    // The index is written inside the selected mirror folder itself.
                    indexDir = new File(requestState.file, "mm3tools/www.de/WebAssistant/search/");
                    indexDir.mkdirs();
                    boolean success = true;
                    for (String name : INDEX_FILES) {
                        File file = new File(indexDir, name);
                        // A failed delete matters only if the file still exists afterwards.
                        if (!file.delete() && file.isFile()) {
                            success = false;
                        }
                    }
                    if (success) {
                        urlDb = createIndexFile(indexDir, "url.db");
                        domainIndex = createIndexFile(indexDir, "domain.index");
                        domainDb = createIndexFile(indexDir, "domain.db");
                        clearLog();
                        log(2, Messages.getString(342) + requestState.file + '\n');
                        stopRequested = false;
                        subdirs = requestState.file.list();
                        int n = subdirs.length;
                        Comparator comparator;
                        // These two settings decide how top-level subdirectory names, host
                        // directory names and per-directory file names are ordered.
                        if (sortOptions.level == 0) {
                            comparator = caseInsensitiveComparator;
                            nameComparator = collator;
                        } else {
                            comparator = reversePathComparator;
                            nameComparator = pathComparator;
                        }
                        Arrays.sort(subdirs, comparator);
                        totalBytesRead = skippedBytes = 0l;
                        totalPages = skippedFiles = 0;
                        LocatorParser locator = new LocatorParser();
                        progressBar.setMinimum(0);
                        progressBar.setMaximum(n);
                        progressBar.setString("");
                        stopwatch = new StopwatchThread(progressBar);
                        stopwatch.start();
                        // Subdirectories are taken from the end of the sorted array. The progress
                        // value counts processed entries as n - i.
                        for (int i = n; --i >= 0;) {
                            String subdir = subdirs[i];
                            File dir = new File(requestState.file, subdir);
                            if (dir.isDirectory()) {
                                subdir = subdir.toLowerCase();
                                log(1, new StringBuilder(50).append(i).append("   ").append(subdir).append('\n').toString());
                                boolean isVendorServerDir = "mm3tools".equals(subdir);
                                pagesInDir = 0;
                                // Records where this domain's URLs begin in url.db, because
                                // indexDirectory keeps each domain's pages contiguous.
                                long urlOffset = urlDb.file.getFilePointer();
                                String[] fileNames;
                                Arrays.sort(fileNames = dir.list(), comparator);
                                for (int j = fileNames.length; --j >= 0; ) {
                                    File file;
                                    if ((file = new File(dir, fileNames[j])).isDirectory()) {
                                        // Each host directory name is parsed together with its
                                        // domain name into the host prefix used to build URLs.
                                        String portHost = locator.parse(subdir, fileNames[j].toLowerCase());
                                        // The vendor exclusions apply only in the "mm3tools"
                                        // subdirectory, and only for the host that matches the
                                        // local domain.
                                        indexDirectory(isVendorServerDir && locator.parse(ContentProcessor.LOCAL_DOMAIN, "www." + ContentProcessor.LOCAL_TOP_LEVEL).equals(portHost), portHost, "/", file);
                                    }
                                }
                                // Domains without pages get no record. Each record holds the
                                // domain name, its page count and the url.db offset of its first
                                // URL, and domain.index points at the record.
                                if (pagesInDir > 0) {
                                    domainIndex.writeUnsignedInt(domainDb.file.getFilePointer());
                                    domainDb.writeString(subdir);
                                    domainDb.writeVarInt(pagesInDir);
                                    domainDb.writeUnsignedInt(urlOffset);
                                    totalPages += pagesInDir;
                                }
                                progressBar.setValue(n - i);
                            }
                        }
                        // url.db ends with the total page count.
                        urlDb.writeUnsignedInt(totalPages);
                        urlDb.file.close();
                        domainDb.file.close();
                        domainIndex.file.close();

                        final int opt1 = totalPages / 10;
                        wordIndex = createIndexFile(indexDir, "word.index");
                        wordDb = createIndexFile(indexDir, "word.db");
                        tableDb = createIndexFile(indexDir, "table.db");
                        Map.Entry[] dptr = new Map.Entry[wordTable.size()];
                        {
                            int i = 0;
                            for (Object o : wordTable.entrySet()) {
                                dptr[i++] = (Map.Entry) o;
                            }
                        }
                        // Entries are written from the end of the sorted array. With level 0 the
                        // comparator is reversed (b before a), so the words come out in ascending
                        // collator order.
                        Arrays.sort(dptr, (sortOptions.level == 0)
                                ? ((Comparator<Map.Entry>) (a, b) -> collator.compare(b.getKey(), a.getKey()))
                                : new ReverseKeyComparator(this));
                        for (int i = dptr.length; --i >= 0;) {
                            Map.Entry entry = dptr[i];
                            final String name = (String) entry.getKey();
                            // word.index holds fixed-width pointers into word.db. Each word.db
                            // record holds the word and a pointer to its offset list in table.db.
                            wordIndex.writeUnsignedInt(wordDb.file.getFilePointer());
                            wordDb.writeString(name);
                            wordDb.writeUnsignedInt(tableDb.file.getFilePointer());
                            final IntHolder item = (IntHolder) entry.getValue();
                            final int count = item.count;
                            final int[] values = item.values;
                            BinaryFileStream file = tableDb;
                            // The buffer allows up to four bytes per offset, and only the j bytes
                            // actually used are written.
                            if (count <= 0x20000000) {
                                file.writeVarInt(count);
                                final byte[] bytes = new byte[count << 2];
                                int j = 0;
                                for (int k = 0; k < count; k++) {
                                    int offset = values[k];
                                    if (offset >= 0) {
                                        // An offset below 2^23 takes three bytes: the low byte,
                                        // the next byte, then bits 16–22 with the top bit clear.
                                        // For example, 100000 (0x0186A0) becomes A0 86 01. Larger
                                        // offsets set that top bit and add the bits from 23 up as
                                        // a fourth byte, so 8388608 becomes 00 00 80 01.
                                        bytes[j] = (byte) offset;
                                        bytes[j + 1] = (byte) (offset >> 8);
                                        if (offset < 1 << 23) {
                                            bytes[j + 2] = (byte) ((offset >> 16) & 0x7F);
                                            j += 3;
                                        } else {
                                            bytes[j + 2] = (byte) (((offset >> 16) & 0x7F) | 0x80);
                                            bytes[j + 3] = (byte) (offset >> 23);
                                            j += 4;
                                        }
                                    } else {
                                        // A negative offset, as when the url.db position passed
                                        // the int range in the cast to int, aborts the run through
                                        // the Throwable handler.
                                        throw new Exception((String) null); // Overflow #1
                                    }
                                }
                                file.file.write(bytes, 0, j);
                            } else {
                                throw new Exception((String) null); // Overflow #2
                            }
                        }
                        wordIndex.file.close();
                        wordDb.file.close();
                        tableDb.file.close();
                        if (totalPages > 0) {
                            // The word options are saved beside the index only when at least one
                            // page was indexed.
                            new WordOptionsConfig().saveFile(indexDir, "meta.txt", "MM3-WebAssistant MetaDB ", 1, wordListLoader.options);
                        }

                        final int numWords = wordTable.size();
                        wordTable.clear();
                        setMonospaced(true);
                        log(1,
                                new StringBuilder(400)
                                        .append("\n\n").append(Messages.getString(341)).append(formatCount(totalPages)).append(formatBytes(totalBytesRead)).append('\n')
                                        .append(Messages.getString(340)).append(formatCount(skippedFiles)).append(formatBytes(skippedBytes)).append('\n')
                                        .append(Messages.getString(339)).append(formatCount(numWords)).append('\n')
                                        .toString()
                        );
                        setMonospaced(false);
                        // Stops the progress stopwatch before the bar text is cleared.
                        stopwatch.stopped = true;
                        long endTime = System.currentTimeMillis();
                        long startTime = stopwatch.startTime;
                        progressBar.setString("");
                    } else {
                        // The index folder could not be emptied. The error is reported and the
                        // buttons are re-enabled here, because the return skips the steps after
                        // the try.
                        clearLog();
                        log(3, Messages.getString(343) + '\n' + indexDir + '\n');
                        updateStatusLater(true);
                        return;
                    }
                } else {
                    log(3, Messages.getString(337) + requestState.file + '\n');
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory is reported with its own message. Other failures go to
                // ExceptionLogger and also to the pane in red.
                log(3, Messages.getString(338));
            } catch (Throwable ex) {
                ExceptionLogger.logException("Error", ex);
                logError("Error", ex);
            } finally {
                if (stopwatch != null) {
                    stopwatch.stopped = true;
                }
                // Streams already closed after a normal run are closed again here. Streams left
                // open by an error are closed as well.
                closeQuietly(urlDb);
                closeQuietly(domainDb);
                closeQuietly(domainIndex);
                closeQuietly(wordIndex);
                closeQuietly(wordDb);
                closeQuietly(tableDb);
            }
            progressBar.setValue(0);
            updateStatusLater(true);
        });
        task.start();
    }

    private void applySettings() {
        // The loader's threshold always follows the level currently shown in the combo.
        wordListLoader.setThreshold(selectedLevel());
    }

    private int selectedLevel() {
        Component comp = levelCombo.getEditor().getEditorComponent();
        if (comp instanceof JTextComponent) {
            // The editor's document is the DigitDocument installed by the constructor, and it is
            // read with the argument 2. Without a text editor, the selected item is used, and any
            // failure reading it, such as a null item, gives 2.
            return ((DigitDocument)((JTextComponent) comp).getDocument()).getValue(2);
        } else try {
            return (int) levelCombo.getSelectedItem();
        } catch (Exception e) {
            return 2;
        }
    }
}
