/*
 * Runs one caching or mirroring session on its own thread and shows its progress in a log window.
 * The constructor builds the frame, loads stored authorizations and computes the freshness
 * thresholds. run() then turns each start address into a queued ResourceNode and hands control to
 * the subclass's processQueue and completeRun. Subclasses retrieve resources through fetchPage,
 * which serves a cached copy or calls sendRequest, and through processTasks and collectTasks,
 * whose loops repeat while the redirect and authorization handlers leave currentTask set. The
 * fields currentTask, currentUrl, httpRequest and httpResponse hold the state of the resource in
 * progress, which these methods read, replace and reset, and log keeps its own insertion offset so
 * that entries can be trimmed again later.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * run() performs the whole session on this thread. confirmDownload waits on this object and
 * countdown sleeps, so both block the session thread rather than the Swing event thread.
 */
public abstract class CacheSession extends Thread {
    
    /** Configurable defaults and settings of the application. */
    protected static final AppConfig defaults = AppConfig.INSTANCE;
    /** Frame that contains the dialog. */
    public final JFrame frame;
    /** Session task name. */
    final String taskName;
    /** Settings and options dialog. */
    public final ConfigPanel config;
    /** Settings of a specific site. */
    public final SettingsBase job;
    /** Whether the logging is verbose. */
    public final boolean verbose;
    /** Whether the logging is detailed (resource filter display). */
    private final boolean detailed;
    /** Various cache configuration settings. */
    public final WebAssistantSettings options;
    /** Associates server authentication values with server paths. */
    private final RuleRegistry authStore;
    /** Provides cookie transport and storage support. */
    private CookieStore cookieStore;
    /** User-agent header value to identify the application. */
    private final String userAgent;
    /** Routes requests through proxies based on rules. */
    private final ProxyScript proxy;
    
    /** Contains the log messages. */
    private final NoWrapTextPane logPane = new NoWrapTextPane();
    /** Contains the log pane. */
    private final JScrollPane scrollPane = new JScrollPane(logPane);
    /** Maintains the styling attributes of the log. */
    private final SimpleAttributeSet attributes = new SimpleAttributeSet();
    /** Contains the data of the log. */
    private Document document;
    /** Whether the closest known authorization is to be sent instead of the exact one. */
    public boolean needsAuth = false;
    
    /**
     * Foreground colour for log style 1, which logNumbered uses for entry numbers.
     */
    private static final Color infoColor = new Color(31, 181, 59);
    
    /**
     * Style last applied to attributes. The starting value -1 makes the first log call set both
     * size and colour.
     */
    private int currentStyle = -1;
    /**
     * Length of the text inserted through log. It is used as the insertion offset and is reset to
     * 0 when the log is cleared after passing 1,000,000 characters.
     */
    private int textLength = 0;
    /**
     * Document offset where the current numbered entry began, set by logNumbered. logAccepted and
     * logRejected remove the text from here to textLength.
     */
    private int markPosition = 0;
    
    /** Current form or link location. */
    public String referer;
    
    /** Time that the operation has started. */
    private final long startTime = System.currentTimeMillis();
    /** Oldest allowed date for a cached HTML document. */
    public long maxAge;
    /** Oldest allowed date for other cached documents. */
    public long otherAge;
    /** Oldest allowed date for cached documents without a content type. */
    public long pageAge;
    
    /**
     * Bottom-left button whose ApplyAction listener receives this session.
     */
    public final JButton mainButton = new JButton();
    /** Session state; 1 while fetching, 3 once cancelled. */
    public int state = 0;
    
    /**
     * Created in the constructor with the initial value of config.settings.autoSave. log reads
     * that setting, not the box, when it decides whether to scroll.
     */
    public JCheckBox autoScrollBox;
    /**
     * Re-enabled by confirmDownload when retryFlag is set, and disabled for good when run
     * finishes.
     */
    public final JButton skipButton = new JButton(Messages.getString(173));
    /**
     * When true, confirmDownload shows the dialog even for an empty work map and then clears the
     * flag.
     */
    boolean retryFlag = false;
    /**
     * Set true by confirmDownload just before the result dialog is shown. The session thread waits
     * on this object until the flag becomes false.
     */
    boolean dialogOpen = false;
    
    /** Result from last rule parsing. */
    public MediaRange matchedRule;
    /** Currently selected action to process filtered-out resources. */
    int defaultAction = 1;
    /** Current connection object. */
    public TransferClient connection;
    /** Receives the transmitted data. */
    public final FileResponseSource client = new FileResponseSource();
    
    /**
     * Request and response of the resource being fetched. fetchPage and sendRequest replace them,
     * the task loops set them to null when done, and sendErrorResponse writes them to the temp
     * file.
     */
    public HttpRequest httpRequest;
    public HttpResponse httpResponse;
    
    /** Current file URL. */
    public Url currentUrl;
    /** Current work object. */
    public ContentProcessor currentTask;
    
    /** Log file name prefix. */
    public String logFileName;
    /** Output file in the application data directory. */
    public File outputFile;
    /** Output stream to the output file. */
    public OutputStream outputStream;
    /** Temp file in the application data directory. */
    public File tempFile;
    /** Output stream to the temp file. */
    public OutputStream tempStream;
    
    /**
     * Decodes entities in the addresses found by parseCssUrls before they are turned into Url
     * objects.
     */
    private static HtmlEntities urlNormalizer = new HtmlEntities();
    
    /** List of successfully completed tasks. */
    public TreeMap completedTasks = new TreeMap(CacheSession.pathComparator);
    /** List of tasks to be performed. */
    public TreeMap pendingTasks = new TreeMap(CacheSession.pathComparator);
    /** Set of URLs accessed by the program. */
    public final HashSet visitedUrls = new HashSet();
    /** Map of URLs that could not be properly accessed. */
    public final TreeMap failedUrls = new TreeMap();
    /** Map of attempted and redirected-to URLs. */
    private final HashMap locations = new HashMap();
    /** Iteration counter. */
    public int pass = 1;
    /** Number of successful retrievals (recursive). */
    public int successCount = 0;
    /** Number of unsuccessful retrievals. */
    public int failureCount = 0;
    /** Number of pages processed (downloaded or left unchanged). */
    public int pageCount = 0;
    /** Number of requests written to the output file. */
    public int writeCount = 0;
    /** Number of outputs of server error responses. */
    public int errorCount = 0;
    
    /** Registers and organizes resources captured during a session. */
    public static final TaskRegistry taskRegistry = new TaskRegistry();
    
    /** Sort order for file names. */
    protected static final NaturalComparator pathComparator = new NaturalComparator();
    /** HTTP header lines excluded from writing in case of an exception. */
    private static final String[] excludedHeaders = {"Content-Length", "Referer", "application/x-www-form-urlencoded"};
    
    /**
     * Initializes the dialog.
     * @param config Settings and options dialog.
     * @param job Settings of a specific site.
     * @param taskName Session task name.
     */
    public CacheSession(ConfigPanel config, SettingsBase job, String taskName) {
        
        // Builds the frame and copies the settings first, because the layout block and the
        // authorization loop below read config, job and authStore.
        this.frame = new JFrame(Messages.getString(177));
        this.frame.setIconImages(ImageResources.windowIcons);
        this.taskName = taskName;
        this.config = config;
        this.job = job;
        // Both verbose and detailed come from numeric job fields compared with 1, and stay fixed
        // for the whole session.
        this.verbose = this.job.sortOrder == 1;
        this.detailed = this.job.proxyPort == 1;
        // Looks up the site's WebAssistantSettings by the job's label. The index returned by
        // indexOfName is passed straight to getSetAt.
        this.options = defaults.sites.getSetAt(defaults.sites.indexOfName(job.label));
        this.authStore = RuleRegistry.instance;
        this.cookieStore = CookieStore.instance;
        // Builds one of three user-agent forms. With useNames off the bare compatible string is
        // sent. With nameMode 1, options.defaultName is sent alone. Any other mode appends
        // defaultName after the compatible prefix and a space.
        this.userAgent = this.options.useNames
                ? (this.options.nameMode == 1 ? this.options.defaultName : new StringBuilder(120).append("Mozilla/5.0 (compatible) ").append(this.options.defaultName).toString())
                : "Mozilla/5.0 (compatible)";
        // Null unless options.useAltRules is set. When present, sendRequest asks this script for a
        // proxy per URL instead of using the fixed per-scheme proxy entries.
        this.proxy = this.options.useAltRules ? this.options.createScript(0) : null;
        
        // The block works on an alias of this. It wires listeners that each receive the session,
        // then lays out the window.
        CacheSession result = this;
        {
            // Closing the window does nothing by itself; MainWindowCloseHandler decides what a
            // close request does.
            result.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            result.frame.addWindowListener(new MainWindowCloseHandler(result));
            result.logPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            result.logPane.setText("");
            // The document is captured after setText("") so that log, logNumbered and countdown
            // all edit the same, initially empty, document.
            result.document = result.logPane.getDocument();
            result.scrollPane.setBorder(BorderFactory.createEmptyBorder());
            result.scrollPane.getViewport().setBackground(Color.WHITE);
            result.mainButton.addActionListener(new ApplyAction(result));
            // The checkbox starts from the saved autoSave setting, and its ToggleOptionListener
            // receives the session.
            result.autoScrollBox = new JCheckBox(Messages.getString(174), result.config.settings.autoSave);
            result.autoScrollBox.addActionListener(new ToggleOptionListener(result));
            result.skipButton.setToolTipText(Messages.getString(172));
            result.skipButton.addActionListener(new ComponentActionListener(result));
            
            final CellConstraints CC = new CellConstraints();
            
            FormLayout localFormLayout;
            // Seven columns. Columns 1, 5 and 7 are fixed 10dlu margins, columns 2, 4 and 6 hold
            // the controls at preferred size, and column 3 grows to fill the row, which pushes the
            // skip button and the checkbox to the right edge.
            localFormLayout = new FormLayout("10dlu, p, f:p:g, p, 10dlu, p, 10dlu", "p");
            /*
            1 10dlu,
            2 p,
            3 f:p:g,
            4 p,
            5 10dlu,
            6 p,
            7 10dlu */
            JPanel localJPanel = new JPanel(localFormLayout);
            
            localJPanel.add(result.mainButton, CC.xy(2, 1));
            localJPanel.add(result.skipButton, CC.xy(4, 1));
            localJPanel.add(result.autoScrollBox, CC.xy(6, 1));
            
            Container localContainer;
            // The log scroll pane fills the centre and the button row sits along the bottom.
            result.frame.getContentPane().setLayout(new BorderLayout());
            localContainer = result.frame.getContentPane();
            localContainer.add(result.scrollPane, BorderLayout.CENTER);
            localContainer.add(localJPanel, BorderLayout.SOUTH);
            // pack() lays out the components first; the stored editBounds then override the packed
            // location and size.
            result.frame.pack();
            result.frame.setLocation(result.config.settings.editBounds.left, result.config.settings.editBounds.top);
            result.frame.setSize(result.config.settings.editBounds.width, result.config.settings.editBounds.height);
        }
        
        // queue previous rules //
        AuthEntry row;
        // Replays the stored history rows into authStore before any request is sent. Rows for
        // which isDefault() is true are ignored.
        for (Iterator localIterator = job.history.iterator(); localIterator.hasNext(); ) {
            
            row = (AuthEntry)localIterator.next();
            if (!row.isDefault()) {
                
                switch (row.type) {
                    
                    // Type 0 rows become Basic authorization values. The user, then ':' and the
                    // password, are joined, turned into ISO-8859-1 bytes and Base64-encoded. For
                    // example, user u with password p gives the text u:p before encoding. A
                    // password without a user gives ':p'.
                    case 0:
                        StringBuilder credentials = new StringBuilder(20);
                        if (row.user != null)
                            credentials.append(row.user);
                        if (row.password != null)
                            credentials.append(':').append(row.password);
                        try {
                            // Any failure while building the Url or encoding is ignored, so a bad
                            // host only drops that row.
                            this.authStore.putValue(
                                    new Url(row.host),
                                    new StringBuilder("Basic ").append(new String(Base642.encode(credentials.toString().getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.US_ASCII)).toString());
                        }
                        catch (Exception localException1) {}
                        break;
                        
                    // Type 1 rows only flag the host. handleUnauthorized then gives up on a 401
                    // from that address without asking.
                    case 1:
                        this.authStore.addFlag(new Url(row.host));
                }
            }
        }
        
        // initialize timer //
        this.maxAge = this.startTime - this.options.sizeLimit;
        // Each threshold is startTime minus a configured duration in milliseconds. For example,
        // startTime 10,000,000 and options.sizeBase 3,600,000 give otherAge 6,400,000, so
        // fetchPage treats a cached non-HTML file modified at 7,000,000 as fresh. maxAge is
        // computed the same way from sizeLimit, and pageAge from sizeMin.
        this.otherAge = this.startTime - this.options.sizeBase;
        this.pageAge = this.startTime - this.options.sizeMin;
    }
    
    /** Fetches the configured start addresses. */
    @Override
    public void run() {
        
        // run session cycles //
        CacheSession session = this;
        // With job.useProxy set, each start address runs as a separate session. The visited,
        // completed and pending collections and the pass counter are reset, then processQueue runs
        // for that address alone.
        if (session.job.useProxy) {
            
            // State 3 is checked before each address, so a cancel in confirmDownload skips the
            // remaining addresses.
            for (String strNextUrl : session.job.urlPrefixes) {
                if (session.state == 3)
                    break;
                
                // A leading '+' is stripped before parsing. A ruleMode of 0 is passed as 1, as
                // everywhere a ContentProcessor is built in this class.
                ContentProcessor currentTask = new ContentProcessor(
                        ConfigPanel.parseRule((strNextUrl.startsWith("+")) ? strNextUrl.substring(1) : strNextUrl),
                        session.options.directories,
                        session.options.ruleArray, session.options.ruleListArray, (session.options.ruleMode == 0) ? 1 : session.options.ruleMode, session.options.ruleSets);
                
                // process() must run before isSkipped() is checked. Only tasks that are not
                // skipped are resolved and checked against the cache.
                currentTask.process();
                if (!currentTask.isSkipped()) {
                    currentTask.resolve();
                    currentTask.checkCache();
                    
                    // create task //
                    ResourceNode currentSelection = new ResourceNode(session.job.domainFilter.findRule(currentTask), currentTask, currentTask);
                    // A '+' address gives misses 12 and any other gives 4. Both have low bits 4
                    // (12 & 7 == 4), so selectAction returns 16 for either. However, the exact
                    // test misses == 4 in confirmDownload matches only the unprefixed form.
                    currentSelection.misses = strNextUrl.startsWith("+") ? 12 : 4;
                    
                    session.visitedUrls.clear();
                    session.completedTasks.clear();
                    session.pendingTasks.clear();
                    session.pendingTasks.put(currentTask.key, currentSelection);
                    
                    session.pass = 1;
                    // State 1 means fetching. countdown keeps waiting only while the state stays
                    // 1.
                    session.state = 1;
                    session.processQueue();
                }
            }
        }
        else {
            
            // Without useProxy, all start addresses are queued together and processQueue runs once
            // over them. The state is not checked between addresses in this branch.
            session.pendingTasks.clear();
            session.state = 1;
            String strNextUrl;
            
            for (String earchAddress : session.job.urlPrefixes) {
                strNextUrl = earchAddress;
                
                ContentProcessor currentTask = new ContentProcessor(
                        ConfigPanel.parseRule((strNextUrl.startsWith("+")) ? strNextUrl.substring(1) : strNextUrl),
                        session.options.directories,
                        session.options.ruleArray, session.options.ruleListArray, (session.options.ruleMode == 0) ? 1 : session.options.ruleMode, session.options.ruleSets);
                
                currentTask.process();
                if (!currentTask.isSkipped()) {
                    currentTask.resolve();
                    currentTask.checkCache();
                    
                    // create task //
                    ResourceNode currentSelection = new ResourceNode(session.job.domainFilter.findRule(currentTask), currentTask, currentTask);
                    currentSelection.misses = strNextUrl.startsWith("+") ? 12 : 4;
                    
                    // Addresses with the same key collapse into one entry; the later one replaces
                    // the earlier.
                    session.pendingTasks.put(currentTask.key, currentSelection);
                }
            }
            session.pass = 1;
            session.processQueue();
        }
        // completeRun runs after either branch, even when the session was cancelled. The skip
        // button and the checkbox are then disabled for good.
        session.completeRun();
        setButtonEnabled(session.skipButton, false);
        setButtonEnabled(session.autoScrollBox, false);
    }
    
    /**
     * Works through pendingTasks. run sets pass to 1 and state to 1 before calling it.
     */
    protected abstract void processQueue();
    /**
     * Called once after all start addresses have been handled.
     */
    protected abstract void completeRun();
    
    /// Processing ///
    
    /**
     * Fetches the queued and the deferred resources of the task registry.
     * @return {@code true} if a file is downloaded.
     */
    protected final boolean fetchAll() {
        
        // process queued media //
        TreeMap queuedStylesheets = new TreeMap(CacheSession.pathComparator);
        // Stylesheets from the shared registry that isProcessed does not yet know are collected in
        // path order for parsing.
        for (Iterator localIterator = CacheSession.taskRegistry.stylesheets.iterator(); localIterator.hasNext(); ) {
            ContentProcessor localWorkObject = (ContentProcessor)localIterator.next();
            String currentTaskKey = localWorkObject.key;
            if (!isProcessed(currentTaskKey))
                queuedStylesheets.put(currentTaskKey, localWorkObject);
        }
        // Records only whether any stylesheet was queued, to decide whether a closing line break
        // goes to the verbose log. The method's return value comes from processTasks alone.
        boolean didWriteEntry = !queuedStylesheets.isEmpty();
        // collectTasks fetches each stylesheet and returns the url() targets it finds. On an empty
        // input it hands back that same empty map, which then receives the includes.
        Map nestedStylesheets = collectTasks(queuedStylesheets);
        
        // process accepted stylesheets //
        for (Iterator localIterator = CacheSession.taskRegistry.includes.iterator(); localIterator.hasNext(); ) {
            
            // Registry includes not yet processed join the found targets. A key already present is
            // replaced by the include's work object.
            ContentProcessor localWorkObject = (ContentProcessor)localIterator.next();
            String currentTaskKey = localWorkObject.key;
            if (!isProcessed(currentTaskKey))
                nestedStylesheets.put(currentTaskKey, localWorkObject);
        }
        // Only this pass downloads and saves files, so its result is the method's result.
        boolean result = processTasks(nestedStylesheets);
        if ((verbose) && ((didWriteEntry) || (!nestedStylesheets.isEmpty())))
            log(2, "\r\n");
        
        return result;
    }
    
    /**
     * Downloads all specified resources using an open HTTP connection.
     * Does not parse the pages.
     * @param workList Work objects to process.
     * @return {@code true} if a file is downloaded.
     */
    private boolean processTasks(Map workList) {
        
        // Entries are fetched in map order. Each entry's inner loop repeats while a handler leaves
        // currentTask set.
        boolean didWriteEntry = false;
        int countWork = 0;
        ContentProcessor localWork;
        // An empty map returns false at once, without touching the shared fields.
        if ((countWork = workList.size()) == 0)
            return false;
        
        for (Iterator queueTaskIter = workList.values().iterator(); queueTaskIter.hasNext(); ) {
            
            try {
                // fetch the page //
                localWork = (ContentProcessor)queueTaskIter.next();
                // currentTask and currentUrl are shared with fetchPage, sendRequest and the
                // handlers, which read and replace them.
                currentTask = localWork;
                currentUrl = currentTask.url;
                do {
                    // Entry numbers count down. With three entries the lines are numbered 3, 2 and
                    // 1.
                    if (verbose)
                        logNumbered(countWork, "    ");
                    fetchPage(verbose, false);
                    // The key is marked visited after every attempt, so isProcessed reports it
                    // even if the fetch later fails.
                    visitedUrls.add(currentTask.key);
                    
                    switch (httpResponse.statusCode) {
                        
                        // A 200 response served from the cache is only counted. A fresh download
                        // is saved through the subclass and makes the result true. Clearing
                        // currentTask ends the retry loop.
                        case 200:
                            if (!currentTask.cached) {
                                savePage();
                                didWriteEntry = true;
                            }
                            pageCount++;
                            currentTask = null;
                            break;
                            
                        // handleRedirect either replaces currentTask with the redirect target or
                        // clears it, so the loop fetches the new location or stops.
                        case 302:
                            handleRedirect(verbose);
                            break;
                            
                        // The authorization handlers leave currentTask set to retry with new
                        // credentials, or clear it to give up.
                        case 401:
                            handleUnauthorized(verbose);
                            break;
                            
                        case 407:
                            handleProxyAuth(verbose);
                            break;
                            
                        // Any other status is written to the temp file as an error and ends this
                        // entry.
                        default:
                            sendErrorResponse(verbose, null);
                            currentTask = null;
                    }
                }
                while (currentTask != null);
            }
            catch (Exception localException) {
                // An exception from the fetch or a handler is recorded through sendErrorResponse,
                // and the loop moves on to the next entry.
                sendErrorResponse(verbose, localException);
            }
            countWork--;
        }
        // The shared per-resource fields are cleared so that later calls do not see this list's
        // last request or response.
        currentTask = null;
        currentUrl = null;
        httpRequest = null;
        httpResponse = null;
        
        return didWriteEntry;
    }
    
    /**
     * Returns the downloaded body of the current task. collectTasks calls it only when the task is
     * not cached.
     */
    protected abstract EncodedText fetchContent();
    /**
     * Called by processTasks for a 200 response that did not come from the cache.
     */
    protected abstract void savePage();
    
    /**
     * Downloads all specified resources using an open HTTP connection.
     * @param workList Work objects to process.
     * @return Extracted links.
     */
    private Map collectTasks(TreeMap workList) {
        
        // Uses the same fetch loop as processTasks, but a 200 body is scanned for url() references
        // instead of being saved.
        int countWork = 0;
        ContentProcessor localWork;
        // On an empty map the input map itself is returned, so the caller may add to it.
        if ((countWork = workList.size()) == 0)
            return workList;
        // Targets found in the stylesheets are collected here, keyed by task key in path order.
        TreeMap stylesheetUrls = new TreeMap(CacheSession.pathComparator);
        
        for (Iterator queueTaskIter = workList.values().iterator(); queueTaskIter.hasNext(); ) {
            
            try {
                // fetch the page //
                localWork = (ContentProcessor)queueTaskIter.next();
                currentTask = localWork;
                currentUrl = currentTask.url;
                do {
                    if (verbose)
                        logNumbered(countWork, "    ");
                    fetchPage(verbose, false);
                    visitedUrls.add(currentTask.key);
                    
                    switch (httpResponse.statusCode) {
                        
                        // Cached content is read back through client, which fetchPage loaded with
                        // serveFile. Otherwise the subclass supplies the downloaded body.
                        case 200:
                            EncodedText localTextContent;
                            
                            // use the cached content if available //
                            if (currentTask.cached)
                                localTextContent = client.readBody();
                            else
                                localTextContent = fetchContent();
                            // parseCssUrls resolves addresses against currentUrl, so it must run
                            // before currentTask and currentUrl change.
                            parseCssUrls(localTextContent.toString(), stylesheetUrls);
                            pageCount++;
                            currentTask = null;
                            break;
                            
                        case 302:
                            handleRedirect(verbose);
                            break;
                            
                        case 401:
                            handleUnauthorized(verbose);
                            break;
                            
                        case 407:
                            handleProxyAuth(verbose);
                            break;
                            
                        default:
                            sendErrorResponse(verbose, null);
                            currentTask = null;
                    }
                }
                while (currentTask != null);
            }
            catch (Exception localException) {
                // Failures are recorded and the loop continues with the next stylesheet.
                sendErrorResponse(verbose, localException);
            }
            countWork--;
        }
        // clean up //
        currentTask = null;
        currentUrl = null;
        httpRequest = null;
        httpResponse = null;
        
        return stylesheetUrls;
    }
    
    /**
     * Collects all URLs referenced within CSS.
     * @param rawPage Processed page contents.
     * @param foundUrls Receives the found work objects.
     * @throws MalformedURLException
     */
    protected final void parseCssUrls(String rawPage, TreeMap foundUrls) throws MalformedURLException {
        
        // resolution base
        URL resolutionBase = new URL(currentUrl.spec);
        
        int indexWork = 0;
        int maxCharCount = rawPage.length();
        while ((indexWork = rawPage.indexOf("url", indexWork)) != -1) {
            char currentChar = ' ';
            int charCountMarker = indexWork;
            // look for the previous delimiting character //
            while (charCountMarker > 0) {
                charCountMarker--;
                currentChar = rawPage.charAt(charCountMarker);
                // The backward scan stops at the first delimiter. If none is found before the
                // start of the text, currentChar holds the first character of the page.
                if ((currentChar == ':') || (currentChar == '@') || (currentChar == ';') || (currentChar == '{') || (currentChar == '}') || (currentChar == '(') || (currentChar == ')'))
                    break;
            }
            // Stepping past the three letters ensures the outer loop advances even when the match
            // is rejected.
            indexWork += 3;
            
            // Only matches whose nearest preceding delimiter is ':' are followed, as in a property
            // value. A match preceded by '@', '(' or ';' is skipped.
            if (currentChar == ':') {
                // search forward to the next non-whitespace character //
                char nextChar = ' ';
                charCountMarker = indexWork;
                while (charCountMarker < maxCharCount) {
                    nextChar = rawPage.charAt(charCountMarker++);
                    if (nextChar > ' ') {
                        break;
                    }
                }
                // The parenthesis must be the first non-blank character after "url"; otherwise the
                // word is ignored.
                if (nextChar == '(') {
                    // charCountMarker already points one past the '('.
                    indexWork = charCountMarker;
                    // skip whitespace after the parenthesis //
                    char firstChar = ' ';
                    // After this loop, indexWork is one past the first non-blank character.
                    while (indexWork < maxCharCount) {
                        firstChar = rawPage.charAt(indexWork++);
                        if (firstChar > ' ') {
                            break;
                        }
                    }
                    // url may be enclosed in " or ', otherwise it ends at the right parenthesis //
                    char encapsulatingChar = ')';
                    // For a quoted value indexWork moves one further, so in both cases indexWork -
                    // 1 is the first character of the address.
                    if (firstChar == '"' || firstChar == '\'') {
                        encapsulatingChar = firstChar;
                        indexWork++;
                    }
                    
                    // keep recording url until encapsulating char was found //
                    charCountMarker = indexWork;
                    // charCountMarker ends one past the closing quote or parenthesis, so
                    // charCountMarker - 1 marks the end of the address.
                    while (charCountMarker < maxCharCount) {
                        if (rawPage.charAt(charCountMarker++) == encapsulatingChar)
                            break;
                    }
                    
                    try {
                        // Relative addresses resolve against the stylesheet's own URL. trim()
                        // drops blanks inside unquoted parentheses.
                        URL actualUrl = new URL(resolutionBase, rawPage.substring(indexWork - 1, charCountMarker - 1).trim());
                        String protocol = actualUrl.getProtocol();
                        // Only http, https and ftp targets are queued; other schemes are passed
                        // over.
                        if (("http".equals(protocol)) || ("ftp".equals(protocol)) || ("https".equals(protocol))) {
                            ContentProcessor task = new ContentProcessor(
                                    new Url(urlNormalizer.decodeEntities(actualUrl.toString())),
                                    options.directories,
                                    options.ruleArray, options.ruleListArray, (options.ruleMode == 0) ? 1 : options.ruleMode, options.ruleSets);
                            
                            task.process();
                            if (!task.isSkipped()) {
                                task.resolve();
                                task.checkCache();
                                // A cache-only update run (no report file) collects only resources
                                // already in the cache; a mirror collects them all.
                                if ((job instanceof MirrorSettings) || (outputStream != null) || (task.cached)) {
                                    // Keys already failed, visited or completed are not added
                                    // again. A key found twice in one stylesheet keeps the later
                                    // task.
                                    String currentTaskKey = task.key;
                                    if (!isProcessed(currentTaskKey))
                                        foundUrls.put(currentTaskKey, task);
                                }
                            }
                        }
                        // The scan continues after the closing character. If the address throws
                        // before this line, the scan resumes from inside that address instead.
                        indexWork = charCountMarker;
                    }
                    catch (Exception e) {}
                }
            }
            // Stops once the scan position reaches the end of the text.
            if (indexWork >= maxCharCount) return;
        }
    }
    
    /// Processing Utilities ///
    
    /**
     * @param workObjects Map of valid work objects.
     * @param showDialog Whether to display download dialog.
     * @param filterlist Filter list shown in the dialog.
     */
    protected final void confirmDownload(HashMap workObjects, boolean showDialog, FilterList filterlist) {
        
        // An empty map returns at once unless a retry was requested; in that case the dialog is
        // still shown.
        if ((workObjects.isEmpty()) && (!retryFlag))
            return;
        // A nonzero job.retryCount is a saved default. It is used directly, without asking, unless
        // retryFlag is set.
        int choice = job.retryCount;
        Collection activeObjects = workObjects.values();
        if ((choice == 0) || (retryFlag)) {
            // With the dialog disabled and no retry, the last answer kept in defaultAction
            // applies.
            if ((!showDialog) && (!retryFlag)) {
                choice = defaultAction;
            }
            else {
                
                // ask which resources to retrieve //
                CacheSession.taskRegistry.parse(workObjects);
                CacheBrowserFrame localResultDialog = new CacheBrowserFrame(this, filterlist, activeObjects);
                // dialogOpen must be set before the dialog is shown, so the wait below cannot miss
                // the dialog's close.
                dialogOpen = true;
                
                // Window geometry comes from the dialog's stored preferences. Each splitter
                // position is applied only when it is positive and smaller than the matching
                // window dimension.
                localResultDialog.setSize(localResultDialog.preferences.viewBounds.width, localResultDialog.preferences.viewBounds.height);
                localResultDialog.setLocation(localResultDialog.preferences.viewBounds.left, localResultDialog.preferences.viewBounds.top);
                if ((localResultDialog.preferences.treeWidth > 0) && (localResultDialog.preferences.treeWidth < localResultDialog.preferences.viewBounds.width))
                    localResultDialog.topSplit.setDividerLocation(localResultDialog.preferences.treeWidth);
                if ((localResultDialog.preferences.treeHeight > 0) && (localResultDialog.preferences.treeHeight < localResultDialog.preferences.viewBounds.height))
                    localResultDialog.mainSplit.setDividerLocation(localResultDialog.preferences.treeHeight);
                
                localResultDialog.setVisible(true);
                // wait for the flag change //
                synchronized (this) {
                    while (dialogOpen) {
                        try {
                            wait();
                        }
                        catch (Exception localException) {}
                    }
                }
                // An answer of -1 cancels the session. State 3 stops run's address loop and
                // countdown, and nothing is queued.
                if ((choice = localResultDialog.selectedIndex) == -1) {
                    state = 3;
                    return;
                }
                // bit 4 marks the choice as the new default //
                if ((choice & 4) == 4) {
                    choice &= ~4;
                    job.retryCount = choice;
                }
                defaultAction = choice;
            }
        }
        // update work lists //
        if (retryFlag) {
            // A retry re-enables the skip button and clears the flag, so the next call behaves
            // normally.
            CacheSession.setButtonEnabled(skipButton, true);
            retryFlag = false;
        }
        // Iterates the map values even when the dialog was skipped.
        for (Iterator queueTaskIter = activeObjects.iterator(); queueTaskIter.hasNext(); ) {
            ResourceNode currentSelection = (ResourceNode)queueTaskIter.next();
            // Leaves alone any node with hits of at least 2, with misses exactly 4, or whose key
            // is already completed or pending.
            if ((currentSelection.hits >= 2) || ((currentSelection.misses == 4) || (completedTasks.containsKey(currentSelection.entry.key)) || (pendingTasks.containsKey(currentSelection.entry.key))))
                continue;
            // Choice 1 sets misses to 1 for every queued node. Otherwise, accepted or excluded
            // nodes get 1 and the rest get the chosen value, which selectAction later reads
            // through misses & 7.
            currentSelection.misses = ((choice == 1) ? 1 : ((currentSelection.isAccepted()) || (currentSelection.isExcluded()) ? 1 : choice));
            pendingTasks.put(currentSelection.entry.key, currentSelection);
        }
    }
    
    /**
     * Relocates elements previously not processed into the work queue.
     */
    protected final void queueSkipped() {
        
        // Unprocessed embeds from the shared registry are queued with misses 4, which selectAction
        // maps to 16. A key that is already pending is replaced.
        for (Iterator queueTaskIter = CacheSession.taskRegistry.embeds.iterator(); queueTaskIter.hasNext(); ) {
            ContentProcessor localWorkObject = (ContentProcessor)queueTaskIter.next();
            String currentTaskKey = localWorkObject.key;
            if (!isProcessed(currentTaskKey)) {
                // process the URL //
                ResourceNode currentSelection = new ResourceNode(null, localWorkObject, localWorkObject);
                currentSelection.misses = 4;
                pendingTasks.put(currentTaskKey, currentSelection);
            }
        }
    }
    
    /**
     * Processes a redirection occurrence.
     * @param logging Whether to write into the log.
     */
    protected final void handleRedirect(boolean logging) {
        
        // A relative Location is resolved against the current task's URL. If resolution fails, the
        // raw header text is kept.
        String strWork = httpResponse.getValue("Location");
        if (strWork != null) {
            try {
                URL resolvedLocation = new URL(new URL(currentTask.url.spec), strWork);
                strWork = resolvedLocation.toString();
            }
            catch (Exception localException) {}
        }
        // A response without a Location header ends the retries for this entry.
        if (strWork == null)
            currentTask = null;
        else {
            if (logging) {
                log(3, " > ");
                log(2, strWork);
            }
            // currentUrl is switched to the target before the checks, so later logging and error
            // records refer to it.
            currentUrl = new Url(strWork);
            ContentProcessor newTask = new ContentProcessor(
                    currentUrl,
                    options.directories,
                    options.ruleArray, options.ruleListArray, (options.ruleMode == 0) ? 1 : options.ruleMode, options.ruleSets);
            newTask.process();
            // A target that the rules skip, or that is not valid, ends this entry.
            if ((newTask.isSkipped()) || (!newTask.isValid())) {
                currentTask = null;
                return;
            }
            newTask.resolve();
            newTask.checkCache();
            // When the key is the same but the URL differs, the task is swapped and fetched again,
            // and nothing is written for the old one.
            if (currentTask.key.equals(newTask.key)) {
                if (!currentTask.url.equals(newTask.url)) {
                    // update current work object //
                    currentTask = newTask;
                    return;
                }
            }
            // A record goes to the old task's output file only when all of these hold: a request
            // was sent, the old task was not served from cache, and the target is not the same
            // address plus a trailing '/'. In addition, either defaults.enabled must be set or the
            // keys must differ even when case is ignored.
            if ((httpRequest != null) && (!currentTask.cached) && (!strWork.contentEquals(new StringBuilder(150).append(currentTask.url.spec).append('/'))) && ((defaults.enabled) || (!currentTask.key.equalsIgnoreCase(newTask.key))))
                try (OutputStream localFileOutputStream = Files.newOutputStream(currentTask.getOutputFile().toPath())) {
                    // The record is a comment opener, then the Location line and status 302
                    // encoded as ISO-8859-1, followed by the raw bytes of the request that was
                    // redirected.
                    localFileOutputStream.write(
                            new StringBuilder(200).append("<!--\n/*\n")
                            .append('\n').append("Location:").append(strWork)
                            .append('\n').append(302).toString().getBytes(StandardCharsets.ISO_8859_1));
                    
                    localFileOutputStream.write(httpRequest.toRawBytes());
                    localFileOutputStream.flush();
                }
                catch (Exception localException2) {}
            // The target is fetched next unless isProcessed already knows its key. This stops
            // redirects from going back to addresses already seen.
            currentTask = (isProcessed(newTask.key)) ? null : newTask;
        }
    }
    
    /**
     * Stores the session's authorizations in the site history.
     */
    protected final void finishSession() {
        
        // Only for a locked job are the session's authorizations merged into job.history. The
        // table refresh is posted to the Swing event thread because this method runs on the
        // session thread.
        if (job.locked) {
            authStore.mergeInto(job.history);
            SwingUtilities.invokeLater(new HistoryTableUpdate(this));
        }
    }
    
    /**
     * Writes cookies used in session.
     */
    protected final void dumpCookies() {
        
        // Runs only when job.hidden is set.
        if (job.hidden) {
            CookieStore localCookieSetup = cookieStore;
            StringBuilder strCookies = new StringBuilder(500);
            // The store's cookies are copied into an array and sorted, then written from last to
            // first, one line each. A line is the domain and path joined, a space, then each
            // attribute entry followed by a space.
            CookieEntry[] cookieClones = new CookieEntry[localCookieSetup.cookies.size()];
            localCookieSetup.cookies.toArray(cookieClones);
            Arrays.sort(cookieClones);
            
            int countWork = cookieClones.length;
            while (countWork-- > 0) {
                CookieEntry markupProcessor = cookieClones[countWork];
                StringBuilder cookieBuilder = strCookies;
                CookieEntry cookieObject = markupProcessor;
                cookieBuilder.append(cookieObject.domain).append(cookieObject.path).append(' ');
                for (Map.Entry cookieAttribute : (Set<Map.Entry>) cookieObject.attributes.entrySet())
                    cookieBuilder.append(cookieAttribute).append(' ');
                cookieBuilder.append('\n');
            }
            
            String strTemp = strCookies.toString();
            // Nothing is logged, not even the heading, when there are no cookies.
            if (!strTemp.isEmpty()) {
                log(0, Messages.getString(161));
                log(2, strTemp);
            }
        }
    }
    
    /**
     * Collects and writes unresolved references.
     */
    protected final void reportFailures() {
        
        String currentTaskKey;
        // Addresses recorded by logRejected that were never visited are added to failedUrls; any
        // existing entry is kept.
        for (Iterator fileOutputIter = locations.entrySet().iterator(); fileOutputIter.hasNext(); ) {
            Map.Entry currentEntry = (Map.Entry)fileOutputIter.next();
            currentTaskKey = (String)currentEntry.getKey();
            if ((!visitedUrls.contains(currentTaskKey)) && (!failedUrls.containsKey(currentTaskKey)))
                failedUrls.put(currentTaskKey, currentEntry.getValue());
        }
        // The list is logged only when job.muted is set, with each value percent-decoded for
        // display. The count in logSummary includes these entries whether or not they are logged.
        if ((job.muted) && (!failedUrls.isEmpty())) {
            log(0, Messages.getString(162));
            for (Iterator fileOutputIter = failedUrls.values().iterator(); fileOutputIter.hasNext(); ) {
                currentTaskKey = (String)fileOutputIter.next();
                log(2, decodePercent(currentTaskKey) + "\n");
            }
        }
    }
    
    /**
     * Writes the final counters.
     */
    protected final void logSummary() {
        
        log(0, Messages.getString(160));
        // The arguments, in order, are: total attempts (successCount plus failureCount),
        // successes, failures, pages, and the size of failedUrls. For example, 8 successes and 2
        // failures pass 10, 8 and 2 first.
        log(2, Messages.format(159, new Object[]{
                Integer.toString(successCount + failureCount), Integer.toString(successCount), Integer.toString(failureCount), Integer.toString(pageCount), Integer.toString(failedUrls.size())}));
    }
    
    /**
     * Processes an authentication-require response.
     * @param logging Whether to write into the log.
     */
    protected final void handleUnauthorized(boolean logging) {
        
        // A flagged address gives up at once, so no dialog appears for it.
        if (authStore.hasFlag(currentUrl)) {
            if (logging)
                log(3, Messages.getString(164));
            needsAuth = false;
            currentTask = null;
        }
        else if ((!needsAuth) && (authStore.getClosestValue(currentUrl) != null)) {
            // On a first 401 with a closest stored value, the request is retried once with that
            // value, since currentTask stays set. sendRequest keeps needsAuth only while responses
            // are 401, so a second 401 here reaches the dialog.
            needsAuth = true;
            if (logging)
                log(3, Messages.getString(166));
        }
        else {
            // The dialog is pre-filled with the exact stored value, falling back to the closest
            // one.
            needsAuth = false;
            String bestAuthorization = authStore.getValue(currentUrl);
            if (bestAuthorization == null)
                bestAuthorization = authStore.getClosestValue(currentUrl);
            LoginDialog localLoginDialog = new LoginDialog(frame, currentUrl.toString(), httpResponse.getValue("WWW-Authenticate"), bestAuthorization, 101);
            // Credentials with the anonymous box ticked flag the whole authority, built by
            // appendAuthority, so later 401s from any path there give up without asking.
            if (localLoginDialog.credentials != null)
                if (localLoginDialog.anonymousBox.isSelected()) {
                    if (logging)
                        log(3, Messages.getString(164));
                    StringBuilder strAddressKey = new StringBuilder(200);
                    currentUrl.appendAuthority(strAddressKey);
                    authStore.addFlag(new Url(strAddressKey.toString()));
                    currentTask = null;
                } else {
                    if (logging)
                        log(3, Messages.getString(166));
                    // Other credentials are stored for this URL, and the request is retried
                    // because currentTask stays set.
                    authStore.putValue(currentUrl, localLoginDialog.credentials);
                }
            else {
                // Cancelling removes the stored value for this URL and ends the entry.
                if (logging)
                    log(3, Messages.getString(165));
                authStore.removeValue(currentUrl);
                currentTask = null;
            }
        }
    }
    
    /**
     * Processes a proxy-authentication-require response.
     * @param logging Whether to write into the log.
     */
    protected final void handleProxyAuth(boolean logging) {
        
        // needsAuth is cleared so that the retry uses exact credentials.
        if (logging)
            log(3, Messages.getString(166));
        needsAuth = false;
        // HTTP, HTTPS and FTP each prompt for their own proxy host and port. An answer enables
        // proxy authorization and retries. A cancel disables it, keeping the entered name and
        // password, and ends the entry.
        if (currentUrl.isScheme(Protocol.HTTP)) {
            LoginDialog localLoginDialog = new LoginDialog(frame, options.httpHost + ':' + options.httpPort, httpResponse.getValue("Proxy-Authenticate"), options.httpProxy.basicAuth, 100);
            if (localLoginDialog.credentials != null)
                options.setProxyAuth(Protocol.HTTP, true, localLoginDialog.getUserName(), localLoginDialog.getPassword(), false, null, null, null, null);
            else {
                options.setProxyAuth(Protocol.HTTP, false, localLoginDialog.getUserName(), localLoginDialog.getPassword(), false, null, null, null, null);
                currentTask = null;
            }
        } else if (currentUrl.isScheme(Protocol.HTTPS)) {
            LoginDialog localLoginDialog = new LoginDialog(frame, options.httpsHost + ':' + options.httpsPort, httpResponse.getValue("Proxy-Authenticate"), options.httpsProxy.basicAuth, 98);
            if (localLoginDialog.credentials != null)
                options.setProxyAuth(Protocol.HTTPS, true, localLoginDialog.getUserName(), localLoginDialog.getPassword(), false, null, null, null, null);
            else {
                options.setProxyAuth(Protocol.HTTPS, false, localLoginDialog.getUserName(), localLoginDialog.getPassword(), false, null, null, null, null);
                currentTask = null;
            }
        } else if (currentUrl.isScheme(Protocol.FTP)) {
            LoginDialog localLoginDialog = new LoginDialog(frame, options.ftpHost + ':' + options.ftpPort, httpResponse.getValue("Proxy-Authenticate"), options.ftpProxy.basicAuth, 99);
            if (localLoginDialog.credentials != null)
                options.setProxyAuth(Protocol.FTP, true, localLoginDialog.getUserName(), localLoginDialog.getPassword(), false, null, null, null, null);
            else {
                options.setProxyAuth(Protocol.FTP, false, localLoginDialog.getUserName(), localLoginDialog.getPassword(), false, null, null, null, null);
                currentTask = null;
            }
            // The FTP branch also drops the current connection in both cases, so the retry opens a
            // new one.
            connection.close();
            connection = null;
        } else {
            // Any other scheme cannot be authorized. An error dialog names the scheme and the
            // first token of Proxy-Authenticate, for example Digest from "Digest realm=x", and the
            // entry ends.
            String authorization = httpResponse.getValue("Proxy-Authenticate");
            if ((authorization == null) || (authorization.trim().isEmpty()))
                authorization = "";
            else {
                authorization = authorization.trim();
                int countWork;
                countWork = 0;
                
                // keep only the authentication scheme //
                int authLength = authorization.length();
                // Stops at the first character whose code is at or below a space.
                while (countWork < authLength) {
                    if (authorization.charAt(countWork) <= ' ')
                        break;
                    countWork++;
                }
                authorization = authorization.substring(0, countWork);
            }
            JOptionPane.showMessageDialog(frame, Messages.format(86, new Object[]{currentUrl.scheme, authorization}), Messages.getString(87), JOptionPane.ERROR_MESSAGE);
            currentTask = null;
        }
    }
    
    /**
     * Selects the action for a resource before its retrieval.
     * @param currentSelection Result option values.
     * @return Action code.
     */
    protected final int selectAction(ResourceNode currentSelection) {
        
        boolean isBlacklisted;
        boolean isWhitelisted;
        // Only the low three bits of misses choose the case. For example, misses 12 gives 4 and
        // returns 16, while low bits 0, 3, 5, 6 or 7 return 32.
        switch (currentSelection.misses & 7) {
            
            case 1:
                // Case 1 depends only on the node's media range: 5 if one applies, otherwise 0.
                matchedRule = currentSelection.getMediaRange();
                return matchedRule != null ? 5 : 0;
                
            case 2:
                // Case 2 tests, in order, the media range (5), exclusion (6), the black rules (10)
                // and the white rules (9), and falls through to 32 when none matches.
                matchedRule = currentSelection.getMediaRange();
                if (matchedRule != null)
                    return 5;
                if (currentSelection.isExcluded())
                    return 6;
                
                isBlacklisted = false;
                if (currentSelection.store.blackRules != null) {
                    
                    int countWork = currentSelection.store.blackRules.length;
                    MediaRange localMedia;
                    // Rules are scanned from last to first, and the first rule that passes every
                    // check wins. A rule must match the URL, path, member and parameters, and must
                    // report subtypes.
                    while (countWork-- > 0) {
                        localMedia = currentSelection.store.blackRules[countWork];
                        if (localMedia.matches(currentSelection.entry.url)) {
                            if (!localMedia.matchesPath(currentSelection.entry.path))
                                continue;
                            if (!localMedia.matchesMember(currentSelection.entry.member))
                                continue;
                            if (!localMedia.hasSubtypes())
                                continue;
                            if (!localMedia.matchesParams(currentSelection.entry.params))
                                continue;
                            isBlacklisted = true;
                            break;
                        }
                    }
                }
                if (isBlacklisted)
                    return 10;
                
                isWhitelisted = false;
                if (currentSelection.store.whiteRules != null) {
                    
                    // White rules use the same checks and order as black rules. A black match
                    // always wins because it returns first.
                    int countWork = currentSelection.store.whiteRules.length;
                    MediaRange localMedia;
                    while (countWork-- > 0) {
                        localMedia = currentSelection.store.whiteRules[countWork];
                        if (localMedia.matches(currentSelection.entry.url)) {
                            if (!localMedia.matchesPath(currentSelection.entry.path))
                                continue;
                            if (!localMedia.matchesMember(currentSelection.entry.member))
                                continue;
                            if (!localMedia.hasSubtypes())
                                continue;
                            if (!localMedia.matchesParams(currentSelection.entry.params))
                                continue;
                            isWhitelisted = true;
                            break;
                        }
                    }
                }
                if (isWhitelisted)
                    return 9;
                
                break;
            case 4:
                return 16;
        }
        return 32;
    }
    
    /**
     * Selects the action for a resource once its content type is known.
     * @param currentSelection Result option values.
     * @param action Action previously selected for the resource.
     * @return Resulting action code.
     */
    protected final int selectRetryAction(ResourceNode currentSelection, int action) {
        
        // 16 is final and is returned unchanged, whatever the content type.
        if (action == 16)
            return 16;
        
        switch (currentSelection.misses & 7) {
            
            case 1:
                // Case 1 now looks up a media range by the response's content type: 10 if one is
                // found, otherwise 16.
                matchedRule = currentSelection.findMediaRange(httpResponse.contentType);
                return matchedRule != null ? 10 : 16;
                
            case 2:
                // Case 2 rechecks media ranges only after a pre-fetch result of 10 or 6. A 6
                // without a match becomes 16.
                if ((10 == action) || (6 == action)) {
                    matchedRule = currentSelection.findMediaRange(httpResponse.contentType);
                    if (matchedRule != null)
                        return 10;
                }
                if (6 == action)
                    return 16;
                // After a pre-fetch 9, the white rules are matched again, with the actual content
                // type in place of the subtype check. A match gives 16; no match gives 32.
                if (9 == action) {
                    boolean isWhitelisted = false;
                    if (currentSelection.store.whiteRules != null) {
                        
                        int countWork = currentSelection.store.whiteRules.length;
                        MediaRange localMedia;
                        String localMime = httpResponse.contentType;
                        while (countWork-- > 0) {
                            localMedia = currentSelection.store.whiteRules[countWork];
                            if (localMedia.matches(currentSelection.entry.url)) {
                                if (!localMedia.matchesPath(currentSelection.entry.path))
                                    continue;
                                if (!localMedia.matchesMember(currentSelection.entry.member))
                                    continue;
                                if (!localMedia.matchesSubtype(localMime))
                                    continue;
                                if (!localMedia.matchesParams(currentSelection.entry.params))
                                    continue;
                                isWhitelisted = true;
                                break;
                            }
                        }
                    }
                    if (isWhitelisted)
                        return 16;
                }
        }
        // Every other combination, including misses cases other than 1 and 2, gives 32.
        return 32;
    }

    /// Session Output ///
    
    /**
     * Records the current resource as accepted by a rule.
     */
    protected final void logAccepted() {
        
        // The key goes into failedUrls, so isProcessed skips it from now on and reportFailures may
        // list it.
        failedUrls.put(currentTask.key, currentUrl.spec);
        if (detailed) {
            // In detailed mode matchedRule must be non-null. The rule is shown as its qualified
            // name, path and member. Then comes '.' plus the pattern for a GlobPattern, or "*."
            // otherwise. Any parameters follow after '?', joined by '&'. A PathGlobPattern adds a
            // space and the pattern at the end.
            MediaRange rule = matchedRule;
            int index;
            StringBuilder buffer = new StringBuilder(100);
            rule.appendQualifiedName(buffer);
            rule.appendPath(buffer);
            rule.appendMember(buffer);
            if ((rule.matched instanceof GlobPattern)) {
                buffer.append('.');
                rule.matched.appendTo(buffer);
            }
            else
                buffer.append("*.");
            if (rule.params != null) {
                buffer.append('?');
                // Parameters are appended in reverse order; for example p0, p1 and p2 come out as
                // p2&p1&p0.
                for (index = rule.params.length; index-- > 0; ) {
                    rule.params[index].appendTo(buffer);
                    if (index != 0)
                        buffer.append('&');
                }
            }
            if ((rule.matched instanceof PathGlobPattern)) {
                buffer.append(' ');
                rule.matched.appendTo(buffer);
            }
            log(3, Messages.format(168, new Object[]{buffer.toString()}));
        }
        else
            try {
                // Otherwise the entry line started by logNumbered is removed, and textLength moves
                // back so that the next log call inserts at the same spot.
                document.remove(markPosition, textLength - markPosition);
                textLength = markPosition;
            }
            catch (Exception localException1) {}
        // Clearing currentTask ends the retry loop of the calling fetch.
        currentTask = null;
    }
    
    /**
     * Records the current resource as rejected; it is no longer retrieved
     * during the session.
     */
    protected final void logRejected() {
        
        // The key goes into locations rather than failedUrls. reportFailures later moves it to
        // failedUrls if it was never visited.
        locations.put(currentTask.key, currentUrl.spec);
        // Detailed mode prints a reason; otherwise the entry line is removed, as in logAccepted.
        if (detailed)
            log(3, Messages.getString(167));
        else
            try {
                document.remove(markPosition, textLength - markPosition);
                textLength = markPosition;
            }
            catch (Exception localException1) {}
        currentTask = null;
    }
    
    /// Page Processing ///
    
    /**
     * Checks whether the input path was processed previously.
     * @param fullPath Key of a local or remote resource.
     * @return {@code true} or {@code false}.
     */
    protected final boolean isProcessed(String fullPath) {
        
        // A key counts as processed when it failed, was visited or was completed. pendingTasks and
        // locations are not consulted.
        return (failedUrls.containsKey(fullPath)) || (visitedUrls.contains(fullPath)) || (completedTasks.containsKey(fullPath));
    }
    
    /**
     * Retrieves the current resource from the cache or the server.
     * @param logging Whether to log a failed refresh of a cached file.
     * @param force Whether to query the server even for a fresh cached file.
     * @throws IOException
     */
    protected final void fetchPage(boolean logging, boolean force) throws IOException {
        
        // A task not yet marked cached is checked again, since its cache file may have appeared
        // after the task was built.
        if (!currentTask.cached)
            currentTask.checkCache();
        if (!currentTask.cached) {
            // On the uncached path, the client's previous file is closed and a fresh request is
            // sent. On failure the connection is closed before the exception is rethrown.
            try {
                client.close();
                sendRequest(null);
            }
            catch (Exception localException) {
                connection.close();
                throw localException;
            }
            return;
        }
        File cacheFile = currentTask.cacheFile;
        String ifModifiedTime;
        long localNow = 0L;
        try {
            // The stored response and request are read back from the cache file. Last-Modified is
            // kept for a conditional request, and the file's time for the age test. If reading
            // fails, httpResponse is null and the file time stays 0.
            httpResponse = client.serveFile(currentTask.cacheFile, "keep-alive");
            httpRequest = client.getRequest();
            ifModifiedTime = httpResponse.getValue("Last-Modified");
            localNow = cacheFile.lastModified();
        }
        catch (Exception localException) {
            client.close();
            httpResponse = null;
            ifModifiedTime = null;
        }
        
        // A file modified after the session started was already refreshed in this run, so it is
        // used as is.
        if (localNow > startTime)
            return;
        String contentType;
        // Chooses the age threshold by content type: maxAge for text/html, otherAge for other
        // types, and pageAge when there is none. When the stored response could not be read it is
        // startTime, which makes any file older than the session count as expired.
        long expiryTime = (httpResponse == null) ? startTime : (((contentType = httpResponse.contentType) == null) ? pageAge : ("text/html".equals(contentType) ? maxAge : otherAge));
        // force overrides only this freshness shortcut.
        if ((localNow >= expiryTime) && (!force))
            return;
        // The cached response is kept so that it can be restored after the check.
        HttpResponse localResponse = httpResponse;
        // send query to update if expired //
        try {
            sendRequest(ifModifiedTime);
        }
        catch (Exception localException) {
            // If the check fails but a cached response exists, the failure is logged and the
            // cached copy is used. Without one, the exception is rethrown.
            if (localResponse != null) {
                if (logging)
                    logException(null, localException);
                httpResponse = localResponse;
                return;
            }
            throw localException;
        }
        // On 304, the file is touched so it counts as fresh for the rest of this session, and the
        // cached response is served.
        if (httpResponse.hasStatusCode(304)) {
            touchFile();
            httpResponse = localResponse;
            return;
        }
        // A missing or changed Last-Modified marks the task as uncached and leaves the new
        // response in httpResponse for the caller.
        if ((ifModifiedTime == null) || (!ifModifiedTime.equals(httpResponse.getValue("Last-Modified")))) {
            currentTask.cached = false;
            return;
        }
        // A response with the same Last-Modified is also treated as unchanged: the file is
        // touched, the connection is closed and the cached copy is served.
        touchFile();
        connection.close();
        httpResponse = localResponse;
    }
    
    /**
     * Sends a new HTTP request.
     * @param lastModified Value of the If-Modified-Since header or {@code null}.
     * @throws IOException
     */
    private void sendRequest(String lastModified) throws IOException {
        
        // identify authorization method //
        if (currentUrl.user != null) {
            // User info in the URL is stored as a Basic value for this URL, so the Authorization
            // lookup below picks it up.
            StringBuilder authorizationToPut = new StringBuilder().append(currentUrl.user);
            if (currentUrl.password != null)
                authorizationToPut.append(':').append(currentUrl.password);
            try {
                authStore.putValue(currentUrl, new StringBuilder("Basic ").append(new String(Base642.encode(authorizationToPut.toString().getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.US_ASCII)).toString());
            }
            catch (Exception localException) {}
        }
        // set the request method //
        if (currentUrl.postData != null) {
            // Form data is sent with request code 2, a form-encoded Content-Type and the data as
            // body. Without form data, code 1 is used.
            httpRequest = new HttpRequest(2, currentUrl);
            httpRequest.add("Content-Type", (Serializable) "application/x-www-form-urlencoded");
            httpRequest.setBody(currentUrl.postData, true);
        }
        else
            httpRequest = new HttpRequest(1, currentUrl);
        
        // fetchPage passes the cached Last-Modified value here to make the request conditional.
        if (lastModified != null)
            httpRequest.set("If-Modified-Since", lastModified);
        
        // add header values //
        httpRequest.add("Accept", (Serializable) "*/*");
        httpRequest.add("Accept-Language", (Serializable) defaults.languageCode());
        httpRequest.add("Host", (Serializable) currentUrl.authority);
        httpRequest.addConnection("keep-alive");
        // Proxy headers depend on the scheme. HTTP and FTP proxies may also get
        // Proxy-Authorization from the stored Basic value; for HTTPS only Proxy-Connection is
        // added.
        switch (currentUrl.scheme) {
            
            case HTTP:
                if (options.useHttpProxy) {
                    httpRequest.add("Proxy-Connection", (Serializable) "keep-alive");
                    if (options.useHttpAuth)
                        httpRequest.add("Proxy-Authorization", (Serializable) options.httpProxy.basicAuth);
                }
                break;
            case HTTPS:
                if (options.useHttpsProxy)
                    httpRequest.add("Proxy-Connection", (Serializable) "keep-alive");
                break;
            case FTP:
                if (options.useFtpProxy) {
                    httpRequest.add("Proxy-Connection", (Serializable) "keep-alive");
                    if (options.useFtpAuth)
                        httpRequest.add("Proxy-Authorization", (Serializable) options.ftpProxy.basicAuth);
                }
                break;
            default:
                break;
        }
        // the Referer header //
        if (referer != null)
            httpRequest.add("Referer", (Serializable) referer);
        
        // the Cookie header //
        String cookieHeader;
        // An empty cookie string adds no header.
        if (!(cookieHeader = cookieStore.getCookieHeader(currentUrl)).isEmpty())
            httpRequest.add("Cookie", (Serializable) cookieHeader);
        
        // the Authorization header //
        String credentials;
        // needsAuth, set by handleUnauthorized, selects the closest stored authorization instead
        // of the exact one.
        if ((credentials = needsAuth ? authStore.getClosestValue(currentUrl) : authStore.getValue(currentUrl)) != null)
            httpRequest.add("Authorization", (Serializable) credentials);
        
        // the User-Agent header //
        httpRequest.add("User-Agent", (Serializable) userAgent);
        // open a connection //
        CacheEntry localHttpHost;
        // The open connection is reused only if it accepts the needed kind; otherwise it is closed
        // and a new one is created. HTTP always uses a plain connection. HTTPS uses a tunnel when
        // a proxy applies and a direct secure connection otherwise. FTP uses a plain HTTP
        // connection through a proxy and an FTP client without one.
        switch (currentUrl.scheme) {
            
            case HTTP:
                
                // With a proxy script the proxy is chosen per URL; otherwise the fixed per-scheme
                // entry from options is used. The result, which may be null, is passed to
                // handle().
                localHttpHost = proxy != null ? proxy.findProxy(currentUrl) : options.httpProxy;
                if ((connection != null) && (!connection.accepts(HttpClient.httpPort))) {
                    connection.close();
                    connection = null;
                }
                if (connection == null)
                    connection = new PlainHttpConnection(job.revision, job.usageCount);
                break;
            case HTTPS:
                if ((localHttpHost = proxy != null ? proxy.findProxy(currentUrl) : options.httpsProxy) != null) {
                    if ((connection != null) && (!connection.accepts(HttpsTunnel.httpsCode))) {
                        connection.close();
                        connection = null;
                    }
                    if (connection == null)
                        connection = new HttpsTunnel();
                }
                else {
                    if ((connection != null) && (!connection.accepts(HttpsConnection.httpsProtocolId))) {
                        connection.close();
                        connection = null;
                    }
                    if (connection == null)
                        connection = new HttpsConnection();
                }
                break;
            case FTP:
                if ((localHttpHost = proxy != null ? proxy.findProxy(currentUrl) : options.ftpProxy) != null) {
                    if ((connection != null) && (!connection.accepts(HttpClient.httpPort))) {
                        connection.close();
                        connection = null;
                    }
                    if (connection == null)
                        connection = new PlainHttpConnection(job.revision, job.usageCount);
                }
                else
                {
                    if ((connection != null) && (!connection.accepts(FtpClient.ftpPort))) {
                        connection.close();
                        connection = null;
                    }
                    if (connection == null)
                        connection = new FtpClient();
                }
                break;
            default:
                // Any other scheme throws before a request is sent.
                throw new IOException("unknown protocol");
        }
        // needsAuth survives only a 401, so a retry with the closest value lasts for one request.
        httpResponse = connection.handle(localHttpHost, httpRequest, options);
        if (httpResponse.statusCode != 401)
            needsAuth = false;
    }
    
    /**
     * Opens the output file in the specified directory.
     * @param userDirPath Path of the parent directory.
     * @throws IOException
     */
    protected final void openOutputFile(String userDirPath) throws IOException {
        
        // The file goes in defaults.dataDir/userDirPath under job.folderName, after creating any
        // missing parent directories. newOutputStream truncates an existing file.
        File localUserDirectory = new File(defaults.dataDir, userDirPath);
        localUserDirectory.mkdirs();
        outputFile = new File(localUserDirectory, job.folderName);
        // Failures here reach the caller, unlike in openTempFile.
        outputStream = Files.newOutputStream(outputFile.toPath());
    }
    
    /**
     * Creates a temp file in the specified directory; logs a failure and
     * leaves the temp stream unset.
     * @param userDirPath Path of the parent directory.
     */
    protected final void openTempFile(String userDirPath) {
        
        try {
            File localUserDirectory = new File(defaults.dataDir, userDirPath);
            localUserDirectory.mkdirs();
            tempFile = new File(localUserDirectory, job.folderName);
            // An old temp file is deleted before the new stream is opened.
            tempFile.delete();
            tempStream = Files.newOutputStream(tempFile.toPath());
            return;
        }
        catch (Exception localException) {
            // Any failure is logged with message 178 and tempStream ends as null, so
            // sendErrorResponse then writes nothing.
            logException(Messages.format(178, new Object[]{userDirPath}), localException);
        }
        tempStream = null;
    }
    
    /// HTTP Response Processing ///
    /**
     * Constructs and writes an error page to the temp file.
     * @param logging Whether to write into the log.
     * @param actualException Specific error condition or {@code null}.
     */
    protected final void sendErrorResponse(boolean logging, Exception actualException) {
        
        // When logging, the exception is shown; without one, the response's status code is shown
        // if a response exists.
        if (logging)
            if (actualException != null)
                logException(" ", actualException);
            else if (httpResponse != null)
                log(3, Messages.format(163, new Object[]{Integer.toString(httpResponse.statusCode)}));
        // Nothing is written without a temp stream. errorCount rises for each call that has one,
        // before anything is written.
        if (tempStream != null) {
            try {
                errorCount++;
                String statusLine = null;
                if (actualException != null)
                    try {
                        // The exception's class name becomes a 503 status line. For example, class
                        // java.net.SocketTimeoutException gives "HTTP/1.0 503 SocketTimeout".
                        // Names without a package dot, or without an Exception or Error suffix
                        // after it, fall back to Service Unavailable.
                        statusLine = actualException.getClass().toString();
                        int startIndex;
                        if ((startIndex = statusLine.lastIndexOf(46) + 1) > 0) {
                            int endIndex;
                            if ((endIndex = statusLine.lastIndexOf("Exception")) == -1)
                                endIndex = statusLine.lastIndexOf("Error");
                            
                            if (startIndex < endIndex)
                                statusLine = new StringBuilder(30).append("HTTP/1.0 503 ").append(statusLine, startIndex, endIndex).append("\n\n").toString();
                            else
                                statusLine = null;
                        }
                        else
                            statusLine = null;
                    }
                    catch (Exception localException) {}
                if (statusLine == null)
                    statusLine = "HTTP/1.0 503 Service Unavailable\n\n";
                
                // When a request was built, its headers are written without the excludedHeaders
                // entries. They are followed by the real response if there is one, or else by the
                // derived status line.
                if (httpRequest != null) {
                    httpRequest.writeSelectedHeaders(tempStream, excludedHeaders);
                    if (httpResponse != null) {
                        httpResponse.prepare();
                        httpResponse.writeTo(tempStream);
                    } else
                        tempStream.write(statusLine.getBytes());
                } else if (currentUrl != null) {
                    // Without a request, a minimal record is built from currentUrl. For form data
                    // this is a POST line with Content-Length, the data and two newlines;
                    // otherwise a GET line. Either form ends with the status line.
                    StringBuilder strHeader = new StringBuilder(200);
                    byte[] content;
                    if ((content = currentUrl.postData) != null) {
                        strHeader.append("POST ").append(currentUrl.spec).append("\nContent-Length:").append(content.length).append("\n\n");
                        tempStream.write(strHeader.toString().getBytes());
                        tempStream.write(content);
                        tempStream.write(new byte[] { '\n', '\n' }, 0, 2);
                        tempStream.write(statusLine.getBytes());
                    } else {
                        strHeader.append("GET ").append(currentUrl.spec).append('\n').append('\n').append(statusLine);
                        tempStream.write(strHeader.toString().getBytes());
                    }
                }
                tempStream.flush();
            }
            catch (Exception localException1) {
                // Write failures are printed and otherwise ignored, so the session continues.
                localException1.printStackTrace();
            }
        }
    }
    
    /** Updates the modification time of the cached file by rewriting its first byte. */
    private void touchFile() {
        try {
            File cacheFile;
            cacheFile = currentTask.cacheFile;
            RandomAccessFile localRandomAccessFile;
            int firstByte;
            // Reading and rewriting the first byte changes the modification time without altering
            // the content. An empty file has no byte to rewrite, so its time is set directly.
            firstByte = (localRandomAccessFile = new RandomAccessFile(cacheFile, "rw")).read();
            localRandomAccessFile.seek(0L);
            if (firstByte != -1)
                localRandomAccessFile.write(firstByte);
            else
                cacheFile.setLastModified(System.currentTimeMillis());
            // Closed only on the success path; any exception is swallowed.
            localRandomAccessFile.close();
        }
        catch (Exception localException) {}
    }
    
    /// Window-Handling ///
    
    /**
     * Waits a random delay, counting down the remaining seconds in the log pane.
     */
    protected final void countdown() {
        
        // The delay bounds come from job.maxTabs and job.timeoutSeconds. If the upper bound is not
        // larger, it becomes the lower bound plus 1. The delay is the lower bound plus a random
        // whole number below the span: with 2 and 10 it falls between 2 and 9, and with 5 and 3 it
        // is exactly 5.
        int countPrevious = job.maxTabs;
        int countNext = job.timeoutSeconds;
        if (countNext <= countPrevious)
            countNext = countPrevious + 1;
        long currentDelay = countPrevious + (long)(Math.random() * (countNext - countPrevious));
        
        // Style 3 is applied here and currentStyle updated, so a later log(3, ...) needs no
        // attribute change.
        if (3 != currentStyle) {
            StyleConstants.setFontSize(attributes, 12);
            StyleConstants.setForeground(attributes, Color.RED);
            currentStyle = 3;
        }
        // The countdown is inserted at the document's end, outside textLength. Because all of it
        // is removed again afterwards, textLength stays correct.
        int insertPos = document.getLength();
        String localStr;
        // separatorLength is the length of the label with its surrounding spaces, needed to remove
        // the label afterwards.
        int separatorLength = (localStr = new StringBuilder(" ").append(Messages.getString(231)).append(' ').toString()).length();
        try {
            document.insertString(insertPos, localStr, attributes);
        }
        catch (Exception localException) {
            localException.printStackTrace();
        }
        int numberPos = insertPos + separatorLength;
        // Each second, the number is inserted after the label, the thread sleeps, the value drops
        // by one and the number is removed.
        while (true) {
            try {
                // wait for a second and display the remaining seconds //
                String secondsStr = Long.toString(currentDelay);
                document.insertString(numberPos, secondsStr, attributes);
                try {
                    Thread.sleep(1000L);
                }
                catch (Exception localException1) {}
                currentDelay -= 1L;
                document.remove(numberPos, secondsStr.length());
            }
            catch (Exception localException1) {}
            // Stops when the delay is used up or the state leaves 1, for example after a cancel.
            if ((state != 1) || (currentDelay <= 0L)) break;
        }
        try {
            // Finally removes the label itself.
            document.remove(numberPos - separatorLength, separatorLength);
        }
        catch (Exception localException2) {}
    }
    
    /**
     * Enables or disables a component, moving the focus away before disabling it.
     * @param component Component to enable or disable.
     * @param activated Whether the component needs to be enabled.
     */
    protected static void setButtonEnabled(JComponent component, boolean activated) {
        // Focus is moved on before disabling, so it does not stay on a disabled component.
        if (!activated && component.hasFocus()) {
            component.transferFocus();
        }
        component.setEnabled(activated);
    }
    
    /**
     * Writes an exception to the log pane.
     * @param message Log message or {@code null}.
     * @param exception Exception instance.
     */
    protected final void logException(String message, Exception exception) {
        
        int startIndex;
        String className = exception.getClass().toString();
        // The class name is shortened as in sendErrorResponse: "class
        // java.io.FileNotFoundException" becomes "FileNotFound". If there is no package dot, or no
        // suffix after the last dot, nothing is logged at all.
        if ((startIndex = className.lastIndexOf(46) + 1) > 0) {
            int endIndex;
            if ((endIndex = className.lastIndexOf("Exception")) == -1)
                endIndex = className.lastIndexOf("Error");
            if (startIndex < endIndex) {
                StringBuilder localStringBuffer = new StringBuilder(100).append(' ');
                if (message != null)
                    localStringBuffer.append(message).append(' ');
                localStringBuffer.append(className, startIndex, endIndex);
                String strMessage;
                // The exception's message follows after ": " when present.
                if ((strMessage = exception.getMessage()) != null)
                    localStringBuffer.append(": ").append(strMessage);
                log(3, localStringBuffer.toString());
            }
        }
    }
    
    /**
     * Starts a new log line with the entry number and the current URL.
     * @param count Entry number.
     * @param prefix Text before the number or {@code null}.
     */
    protected final void logNumbered(int count, String prefix) {
        // Records where this entry starts, so logAccepted and logRejected can remove it.
        markPosition = document.getLength();
        StringBuilder markupBuilder = new StringBuilder("\n");
        if (prefix != null)
            markupBuilder.append(prefix);
        // Counts below 10 get an extra space so one- and two-digit numbers line up. With a prefix
        // of four spaces, count 7 gives a newline, five spaces and "7 ".
        if (count < 10)
            markupBuilder.append(' ');
        // The number is drawn monospaced. The font family is set directly on the shared
        // attributes, so it is switched back to Dialog before the URL is logged.
        StyleConstants.setFontFamily(attributes, "Monospaced");
        log(1, markupBuilder.append(count).append(' ').toString());
        StyleConstants.setFontFamily(attributes, "Dialog");
        // The URL is shown percent-decoded.
        log(2, CacheSession.decodePercent(currentUrl.spec));
    }
    
    /**
     * Replaces percent-encoded characters of the input with the characters
     * they stand for; control characters are dropped. Decoding is repeated
     * while it produces new percent signs.
     * @param queryString Text to decode.
     * @return Decoded text.
     */
    private static String decodePercent(String queryString) {
        
        // Text without '%' is returned unchanged.
        if (queryString.indexOf('%') == -1) {
            return queryString;
        }
        int countWork = 0;
        char currentChar = ' ';
        boolean wasEncoded = false;
        
        int lastIndex = 0;
        int queryLength = queryString.length();
        StringBuilder resultBuffer = new StringBuilder(queryLength);
        do {
            lastIndex = 0;
            wasEncoded = false;
            countWork = 0;
            int rangeEnd;
            // A '%' is decoded only when two more characters follow it.
            while (((countWork = queryString.indexOf('%', countWork)) != -1) && ((rangeEnd = countWork + 2) + 1 <= queryLength)) {
                // read the first hex character //
                countWork++;
                currentChar = queryString.charAt(countWork);
                // Hex digit values: subtracting 'W' from a to f, or '7' from A to F, gives 10 to
                // 15. For example, 'c' - 'W' = 12.
                if ((currentChar <= '9') && (currentChar >= '0'))
                    rangeEnd = currentChar - '0';
                else if ((currentChar >= 'a') && (currentChar <= 'f'))
                    rangeEnd = currentChar - 'W';
                else if ((currentChar >= 'A') && (currentChar <= 'F'))
                    rangeEnd = currentChar - '7';
                else
                    continue;
                // shift the value to left //
                rangeEnd <<= 4;
                // read the second hex character //
                countWork++;
                // A non-hex character leaves the sequence as it was, and the search resumes after
                // the characters already read.
                currentChar = queryString.charAt(countWork);
                if ((currentChar <= '9') && (currentChar >= '0'))
                    rangeEnd += currentChar - '0';
                else if ((currentChar >= 'a') && (currentChar <= 'f'))
                    rangeEnd += currentChar - 'W';
                else if ((currentChar >= 'A') && (currentChar <= 'F'))
                    rangeEnd += currentChar - '7';
                else
                    continue;
                // replace the escape sequence with its character //
                if (rangeEnd == 37)
                    wasEncoded = true;
                // The value 37 is '%' itself, so decoding it means another pass is needed. For
                // example, "%2541" becomes "%41" in the first pass and "A" in the second.
                resultBuffer.append(queryString, lastIndex, countWork - 2);
                // Values below 32 are control characters and are dropped, so "%0A" disappears.
                if (rangeEnd >= 32)
                    resultBuffer.append((char) rangeEnd);
                countWork++;
                lastIndex = countWork;
            }
            // If no sequence was decoded, the input is returned as is.
            if (lastIndex == 0)
                return queryString;
            // close the result string //
            queryString = resultBuffer.append(queryString.substring(lastIndex)).toString();
            
            // One pass is enough unless a '%' was produced, so "a%20b" returns "a b" after a
            // single pass.
            if (!wasEncoded) {
                return queryString;
            }
            // Another pass runs over the new text, with the buffer emptied first.
            queryLength = queryString.length();
            resultBuffer.setLength(0);
        }
        while (true);
    }
    
    /**
     * Displays the log message.
     * @param messageStyle Rendering style.
     * @param logMessage Text to append.
     */
    protected final void log(int messageStyle, String logMessage) {
        
        // Style 0 is a 15-point blue heading, 1 is 12-point green, 2 is 12-point black and 3 is
        // 12-point red; other values keep the current attributes. The attributes are rewritten
        // only when the style changes.
        if (currentStyle != messageStyle) {
            switch (messageStyle) {
                case 0:
                    StyleConstants.setFontSize(attributes, 15);
                    StyleConstants.setForeground(attributes, Color.BLUE);
                    break;
                case 1:
                    StyleConstants.setFontSize(attributes, 12);
                    StyleConstants.setForeground(attributes, infoColor);
                    break;
                case 2:
                    StyleConstants.setFontSize(attributes, 12);
                    StyleConstants.setForeground(attributes, Color.BLACK);
                    break;
                case 3:
                    StyleConstants.setFontSize(attributes, 12);
                    StyleConstants.setForeground(attributes, Color.RED);
                    break;
                default:
                    break;
            }
            currentStyle = messageStyle;
        }
        try {
            // Once more than 1,000,000 characters have been logged, the whole document is cleared
            // before the new text is added.
            if (textLength > 1000000)
                try {
                    document.remove(0, textLength);
                    textLength = 0;
                }
                catch (Exception localException) {}
            // Text goes at textLength, the end of what log itself has written.
            document.insertString(textLength, logMessage, attributes);
            int length = logMessage.length();
            int index;
            textLength += length;
            // When auto-scroll is on and the text contains a newline, the caret goes to the start
            // of its last line. For example, textLength 100 before the 5-character message
            // "ab\ncd" gives caret 105 - 3 + 1 = 103.
            if (config.settings.autoSave)
                if ((index = logMessage.lastIndexOf('\n')) >= 0) {
                    logPane.setCaretPosition(textLength - (length - index) + 1);
                }
        }
        catch (Exception localException) {
            // Insertion failures are ignored, and textLength is then not advanced.
            return;
        }
    }
    
    /// Cache Processing ///
    
    /**
     * Writes the request line of the current URL to the output file.
     * @param path Request path to record.
     */
    protected final void writeRequest(String path) {
        
        StringBuilder strHeader = new StringBuilder(250);
        
        // check the submission method //
        byte[] postData = currentUrl.postData;
        // Form data produces a POST line with Content-Length, otherwise a GET line, and each
        // header block ends in a blank line. For path /a with 7 bytes of data, the header is "POST
        // /a", "Content-Length:7" and an empty line, followed by the 7 bytes and two newlines.
        if (postData != null) {
            strHeader.append("POST ").append(path).append('\n');
            int tempLength = postData.length;
            strHeader.append("Content-Length:").append(tempLength);
            strHeader.append("\n\n");
        } else
            strHeader.append("GET ").append(path).append('\n').append('\n');
        // write the request //
        byte[] requestData;
        String requestStr = strHeader.toString();
        try {
            // UTF-8 is tried first, with the platform default as a fallback.
            requestData = requestStr.getBytes(StandardCharsets.UTF_8);
        }
        catch (Exception localException1) {
            requestData = requestStr.getBytes();
        }
        try {
            outputStream.write(requestData);
            
            if (postData != null) {
                outputStream.write(postData);
                outputStream.write(new byte[] {
                        10, 10});
            }
            // writeCount rises only when every write before it succeeded; write errors are
            // ignored.
            writeCount++;
            outputStream.flush();
        }
        catch (Exception localException2) {}
    }
}
