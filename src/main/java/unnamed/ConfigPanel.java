/*
 * Provides an abstract Swing frame for editing a list of named settings entries: it shows one
 * entry at a time across several tabs, writes it back, and prepares it for a run. The constructor
 * loads window preferences through getStore, may ask for a password that is checked against an
 * encrypted token, and fills entryListModel from the files in the cache folder, or with one new
 * entry. open() then builds the UI. loadSettings copies currentEntry into the widgets,
 * saveSettings copies the widgets back, and applyAndStart saves the entry and pushes its rules
 * into CookieStore. actionPerformed sends button clicks to these methods by source. Subclasses
 * supply the general and rules tabs, new entries, the serializer and the store.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

public abstract class ConfigPanel extends JFrame implements Presenter, ActionListener, ChangeCallback {

	/**
	 * Shared configuration singleton; its sites list backs surfSetCombo, and loadSettings changes
	 * its selected site and currentSite.
	 */
	public static final AppConfig config = AppConfig.INSTANCE;

	/**
	 * When non-null, close and a cancelled password prompt dispose this frame and call onConfirm
	 * on it instead of calling System.exit.
	 */
	final MainWindow2 owner;
	public final String cacheFolder;
	protected final String title;
	final String[] domains;
	/**
	 * Option map read for the keys "select", "start", "timeOut" and "timeOutConnect".
	 */
	public final OptionMap cacheConfigStore;
	/**
	 * Window and protection preferences, loaded in the constructor and written back by
	 * saveWindowState; lastSavedPath holds the Base64 password token made by savePassword.
	 */
	public BrowserPreferences settings;
	/**
	 * The entry shown in the widgets; it stays null until buildUi selects a row, and most methods
	 * below dereference it without a check.
	 */
	public SettingsBase currentEntry;
	private JSplitPane splitPane;
	/**
	 * createButton registers this frame as the listener, so clicks reach actionPerformed and then
	 * applyAndStart; buildUi also makes it the root pane's default button.
	 */
	public final JButton startButton = createButton(182);
	/**
	 * Clicks go to actionPerformed, which calls showTab with the name of the selected tab's
	 * component.
	 */
	private final IconButton passwordButton = new IconButton(ImageResources.getIcon(56));
	final JPopupMenu contextMenu = new JPopupMenu();
	/**
	 * Popup handler shared by domainArea and the cookieTable's default String cell editor
	 * component.
	 */
	private TextPopupMenu mouseHandler = new TextPopupMenu();
	/**
	 * Sorted list of entries; buildUi looks up the saved default set in it with indexOfName, and
	 * savePassword walks all of it.
	 */
	final SortedSetList entryListModel = new SortedSetList();

	final JList entryList = new JList(entryListModel);
	/**
	 * True from construction, set to false at the start of buildUi and back to true only after
	 * loadSettings has filled the widgets.
	 */
	public boolean updatingEntries = true;

	public final JLabel domainLabel = new JLabel(Messages.getString(289));
	public final JLabel surfSetLabel = new JLabel(Messages.getString(282));
	public final JLabel domainCheckLabel = new JLabel(Messages.getString(287));
	public final JLabel pathLabel = new JLabel(Messages.getString(226));
	public final JLabel timeoutCheckLabel = new JLabel(Messages.getString(231));
	public final JLabel timeoutLabel = new JLabel(Messages.getString(229));
	public final JLabel timeoutConnectLabel = new JLabel(Messages.getString(228));
	public final JLabel enabledLabel = new JLabel(Messages.getString(237));

	/**
	 * Holds one URL prefix per line; splitLines reads it, so blank lines and lines starting with
	 * '#' are ignored.
	 */
	public final JTextArea domainArea = new JTextArea("https://www.");
	public final JCheckBox domainCheckBox = new JCheckBox(Messages.getString(286));

	/**
	 * The button type and icon depend on OperatingSystem.isMac.
	 */
	public final JButton clearButton = OperatingSystem.isMac ? new JButton(ImageResources.getIcon(32))
			: new IconButton(ImageResources.getIcon(33), 7);

	public final JComboBox surfSetCombo = new JComboBox(config.sites);

	public JTextField timeoutField;
	public JTextField timeoutConnectField;
	public final JCheckBox timeoutCheckBox = new JCheckBox(Messages.getString(230));
	public final JCheckBox enabledCheckBox = new JCheckBox(Messages.getString(225));
	public final JCheckBox secureCheckBox = new JCheckBox(Messages.getString(224));
	/**
	 * Holds the file name template that expandTemplate turns into folderName; pathListener watches
	 * its document.
	 */
	public final JTextField pathField = SwingHelper.createTextField(new AlphanumericDocument(), null, 20);
	private final PathDocumentListener pathListener = new PathDocumentListener(this, pathField);

	public final JTextPane infoPane = createHtmlPane();

	protected final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Three options with values 0, 1 and 2; the archiveCombo index is loaded from retryCount, and
	 * the selected item's value is saved back to it.
	 */
	private static final IntKey[] archiveOptions = { new OptionItem(0, 216), new OptionItem(1, 215),
			new OptionItem(2, 214) };

	private final JComboBox archiveCombo = new JComboBox(new ComboSelectionModel(0, archiveOptions));

	private final JComboBox contentTypeCombo = new JComboBox(SurfSetCodec.defaultFilters);

	private final JTextField contentTypeField = SwingHelper.createTextField((PlainDocument) null, (String) null, 0);

	final JButton contentTypeButton = new JButton(Messages.getString(211));
	public final RulePanel rulesPanel = new RulePanel(this);
	private final JCheckBox caseSensitiveCheckBox = new JCheckBox();
	/**
	 * Choices for column 0 of rulesTable; cookieOptions further down uses the same message keys in
	 * a different order for cookieTable.
	 */
	static final IntKey[] fileOptions = { new OptionItem(0, 856), new OptionItem(1, 855),
			new OptionItem(2, 854) };

	final RuleTableModel2 rulesModel = new RuleTableModel2();
	final JTable rulesTable = new JTable(rulesModel);
	private final JScrollPane rulesScroll = new JScrollPane(rulesTable);
	/**
	 * Sort state passed to rulesModel.setRowChecked each time loadSettings runs; cookieSortColumn
	 * and cookieSortAscending mirror it for the cookie table.
	 */
	int rulesSortColumn = 0;
	boolean rulesSortAscending = true;
	private final JCheckBox rulesEnabledCheckBox = new JCheckBox();
	public static final IntKey[] cookieOptions = { new OptionItem(0, 855), new OptionItem(1, 854),
			new OptionItem(2, 856) };

	final RuleTableModel cookieModel = new RuleTableModel();
	final JTable cookieTable = new JTable(cookieModel);
	private final JScrollPane cookieScroll = new JScrollPane(cookieTable);
	int cookieSortColumn = 0;

	boolean cookieSortAscending = true;

	private final JCheckBox cookieEnabledCheckBox = new JCheckBox(Messages.getString(188));

	private JButton cookiePasswordButton;

	/**
	 * Static, so it outlives one frame: a later ConfigPanel in the same process first tries the
	 * last password entered and shows no prompt when it still opens the token.
	 */
	private static String password = "";

	/**
	 * Bit mask where zero enables startButton and a clear bit 0x1 enables contentTypeButton;
	 * loadSettings resets it to 0.
	 */
	int validationFlags = 0;
	/**
	 * setComponentEnabled treats a text component whose background is errorBackground or
	 * disabledBackground as marked, and swaps between these two colours so the mark outlives
	 * enabling and disabling.
	 */
	static final Color errorBackground = new Color(255, 215, 215);
	private static final Color disabledBackground = new Color(232, 216, 216);
	/**
	 * One mouse handler and one focus handler are shared by most of the editing widgets wired in
	 * addListeners.
	 */
	public final MouseHandler mouseHelper = new MouseHandler(this);
	public final FocusHandler focusHelper = new FocusHandler(this);

	public ConfigPanel(String frameTitle, String cacheFolder, String title, String[] domains, MainWindow2 owner,
			OptionMap cacheConfigStore) {
		super(frameTitle);
		setIconImages(ImageResources.windowIcons);
		this.owner = owner;
		this.cacheFolder = cacheFolder;
		this.title = title;
		this.domains = domains;
		this.cacheConfigStore = cacheConfigStore;
		addWindowListener(new WindowCloseListener4(this));

		// The meta file is loaded into a fresh BrowserPreferences before defaultSetName is read,
		// so the "select" option can then override the stored name.
		ReportSettingsStore store = getStore();
		BrowserPreferences prefs = new BrowserPreferences();
		store.loadFile(store.metaFile, store.metaFileName, store.metaHeader, 1, prefs);
		this.settings = prefs;
		this.settings.defaultSetName = cacheConfigStore.getString("select", this.settings.defaultSetName);
		// A token means the settings are protected; without one, no prompt is shown.
		if (this.settings.lastSavedPath != null) {
			// protected settings: ask until the password matches or the dialog is cancelled
			boolean unlocked = true;
			// The static password from an earlier unlock is tried first; the dialog repeats until
			// the entered text opens the token or the user cancels.
			if (!checkPassword(password)) {
				JTextField field = SwingHelper.createTextField(new LimitedDocument(), "", 10);
				do {
					if (!SwingHelper.confirmOption(this, 187, new Object[] { Messages.getString(187), field },
							new String[] { Messages.getString(980), Messages.getString(971) })) {
						unlocked = false;
						break;
					}
					ConfigPanel.password = field.getText();
				} while (!checkPassword(password));
			}
			// After a cancel with an owner, the constructor returns early and entryListModel stays
			// empty; without an owner the whole process exits.
			if (!unlocked) {
				if (this.owner != null) {
					dispose();
					this.owner.onConfirm();
					return;
				}
				System.exit(130);
			}
		}

		// File.list returns null for a missing folder; an empty result is also turned into null,
		// so both cases mean there are no saved sets.
		String[] names = new File(config.dataDir, this.cacheFolder).list(new ExtensionFilter(this));
		if ((names != null) && (names.length == 0)) {
			names = null;
		}
		// With neither a token nor sets, a token is written for an empty password; saveWindowState
		// does nothing here because currentEntry is still null, and the entry loop finds no
		// entries.
		if ((this.settings.lastSavedPath == null) && (names == null)) {
			savePassword("");
		}
		SurfSetCodec codec = getSerializer();
		// With no files, one new entry from createEntry is added; otherwise each file name is
		// decoded by the codec into an entry and inserted in sort order.
		if (names == null) {
			this.entryListModel.insertSorted(createEntry());
			return;
		}
		for (String name : names) {
			this.entryListModel.insertSorted(codec.createSurfSet(name));
		}
	}

	/**
	 * Builds the frame, then clicks start at once when the "start" option is present; doClick runs
	 * actionPerformed, and so applyAndStart, on the calling thread.
	 */
	public final void open() {
		buildUi();

		if (this.cacheConfigStore.containsKey("start")) {
			this.startButton.doClick();
		}
	}

	/**
	 * The shown entry is saved into its object and passed to the serializer's setDefaults before
	 * the window state is stored and the frame is disposed.
	 */
	public final void close() {
		if (this.currentEntry != null) {
			saveSettings();
			getSerializer().setDefaults(this.currentEntry);
		}

		saveWindowState();
		dispose();
		if (this.owner != null) {
			this.owner.onConfirm();
			return;
		}

		System.exit(130);
	}

	/**
	 * Builds the set list, the tabs (general, rules, cookie, authentication), the split pane and
	 * the bottom buttons, then loads currentEntry into the widgets and restores the saved bounds.
	 * createGeneralTab and createRulesTab are called during this, while currentEntry is already
	 * set.
	 */
	public void buildUi() {
		this.updatingEntries = false;
		NewSetAction newAction = new NewSetAction(this, Messages.getString(994));
		DuplicateSetAction duplicateAction = new DuplicateSetAction(this, Messages.getString(60));
		DeleteSetAction deleteAction = new DeleteSetAction(this, Messages.getString(986));
		RenameSetAction renameAction = new RenameSetAction(this, Messages.getString(990));

		// One NewSetAction drives both the context menu item and the bottom button.
		this.contextMenu.add(newAction);
		JButton newButton = new JButton(newAction);
		newButton.setToolTipText(Messages.getString(993));
		newButton.setOpaque(false);

		this.contextMenu.add(duplicateAction);
		this.contextMenu.add(deleteAction);
		this.contextMenu.add(renameAction);
		this.passwordButton.setToolTipText(Messages.getString(981));
		this.passwordButton.setRolloverEnabled(true);
		this.passwordButton.addActionListener(this);
		getRootPane().setDefaultButton(this.startButton);

		JLabel label = new JLabel("Set", 0);
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		label.setBorder(new BevelBorder2());

		// Selection mode 0 is single selection, so at most one set is current.
		this.entryList.getSelectionModel().setSelectionMode(0);
		this.entryList.setVisibleRowCount(1);

		// Picks the saved default set by name and falls back to row 0 when indexOfName returns -1;
		// currentEntry is set before the selection listener is added, so this first selection does
		// not reach that listener.
		int selectedIndex = this.entryListModel.indexOfName(this.settings.defaultSetName);
		this.entryList.setSelectedIndex(selectedIndex != -1 ? selectedIndex : 0);
		this.currentEntry = ((SettingsBase) this.entryList.getSelectedValue());

		this.entryList.getSelectionModel().addListSelectionListener(new SetSelectionListener(this));
		this.entryList.addMouseListener(new EntryListMouseListener(this, deleteAction, renameAction));

		// Wraps the list's existing renderer instead of replacing it.
		ListCellRenderer renderer = this.entryList.getCellRenderer();
		if (renderer != null) {
			this.entryList.setCellRenderer(new ListRendererWrapper(this, renderer));
		}

		JScrollPane setsScroll = new JScrollPane(this.entryList);
		setsScroll.getViewport().setBackground(Color.WHITE);
		setsScroll.setAutoscrolls(false);
		setsScroll.setOpaque(false);

		// These values go into the global UIManager defaults, not just into this tabbed pane.
		UIManager.put("TabbedPane.tabsOpaque", Boolean.FALSE);
		UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);
		this.tabbedPane.setBorder(BorderFactory.createEmptyBorder());
		this.tabbedPane.addChangeListener(new TabChangeListener(this));

		this.tabbedPane.addTab(Messages.getString(292), createGeneralTab());
		this.tabbedPane.addTab(Messages.getString(219), wrapScroll(createRulesTab()));

		// cookie rules tab
		JTabbedPane tabbedPane = this.tabbedPane;
		String cookieTitle = Messages.getString(202);
		JTextPane cookieHelpPane = createHtmlPane();
		cookieHelpPane.setText(Messages.getString(201));
		CookieNewAction cookieNewAction = new CookieNewAction(this, Messages.getString(831));
		CookieCopyAction cookieCopyAction = new CookieCopyAction(this, Messages.getString(55));
		CookieDeleteAction cookieDeleteAction = new CookieDeleteAction(this, Messages.getString(986));
		CookieClearAction cookieClearAction = new CookieClearAction(this, Messages.getString(56));
		// Cookie tab: it uses rulesTable and rulesModel with the cookie actions and menu; the
		// panel is named "Cookie".
		JPopupMenu cookieMenu = new JPopupMenu();
		cookieMenu.add(cookieNewAction);
		cookieMenu.add(cookieCopyAction);
		cookieMenu.add(cookieDeleteAction);
		cookieMenu.add(cookieClearAction);
		CookieTableMouseListener cookieMouseListener = new CookieTableMouseListener(this, cookieNewAction,
				cookieCopyAction, cookieDeleteAction, cookieMenu);
		this.rulesTable.setShowGrid(false);
		this.rulesTable.setRowMargin(0);
		this.rulesTable.setShowHorizontalLines(false);
		this.rulesTable.setShowVerticalLines(false);
		// Mode 2 allows multiple interval selection; auto resize mode 4 resizes all columns.
		this.rulesTable.getSelectionModel().setSelectionMode(2);
		this.rulesTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		this.rulesTable.setAutoResizeMode(4);
		this.rulesTable.setRowHeight(18);
		this.rulesTable.addMouseListener(cookieMouseListener);
		JTableHeader rulesHeader = this.rulesTable.getTableHeader();
		rulesHeader.setReorderingAllowed(false);
		rulesHeader.setBackground(Color.WHITE);
		rulesHeader.addMouseListener(new CookieHeaderListener(this));
		TableColumnModel rulesColumns = this.rulesTable.getColumnModel();
		// One NameCellRenderer draws all three columns; column 0 is edited with a combo over
		// fileOptions, and columns 1 and 2 with text fields that use different filtering
		// documents.
		NameCellRenderer nameRenderer = new NameCellRenderer(1, fileOptions);
		TableColumn optionColumn = rulesColumns.getColumn(0);
		optionColumn.setCellRenderer(nameRenderer);
		JComboBox optionBox = new JComboBox(fileOptions);
		optionColumn.setCellEditor(new DefaultCellEditor(optionBox));
		ColumnFocusListener columnFocusListener = new ColumnFocusListener(this);
		configureColumn(rulesColumns.getColumn(1), new AlphaNumericNormalizer(), nameRenderer, columnFocusListener);
		configureColumn(rulesColumns.getColumn(2), new SlashNormalizer(), nameRenderer, columnFocusListener);
		this.rulesModel.addTableModelListener(new CookieModelListener(this));
		this.rulesEnabledCheckBox.setText(Messages.getString(196));
		this.rulesEnabledCheckBox.setOpaque(false);
		this.rulesScroll.getViewport().setBackground(Color.WHITE);
		this.rulesScroll.getViewport().addMouseListener(cookieMouseListener);
		this.rulesScroll.setOpaque(false);
		CellConstraints cookieCc = new CellConstraints();
		FormLayout cookieLayout = new FormLayout("3dlu, f:p:g, 3dlu", "p, f:p:g, p");
		JPanel cookiePanel = new JPanel(cookieLayout);
		cookiePanel.setOpaque(false);
		cookiePanel.add(cookieHelpPane, cookieCc.xy(2, 1));
		cookiePanel.add(this.rulesScroll, cookieCc.xyw(1, 2, 3));
		cookiePanel.add(this.rulesEnabledCheckBox, cookieCc.xyw(2, 3, 2));
		// wrapScroll copies this name onto the tab's scroll pane, which is what passwordButton
		// passes to showTab.
		cookiePanel.setName("Cookie");
		tabbedPane.addTab(cookieTitle, wrapScroll(cookiePanel));

		// authentication tab
		JTabbedPane tabbedPane2 = this.tabbedPane;
		String authTitle = Messages.getString(195);
		JTextPane cookieHelpPane2 = createHtmlPane();
		cookieHelpPane2.setText(Messages.getString(194));
		AuthNewAction authNewAction = new AuthNewAction(this, Messages.getString(831));
		AuthCopyAction authCopyAction = new AuthCopyAction(this, Messages.getString(55));
		AuthDeleteAction authDeleteAction = new AuthDeleteAction(this, Messages.getString(986));
		AuthClearAction authClearAction = new AuthClearAction(this, Messages.getString(56));
		JPopupMenu authMenu = new JPopupMenu();
		authMenu.add(authNewAction);
		authMenu.add(authCopyAction);
		authMenu.add(authDeleteAction);
		authMenu.add(authClearAction);
		AuthTableMouseListener authMouseListener = new AuthTableMouseListener(this, authNewAction, authCopyAction,
				authDeleteAction, authMenu);
		this.cookieTable.setShowGrid(false);
		this.cookieTable.setRowMargin(0);
		this.cookieTable.setShowHorizontalLines(false);
		this.cookieTable.setShowVerticalLines(false);
		this.cookieTable.getSelectionModel().setSelectionMode(2);
		this.cookieTable.setPreferredScrollableViewportSize(new Dimension(10, 20));
		// Auto resize mode 3 gives extra width to the last column only.
		this.cookieTable.setAutoResizeMode(3);
		this.cookieTable.setRowHeight(18);
		this.cookieTable.addMouseListener(authMouseListener);
		TableCellEditor defaultEditor;
		Component editorComponent;
		// The default String editor component is fetched once, with a null value at row 0, column
		// 0, and the popup handler is attached to it; JTable's default editor reuses that one
		// component for every cell.
		if ((defaultEditor = this.cookieTable.getDefaultEditor(String.class)) != null
				&& (editorComponent = defaultEditor.getTableCellEditorComponent(this.cookieTable, null, false, 0,
						0)) != null) {
			editorComponent.addMouseListener(this.mouseHandler);
		}
		JTableHeader cookieHeader = this.cookieTable.getTableHeader();
		cookieHeader.setReorderingAllowed(false);
		cookieHeader.setBackground(Color.WHITE);
		cookieHeader.addMouseListener(new AuthHeaderListener(this));
		TableColumnModel cookieColumns = this.cookieTable.getColumnModel();
		TextCellRenderer textRenderer = new TextCellRenderer();
		TableColumn cookieOptionColumn = cookieColumns.getColumn(0);
		cookieOptionColumn.setCellRenderer(textRenderer);
		// Column 0 is edited with a combo over cookieOptions; the other three columns use one
		// shared TextCellRenderer.
		JComboBox cookieOptionBox = new JComboBox(cookieOptions);
		cookieOptionColumn.setCellEditor(new DefaultCellEditor(cookieOptionBox));
		cookieColumns.getColumn(1).setCellRenderer(textRenderer);
		cookieColumns.getColumn(2).setCellRenderer(textRenderer);
		cookieColumns.getColumn(3).setCellRenderer(textRenderer);
		this.cookieScroll.getViewport().setBackground(Color.WHITE);
		this.cookieScroll.getViewport().addMouseListener(authMouseListener);
		this.cookieScroll.setOpaque(false);

		JTextPane timeoutHelpPane = createHtmlPane();
		timeoutHelpPane.setText(Messages.getString(193));
		timeoutHelpPane.setOpaque(false);

		// Tooltip key 185 is used when a token exists that an empty password does not open,
		// otherwise 186; actionPerformed sets the same pair when the password changes.
		int pwTooltip = (this.settings.lastSavedPath != null) && (!checkPassword("")) ? 185 : 186;
		// Made through createButton, so its clicks reach the password branch of actionPerformed.
		JButton pwdButton = createButton(187);
		pwdButton.setToolTipText(Messages.getString(pwTooltip));
		this.cookiePasswordButton = pwdButton;
		this.cookieEnabledCheckBox.setOpaque(false);

		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("p:g", "p");
		LabeledSection section = new LabeledSection(layout, "10dlu, p:g, 0px", "min, 2dlu, p:g");
		section.add(timeoutHelpPane, cc.xy(1, 1));
		section.setTitle(220, -1);

		FormLayout layout2 = new FormLayout("3dlu, p, f:p:g", "p, f:p:g, 3dlu, p, 3dlu, p, 3dlu, p");
		JPanel panel = new JPanel(layout2);
		panel.setOpaque(false);
		panel.add(cookieHelpPane2, cc.xyw(2, 1, 2));
		panel.add(this.cookieScroll, cc.xyw(1, 2, 3));
		panel.add(this.cookieEnabledCheckBox, cc.xyw(2, 4, 2));
		panel.add(this.cookiePasswordButton, cc.xy(2, 6));
		panel.add(section, cc.xyw(2, 8, 2));

		// The panel name is a help topic chosen by the configured language index.
		panel.setName(HelpTopics.authenticationHelp[((AbstractConfig) config).languageIndex]);
		tabbedPane2.addTab(authTitle, wrapScroll(panel));

		CellConstraints cc2 = new CellConstraints();
		// Left side of the split pane: a centred "Set" header above the scrolling set list.
		FormLayout innerLayout = new FormLayout("1dlu, f:p:g, 1dlu", "1dlu, p, f:p:g");
		JPanel outerPanel = new JPanel(innerLayout);
		outerPanel.add(label, cc2.xy(2, 2));
		outerPanel.add(setsScroll, cc2.xy(2, 3));

		// Zero minimum sizes let the divider move fully to either edge.
		Dimension zeroSize = new Dimension(0, 0);
		outerPanel.setMinimumSize(zeroSize);

		// On Mac the tabbed pane goes straight into the split pane; elsewhere it is wrapped in a
		// GradientPanel2. Split orientation 1 is horizontal, placing the set list on the left.
		if (OperatingSystem.isMac) {
			this.tabbedPane.setMinimumSize(zeroSize);
			this.splitPane = new JSplitPane(1, true, outerPanel, this.tabbedPane);
		} else {
			JPanel tabsWrapper = new GradientPanel2(new BorderLayout());
			tabsWrapper.add(this.tabbedPane, "Center");
			tabsWrapper.setMinimumSize(zeroSize);
			this.splitPane = new JSplitPane(1, true, outerPanel, tabsWrapper);
		}

		this.splitPane.setDividerSize(2);
		this.splitPane.setBorder(BorderFactory.createEmptyBorder());
		// Resize weight 0.2 gives the left side 20% of any extra width.
		this.splitPane.setResizeWeight(0.2D);
		this.splitPane.setDividerLocation(0.5D);
		this.splitPane.setContinuousLayout(true);

		FormLayout bottomLayout = new FormLayout("10dlu, p, f:p:g, p, f:p:g, p,10dlu", "2dlu, p, 2dlu");
		JPanel bottomPanel = new ResizeGripPanel(bottomLayout);
		bottomPanel.add(newButton, cc2.xy(2, 2));
		bottomPanel.add(this.startButton, cc2.xy(4, 2));
		bottomPanel.add(this.passwordButton, cc2.xy(6, 2));
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this.splitPane, "Center");
		contentPane.add(bottomPanel, "South");
		// Widgets are filled only after every component exists; updatingEntries goes back to true
		// right after.
		loadSettings();
		this.updatingEntries = true;
		pack();
		// The saved bounds replace the size that pack computed.
		setLocation(this.settings.mainBounds.left, this.settings.mainBounds.top);
		setSize(this.settings.mainBounds.width, this.settings.mainBounds.height);

		// A saved divider is used only when it lies strictly between 0 and the window width; with
		// a width of 800, a value of 250 is applied and 0 or 900 are ignored.
		if ((this.settings.dividerPosition > 0)
				&& (this.settings.dividerPosition < this.settings.mainBounds.width)) {
			this.splitPane.setDividerLocation(this.settings.dividerPosition);
		}

		// In offline mode the frame is built but not shown.
		if (!config.offline) {
			setVisible(true);
		}
	}

	protected abstract Component createGeneralTab();

	/**
	 * Wires mouse, focus and document listeners onto the general tab's widgets and creates
	 * timeoutField and timeoutConnectField from currentEntry. It must run after buildUi has chosen
	 * currentEntry and before loadSettings, saveSettings or updateTimeoutFields touch those two
	 * fields. Any Throwable stops the wiring at that point and is discarded.
	 */
	public final void addListeners() {
		try {
			this.domainArea.addMouseListener(this.mouseHandler);
			this.domainArea.addMouseListener(this.mouseHelper);
			this.domainArea.setDragEnabled(true);
			this.domainArea.getDocument()
					.addDocumentListener(new DomainDocumentListener(this, this.domainArea));

			// Ctrl+Z and Ctrl+Y undo and redo in the domain list.
			addUndoSupport(this.domainArea);
			this.domainLabel.addMouseListener(new HoverFocusHandler(this, this.domainArea));
			this.domainCheckBox.addMouseListener(this.mouseHelper);
			this.domainCheckBox.addFocusListener(this.focusHelper);
			this.domainCheckBox.setOpaque(false);

			this.domainCheckLabel
					.addMouseListener(new HoverFocusHandler(this, null, this.domainCheckBox));

			this.surfSetLabel.addMouseListener(this.mouseHelper);

			this.clearButton.addMouseListener(this.mouseHelper);
			this.clearButton.addFocusListener(this.focusHelper);
			this.clearButton.setRolloverEnabled(true);
			this.clearButton.setOpaque(false);
			this.clearButton.addActionListener(new ClearAction(this));

			// The listener goes on the combo's first child component as well as on the combo
			// itself.
			this.surfSetCombo.getComponent(0).addMouseListener(this.mouseHelper);

			this.surfSetCombo.addFocusListener(this.focusHelper);
			this.surfSetCombo.setMaximumRowCount(20);
			this.surfSetCombo.setOpaque(false);
			this.timeoutCheckBox.addActionListener(this);
			this.timeoutCheckBox.addMouseListener(this.mouseHelper);
			this.timeoutCheckBox.addFocusListener(this.focusHelper);
			this.timeoutCheckBox.setOpaque(false);
			// The DigitDocument is seeded with the entry's value; saveSettings reads it back
			// through getValue, passing the current value as the fallback.
			this.timeoutField = SwingHelper.createTextField(
					new DigitDocument(this.currentEntry.maxTabs), null, 5);

			this.timeoutField.addMouseListener(this.mouseHelper);
			addUndoSupport(this.timeoutField);
			this.timeoutConnectField = SwingHelper.createTextField(
					new DigitDocument(this.currentEntry.timeoutSeconds), null, 5);

			this.timeoutConnectField.addMouseListener(this.mouseHelper);

			this.timeoutCheckLabel.addMouseListener(new HoverFocusHandler(this, this.timeoutField,
					this.timeoutCheckBox));

			this.timeoutLabel.addMouseListener(this.mouseHelper);
			this.timeoutConnectLabel.addMouseListener(this.mouseHelper);
			this.pathField.addMouseListener(this.mouseHelper);
			this.pathField.getDocument().addDocumentListener(this.pathListener);
			this.enabledCheckBox.addMouseListener(this.mouseHelper);
			this.enabledCheckBox.addFocusListener(this.focusHelper);
			this.enabledCheckBox.setOpaque(false);
			this.secureCheckBox.addMouseListener(this.mouseHelper);
			this.secureCheckBox.addFocusListener(this.focusHelper);
			this.secureCheckBox.setOpaque(false);

			this.pathLabel
					.addMouseListener(new HoverFocusHandler(this, null, this.enabledCheckBox));

			this.infoPane.setBorder(BorderFactory.createEmptyBorder());
		} catch (Throwable localThrowable) {
		}
	}

	/**
	 * Replaces every [placeholder] of the template: domain, surfSet, cacheArchiv, otherwise a date pattern.
	 */
	protected final String expandTemplate(String template) {
		// Two cases from the code: with an empty domainArea, "[domain]" becomes the bare word
		// "domain", because value keeps the placeholder text; any other name, such as "[yyyy]", is
		// treated as a SimpleDateFormat pattern in the English locale, so month and day names come
		// out in English.
		StringBuilder sb = new StringBuilder(50);
		try {
			int prevEnd = 0;
			int searchFrom = 0;
			int start;
			int end;
			// The closing bracket is searched from the opening one, so text after an unmatched '['
			// is left as it is.
			while ((start = template.indexOf('[', searchFrom)) != -1 && (end = template.indexOf(']', start)) != -1) {
				try {
					String value;
					switch (value = template.substring(start + 1, end)) {
						case "domain": {
							String[] selectedItems;
							if ((selectedItems = splitLines(this.domainArea)).length > 0) {
								value = new Url(selectedItems[0]).domain;
							}
							break;
						}
						case "surfSet":
							value = this.surfSetCombo.getSelectedItem().toString();
							break;
						case "cacheArchiv":
							value = ((WebAssistantSettings) this.surfSetCombo.getSelectedItem()).directories[0]
									.getName();
							break;
						default:
							value = new SimpleDateFormat(value, Locale.ENGLISH).format(new Date());
							break;
					}
					// Copies the literal text between the end of the previous replacement and this
					// '['.
					sb.append(template, prevEnd, start);
					sb.append(value);
					prevEnd = searchFrom = end + 1;
				} catch (Exception e) {
					// A placeholder that fails, such as "[bad]" whose letter b is no date pattern,
					// is skipped one character on; prevEnd stays put, so its text is later copied
					// unchanged.
					searchFrom = start + 1;
				}
			}
			// A null template fails in the outer try, and the method returns an empty string.
			sb.append(template.substring(prevEnd));
		} catch (Throwable localThrowable) {
		}
		return sb.toString();
	}

	protected abstract void updateStatus(Component paramComponent);

	/**
	 * Chooses the help text for the info pane from the component under the mouse or focus; an
	 * explicit message always wins.
	 */
	public final void updateInfoText(Component originator, String message) {
		try {
			String text;
			if (message != null) {
				text = message;
			} else if ((this.domainLabel == originator) || (this.domainArea == originator)) {
				text = Messages.getString(288);
			} else if ((this.domainCheckLabel == originator) || (this.domainCheckBox == originator)) {
				text = Messages.getString(285);
			} else if ((this.timeoutCheckLabel == originator)
					|| (this.timeoutCheckBox == originator)
					|| (this.timeoutField == originator)
					|| (this.timeoutConnectField == originator)
					|| (this.timeoutLabel == originator) || (this.timeoutConnectLabel == originator)) {
				text = Messages.getString(227);
			} else if (this.pathLabel == originator) {
				text = Messages.getString(223);
			} else if (this.enabledCheckBox == originator) {
				text = Messages.getString(222);
			} else if (this.secureCheckBox == originator) {
				text = Messages.getString(221);
			} else if ((this.enabledLabel == originator) || (this.pathField == originator)) {
				// For the path widgets the text previews the expanded file name, with key 236 when
				// currentEntry is a MirrorSettings and 235 otherwise.
				text = Messages.format((this.currentEntry instanceof MirrorSettings) ? 236 : 235,
						new Object[] { config.getName(), expandTemplate(this.pathField.getText()) });
			} else {
				Container parent;
				// Unknown components are passed to the subclass through their parent; with no
				// originator or no parent, a few blank HTML lines are shown.
				if ((originator != null) && ((parent = originator.getParent()) != null)) {
					updateStatus(parent);
					return;
				}
				text = "<html><br><br><br>";
			}
			this.infoPane.setText(text);
		} catch (Throwable localThrowable) {
		}
	}

	protected abstract Component createRulesTab();

	/**
	 * Builds the panel with the archive combo, the content type section, the rulesPanel table and
	 * a checkbox whose text comes from titleKey; the panel is named by the language's
	 * followingLinksHelp topic.
	 */
	protected final Component createCookiePanel(int titleKey) {
		JTextPane helpPane = createHtmlPane();
		helpPane.setText(Messages.getString(218));
		JLabel archiveLabel = new JLabel(Messages.getString(217));
		this.archiveCombo.setMaximumRowCount(3);
		this.archiveCombo.setOpaque(false);
		this.contentTypeCombo.setOpaque(false);
		this.contentTypeButton.setToolTipText(Messages.getString(210));
		this.contentTypeButton.setOpaque(false);
		// Clicks go to actionPerformed, which turns the domain lines into rows of rulesPanel.
		this.contentTypeButton.addActionListener(this);
		this.caseSensitiveCheckBox.setText(Messages.getString(titleKey));
		this.caseSensitiveCheckBox.setOpaque(false);

		CellConstraints cc = new CellConstraints();

		FormLayout layout = new FormLayout("p, 2dlu, p, 2dlu, p, 2dlu, f:p:g, 2dlu, p", "p");
		LabeledSection section = new LabeledSection(layout);
		section.setTitle(213, -1);

		section.add(new JLabel(Messages.getString(212)), cc.xy(1, 1));
		section.add(this.contentTypeCombo, cc.xy(3, 1));
		section.add(new JLabel(Messages.getString(823)), cc.xy(5, 1));
		section.add(this.contentTypeField, cc.xy(7, 1));
		section.add(this.contentTypeButton, cc.xy(9, 1));

		FormLayout panelLayout = new FormLayout("3dlu, p, 1dlu, p, f:p:g", "p, p, 3dlu, p, 3dlu, f:p:g, p");
		JPanel panel = new JPanel(panelLayout);
		panel.setOpaque(false);
		panel.add(helpPane, cc.xyw(2, 1, 4));
		panel.add(archiveLabel, cc.xy(2, 2));
		panel.add(this.archiveCombo, cc.xy(4, 2));
		panel.add(section, cc.xyw(2, 4, 4));

		panel.add(this.rulesPanel.createComponent(), cc.xyw(1, 6, 5));

		panel.add(this.caseSensitiveCheckBox, cc.xyw(2, 7, 4));
		panel.setName(HelpTopics.followingLinksHelp[((AbstractConfig) config).languageIndex]);
		return panel;
	}

	/**
	 * Collects the rules for one option: only complete rows count, except with option 2, where
	 * incomplete rows count too. Rules that another kept rule includes are then dropped, and the
	 * method returns null instead of an empty array.
	 */
	final FilterRule[] selectedRules(int option) {
		List selectedRules = new ArrayList(((ListTableModel) this.rulesModel).rows.size());
		for (FilterRule row : (List<FilterRule>) ((ListTableModel) this.rulesModel).rows) {
			ClassNamePattern base = row;
			if (row.matchesOption(option) && (option == 2 && !base.isComplete() || base.isComplete())) {
				selectedRules.add(base);
			}
		}

		// drop every rule that another selected rule already includes
		boolean removed = false;
		// Removing through the inner iterator invalidates the outer one, so after any removal the
		// scan breaks off and starts over; it ends after a full pass with no removals. Example: if
		// A includes B and C, the first pass drops both, and the next pass drops nothing.
		do {
			Iterator outer = selectedRules.iterator();
			while (outer.hasNext()) {
				ClassNamePattern r1 = (FilterRule) outer.next();
				removed = false;
				Iterator inner = selectedRules.iterator();
				while (inner.hasNext()) {
					FilterRule r2 = (FilterRule) inner.next();
					if ((r1 != r2) && (r1.includes(r2))) {
						inner.remove();
						removed = true;
					}
				}
				if (removed) {
					break;
				}
			}
		} while (removed);

		if (selectedRules.isEmpty()) {
			return null;
		}
		FilterRule[] rules = new FilterRule[selectedRules.size()];
		selectedRules.toArray(rules);
		return rules;
	}

	/**
	 * Each column gets the shared renderer and a text editor with a black line border, whose
	 * document filters what can be typed; the focus listener is attached to the editor field.
	 */
	private static void configureColumn(TableColumn col, FilterDocument doc, NameCellRenderer renderer,
			ColumnFocusListener focusListener) {
		col.setCellRenderer(renderer);
		JTextField field = SwingHelper.createTextField(doc, "", 20);
		field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		col.setCellEditor(new DefaultCellEditor(field));
		field.addFocusListener(focusListener);
	}

	/**
	 * Copies every widget back into currentEntry, then stops cell editing in the three tables so a
	 * cell still being typed is committed to its table model. A Throwable part way through leaves
	 * the remaining fields unsaved.
	 */
	public void saveSettings() {
		try {
			this.currentEntry.urlPrefixes = splitLines(this.domainArea);
			this.currentEntry.useProxy = this.domainCheckBox.isSelected();
			this.currentEntry.keepOpen = this.timeoutCheckBox.isSelected();
			this.currentEntry.maxTabs = ((DigitDocument) this.timeoutField.getDocument())
					.getValue(this.currentEntry.maxTabs);
			this.currentEntry.timeoutSeconds = ((DigitDocument) this.timeoutConnectField.getDocument())
					.getValue(this.currentEntry.timeoutSeconds);
			this.currentEntry.fileNameTemplate = this.pathField.getText();
			// The two checkboxes are stored as 1 for selected and 0 for clear, matching the == 1
			// tests in loadSettings.
			this.currentEntry.sortOrder = (this.enabledCheckBox.isSelected() ? 1 : 0);
			this.currentEntry.proxyPort = (this.secureCheckBox.isSelected() ? 1 : 0);
			// The schedule is parsed from the combo's text first, then given the types typed in
			// contentTypeField.
			this.currentEntry.schedule.parse(this.contentTypeCombo.getSelectedItem().toString());

			this.currentEntry.schedule.parseTypes(this.contentTypeField.getText());
			((SettingsBase) this.currentEntry).retryCount = ((IntKey) this.archiveCombo.getSelectedItem()).value;

			this.currentEntry.muted = this.caseSensitiveCheckBox.isSelected();
			this.currentEntry.hidden = this.rulesEnabledCheckBox.isSelected();
			((SettingsBase) this.currentEntry).locked = this.cookieEnabledCheckBox.isSelected();
			CellEditor editor;
			if ((editor = this.rulesPanel.table.getCellEditor()) != null) {
				editor.stopCellEditing();
			}

			if ((editor = this.rulesTable.getCellEditor()) != null) {
				editor.stopCellEditing();
			}

			if ((editor = this.cookieTable.getCellEditor()) != null) {
				editor.stopCellEditing();
			}
		} catch (Throwable localThrowable) {
		}
	}

	/**
	 * Fills every widget from currentEntry, gives the two tables at least one row, sizes their
	 * columns and refreshes the enabled states; a Throwable ends it silently.
	 */
	public void loadSettings() {
		try {
			// Clearing the flags re-enables startButton and contentTypeButton in
			// updateEnabledState unless listeners set them again.
			this.validationFlags = 0;
			String text;
			String[] urlPrefixes;
			int len;
			// Each prefix is followed by '\n', so ["a", "b"] becomes "a\nb\n"; null or empty gives
			// an empty area.
			if ((urlPrefixes = this.currentEntry.urlPrefixes) != null && (len = urlPrefixes.length) != 0) {
				StringBuilder sb = new StringBuilder(500);
				for (int i = 0; i < len; ++i) {
					sb.append(urlPrefixes[i]).append('\n');
				}
				text = sb.toString();
			} else {
				text = "";
			}
			this.domainArea.setText(text);
			this.domainCheckBox.setSelected(this.currentEntry.useProxy);

			// An entry whose site label is not found falls back to the currently selected site;
			// the label is rewritten to that site's name, and the shared selection and currentSite
			// are updated too.
			int i = config.sites.indexOfName(((SettingsBase) this.currentEntry).label);
			if (i == -1) {
				i = config.sites.selectedIndex;
			}
			WebAssistantSettings site = config.sites.getSetAt(i);
			((SettingsBase) this.currentEntry).label = site.name;
			config.sites.setSelectedItem(site);
			config.currentSite = site;

			this.timeoutCheckBox.setSelected(this.currentEntry.keepOpen);
			((DigitDocument) this.timeoutField.getDocument()).setValue(this.currentEntry.maxTabs);
			((DigitDocument) this.timeoutConnectField.getDocument()).setValue(this.currentEntry.timeoutSeconds);
			this.pathField.setText(this.currentEntry.fileNameTemplate);
			this.enabledCheckBox.setSelected(this.currentEntry.sortOrder == 1);
			this.secureCheckBox.setSelected(this.currentEntry.proxyPort == 1);
			MediaRange sr = this.currentEntry.schedule;

			// The combo is selected by the pattern and path strings joined together, and the field
			// shows the header form.
			String ct = sr.toPatternString() + sr.pathToString();

			this.contentTypeCombo.setSelectedItem(ct);
			this.contentTypeField.setText(sr.toHeaderString());
			((ComboSelectionModel) this.archiveCombo.getModel())
					.setSelectedIndex(((SettingsBase) this.currentEntry).retryCount);

			this.caseSensitiveCheckBox.setSelected(this.currentEntry.muted);
			// An empty rule list gets one FilterRule(null) row, which changes the entry itself.
			if (this.currentEntry.openTabs.isEmpty()) {
				this.currentEntry.openTabs.add(new FilterRule(null));
			}
			this.rulesPanel.setData(this.currentEntry.domainFilter.root);
			this.rulesModel.setRows(this.currentEntry.openTabs);
			JTable table = this.rulesTable;
			TableColumnModel model = table.getColumnModel();
			TableModel model2 = table.getModel();
			FontMetrics fontMetrics = NameCellRenderer.fontMetrics;
			TableColumn column = model.getColumn(0);
			// Column 0 is fixed at its header text width plus 10 pixels.
			int maxWidth = fontMetrics.stringWidth(column.getHeaderValue().toString()) + 10;
			column.setPreferredWidth(maxWidth);
			column.setMinWidth(10);
			column.setMaxWidth(maxWidth);
			// The loop sizes columns count-2 down to 1: with 3 columns, columnCount starts at 2,
			// the test 2 > 1 leaves 1, and only column 1 is sized, while column 2 keeps its width.
			// Each sized column gets the widest cell text plus 10 as its preferred and minimum
			// width, or -1 when there are no rows.
			int columnCount = model2.getColumnCount() - 1;
			while (columnCount-- > 1) {
				maxWidth = -1;
				TableColumn column2 = model.getColumn(columnCount);
				int rowCount = model2.getRowCount();
				while (rowCount-- > 0) {
					int width = fontMetrics.stringWidth(model2.getValueAt(rowCount, columnCount).toString()) + 10;
					if (width > maxWidth) {
						maxWidth = width;
					}
				}
				column2.setPreferredWidth(maxWidth);
				column2.setMinWidth(maxWidth);
			}
			// Sorting is reapplied with the stored column and direction.
			this.rulesModel.setRowChecked(this.rulesSortColumn, this.rulesSortAscending);
			this.rulesEnabledCheckBox.setSelected(this.currentEntry.hidden);
			this.cookieEnabledCheckBox.setSelected(((SettingsBase) this.currentEntry).locked);

			// AuthEntry rows that report isDefault are removed, then one new AuthEntry is added if
			// none remain.
			if (!this.currentEntry.history.isEmpty()) {
				Iterator iter = this.currentEntry.history.iterator();
				while (iter.hasNext()) {
					if (((AuthEntry) iter.next()).isDefault()) {
						iter.remove();
					}
				}
			}
			if (this.currentEntry.history.isEmpty()) {
				this.currentEntry.history.add(new AuthEntry());
			}
			this.cookieModel.setRows(this.currentEntry.history);
			FontMetrics textMetrics;
			// Cookie columns are sized only once the renderer's static font metrics are set.
			if ((textMetrics = TextCellRenderer.fontMetrics) != null) {
				TableModel cookieTableModel = this.cookieTable.getModel();
				TableColumnModel cookieColumns = this.cookieTable.getColumnModel();
				TableColumn firstColumn = cookieColumns.getColumn(0);
				// The first column is fixed at 50 pixels; the loop below sizes columns count-2
				// down to 1 by preferred width only, skipping null cells, so with 4 columns it
				// sizes 2 and 1.
				firstColumn.setPreferredWidth(50);
				firstColumn.setMinWidth(50);
				firstColumn.setMaxWidth(50);
				int cookieColumnCount = cookieTableModel.getColumnCount() - 1;
				while (cookieColumnCount-- > 1) {
					int widest = -1;
					TableColumn cookieColumn = cookieColumns.getColumn(cookieColumnCount);
					int rowCount = cookieTableModel.getRowCount();
					while (rowCount-- > 0) {
						Object value = cookieTableModel.getValueAt(rowCount, cookieColumnCount);
						int width;
						if (value != null && (width = textMetrics.stringWidth(value.toString()) + 10) > widest) {
							widest = width;
						}
					}
					cookieColumn.setPreferredWidth(widest);
				}
			}
			updateEnabledState();
		} catch (Throwable localThrowable) {
		}
	}

	protected abstract SettingsBase createEntry();

	public abstract SurfSetCodec getSerializer();

	protected abstract ReportSettingsStore getStore();

	/**
	 * Stores the window bounds, the divider position and the current set's name, then saves the
	 * settings; nothing is written while currentEntry is null.
	 */
	private void saveWindowState() {
		if (this.currentEntry != null) {
			this.settings.mainBounds.setFromRectangle(getBounds());
			this.settings.dividerPosition = this.splitPane.getDividerLocation();
			this.settings.defaultSetName = ((SettingsBase) this.currentEntry).name;
			getStore().save(this.settings);
		}
	}

	@Override
	public final void onChanged() {
		this.rulesPanel.table.repaint();
	}

	@Override
	public final void select(WebAssistantSettings site) {
		this.surfSetCombo.repaint();
	}

	@Override
	public final void refresh() {
		this.clearButton.setEnabled(true);
	}

	/**
	 * Copies currentEntry by writing it to text with the serializer and parsing that text into a
	 * fresh entry, so the copy holds exactly what writeSurfSet writes.
	 */
	final SettingsBase copyEntry() {
		SettingsBase entry = createEntry();
		SurfSetCodec parser = getSerializer();
		StringBuilder buffer = new StringBuilder(1000);
		parser.writeSurfSet(buffer, this.currentEntry);
		parser.load(new ConfigIO().read(new BufferedReader(new StringReader(buffer.toString())), 1),
				(Object) entry);
		return entry;
	}

	@Override
	public final void handle(WebAssistantSettings site) {
		this.surfSetCombo.repaint();
	}

	@Override
	public final WindowBounds getView() {
		// Returns a new default WindowBounds on each call.
		return new WindowBounds();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		// With a token that an empty password does not open, a yes/no question dialog (option type
		// 0, message type 3) offers to remove the password, and a YES (0) answer saves an empty
		// one. Otherwise a new password is asked for and saved; a cancel changes nothing.
		if (this.cookiePasswordButton == source) {
			if ((this.settings.lastSavedPath != null) && (!checkPassword(""))) {
				if (JOptionPane.showConfirmDialog(this, Messages.getString(183), Messages.getString(187), 0,
						3) == 0) {
					savePassword("");
					this.cookiePasswordButton.setToolTipText(Messages.getString(186));
					return;
				}
			} else {
				JTextField field = SwingHelper.createTextField(new LimitedDocument(), "", 10);
				if (SwingHelper.confirmOption(this, 187, new Object[] { Messages.getString(184), field },
						new String[] { Messages.getString(980), Messages.getString(971) })) {
					savePassword(field.getText());
					this.cookiePasswordButton.setToolTipText(Messages.getString(185));
				}
			}
			return;
		}

		if (this.startButton == source) {
			applyAndStart();
			return;
		}
		// Passes true as enabled, so only the checkbox state decides whether the timeout fields
		// are active.
		if (this.timeoutCheckBox == source) {
			updateTimeoutFields(true);
			return;
		}
		// Saves first so urlPrefixes and the schedule are current, then drops the lone default
		// HTML rule before turning each domain line into a rule row.
		if (this.contentTypeButton == source) {
			saveSettings();
			if (this.rulesPanel.tableModel.getRowCount() == 1) {
				MediaRange first = (MediaRange) this.rulesPanel.tableModel.getRow(0);
				if (first.matchesOption(1) && "*.*.*/*/*.html text/html".equals(first.describe())) {
					this.rulesPanel.tableModel.removeRow(0);
				}
			}
			MediaRange sr = this.currentEntry.schedule;
			int matchMode = sr.packageMode;
			String[] urlPrefixes;
			// urlPrefixes comes from splitLines, which never returns null, so an empty domain area
			// adds no rows.
			int length = (urlPrefixes = this.currentEntry.urlPrefixes).length;
			for (int i = 0; i < length; ++i) {
				String prefix = urlPrefixes[i];
				// A leading '+' is stripped, and any post data after a blank is cut off by
				// parseRule.
				Url u = parseRule(prefix.startsWith("+") ? prefix.substring(1) : prefix);

				StringBuilder buff = new StringBuilder(100);
				if (u.getTopLevel() == null) {
					buff.append(u.domain);
				} else {
					if (sr.packageMode == 1) {
						buff.append("*.");
					} else {
						String w;
						if ((w = u.getSubdomain()) != null) {
							buff.append(w).append('.');
						}
					}
					buff.append(u.domain).append('.').append(u.getTopLevel());
				}
				int port = u.port;
				// The port is written only when it is not the scheme's default port.
				if (!u.scheme.isDefaultPort(port)) {
					buff.append(':').append(port);
				}
				if (sr.pathName == null) {
					buff.append("/*/");
				} else {
					buff.append(u.getDirectory());
					if (("/path/".equals(sr.pathName)) && ((sr.pathMode & 0x4) > 0)) {
						buff.append("*/");
					}
				}

				buff.append(' ');
				sr.appendFull(buff);

				if (this.rulesPanel.addRow(buff.toString(), 1, -1, -1).added) {
					this.rulesPanel.tableModel.removeRow(this.rulesPanel.tableModel.getRowCount() - 1);
				}
			}
			return;
		}
		if (this.passwordButton == source) {
			showTab(this.tabbedPane.getSelectedComponent().getName());
		}
	}

	/**
	 * Saves the entry, turns the timeout options from seconds into milliseconds, expands the
	 * folder name and publishes the include and exclude rules before a run. Example: timeOut 30
	 * with no timeOutConnect gives 30000 for both usageCount and revision.
	 */
	public void applyAndStart() {
		saveSettings();
		getSerializer().setDefaults(this.currentEntry);
		this.currentEntry.usageCount = this.cacheConfigStore.getNonNegativeInt("timeOut", 0) * 1000;

		((SettingsBase) this.currentEntry).revision = this.cacheConfigStore.getNonNegativeInt("timeOutConnect",
				this.currentEntry.usageCount / 1000) * 1000;

		String template = this.currentEntry.fileNameTemplate;
		String template2;
		// A null or blank template falls back to the domain followed by a date and time pattern.
		if (template == null || (template2 = template.trim()).isEmpty()) {
			template2 = "[domain]-[yyyy.MM.dd_HH.mm]";
		}

		this.currentEntry.folderName = expandTemplate(template2);

		this.currentEntry.domainFilter.refresh();

		CookieStore cm = CookieStore.instance;
		// Each list is null when no rule qualifies, because selectedRules returns null then.
		cm.includeRules = selectedRules(1);
		cm.excludeRules = selectedRules(2);
		RuleRegistry.instance.flagRules.clear();
	}

	/**
	 * Parses a line "url [post data]"; the part after the first blank or tab becomes the post data.
	 */
	static Url parseRule(String prefix) {
		int idx;
		if ((idx = (prefix = prefix.trim()).indexOf(' ')) == -1) {
			idx = prefix.indexOf('\t');
		}

		if (idx == -1) {
			return new Url(prefix);
		}
		Url u = new Url(prefix.substring(0, idx));
		String rest = prefix.substring(idx + 1).trim();
		if (!rest.isEmpty()) {
			// getBytes with no charset uses the platform default; an empty rest leaves postData
			// unset.
			u.postData = rest.getBytes();
		}
		return u;
	}

	protected final void showTab(String name) {
		// The lookup is queued on the event dispatch thread instead of running during the current
		// event.
		SwingUtilities.invokeLater(new LookupTask(this, name));
	}

	/**
	 * Decrypts the stored token with a DES key made from the candidate plus a fixed suffix (mode 2
	 * is decrypt) and compares the result with LicenseManager.PUBLIC_KEY_BYTES. A match stores the
	 * key bytes in settings. Any exception, such as a padding failure or a null token, gives
	 * false.
	 */
	private boolean checkPassword(String candidate) {
		try {
			byte[] encrypted = Base642.decode(this.settings.lastSavedPath.getBytes(StandardCharsets.US_ASCII));
			byte[] keyBytes = (candidate + "MM3WAPro").getBytes(StandardCharsets.US_ASCII);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));

			if (!Arrays.equals(cipher.doFinal(encrypted), LicenseManager.PUBLIC_KEY_BYTES)) {
				return false;
			}
			this.settings.layoutBytes = keyBytes;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Shows a dialog with a field limited by AlphanumericDocument and pre-filled with labelPrefix;
	 * returns the trimmed text, or null when the user cancels.
	 */
	final String promptText(String labelPrefix, int labelKey, int labelKey2, int okKey) {
		JTextField field = SwingHelper.createSelectedTextField(new AlphanumericDocument(), labelPrefix);
		if (SwingHelper.confirmOption(this, labelKey, new Object[] { Messages.getString(labelKey2), field },
				new String[] { Messages.getString(okKey), Messages.getString(971) })) {
			return field.getText().trim();
		}
		return null;
	}

	/**
	 * Encrypts the same fixed bytes with the key made from the new password (mode 1 is encrypt),
	 * so checkPassword later succeeds for exactly this password. The settings are saved, and every
	 * entry goes through setDefaults from the last index down. Exceptions are discarded, which can
	 * leave these steps half done.
	 */
	private void savePassword(String password) {
		try {
			byte[] keyBytes = (password + "MM3WAPro").getBytes(StandardCharsets.US_ASCII);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));

			this.settings.lastSavedPath = new String(Base642.encode(cipher.doFinal(LicenseManager.PUBLIC_KEY_BYTES)),
					StandardCharsets.US_ASCII);
			this.settings.layoutBytes = keyBytes;
			saveWindowState();
			SurfSetCodec parser = getSerializer();
			int idx = this.entryListModel.getSize();
			while (idx-- > 0) {
				parser.setDefaults(this.entryListModel.getItem(idx));
			}
			// Updated last, so the static password changes only after every earlier step
			// succeeded.
			ConfigPanel.password = password;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the trimmed, non-empty lines of the component that don't start with '#'.
	 */
	protected static String[] splitLines(JTextComponent textComponent) {
		String text;
		if ((text = textComponent.getText().trim()).isEmpty()) {
			return new String[0];
		}
		List lines = new ArrayList();
		// Only '\n' separates lines; a trailing '\r' is removed by trim. Example: "a\n\n#c\n b "
		// gives ["a", "b"].
		StringTokenizer tokenizer = new StringTokenizer(text, "\n");

		while (tokenizer.hasMoreTokens()) {
			String line;
			if (!(line = tokenizer.nextToken().trim()).isEmpty() && line.charAt(0) != '#') {
				lines.add(line);
			}
		}
		int size;
		if ((size = lines.size()) == 0) {
			return new String[0];
		}
		String[] result = new String[size];
		lines.toArray(result);
		return result;
	}

	private static void addUndoSupport(JTextComponent component) {
		UndoManager undoManager = new UndoManager();
		component.getDocument().addUndoableEditListener(undoManager);

		ActionMap actionMap = component.getActionMap();
		actionMap.put("Undo", new UndoAction(undoManager));

		InputMap inputMap = component.getInputMap();
		// Key code 90 is Z and 89 is Y, with modifier 128 (Ctrl down), bound in the focused input
		// map.
		inputMap.put(KeyStroke.getKeyStroke(90, 128), "Undo");

		actionMap.put("Redo", new RedoAction(undoManager));
		inputMap.put(KeyStroke.getKeyStroke(89, 128), "Redo");
	}

	/**
	 * Used by the startButton field initializer, so this frame is registered as listener before
	 * the constructor body runs.
	 */
	private JButton createButton(int labelKey) {
		JButton button = new JButton(Messages.getString(labelKey));
		button.addActionListener(this);
		button.setOpaque(false);
		return button;
	}

	/**
	 * Makes a read-only, transparent HTML pane with 10 pixels of empty space above and below,
	 * styled by SwingHelper.
	 */
	protected static JTextPane createHtmlPane() {
		JTextPane htmlPane = new WrappingTextPane();
		htmlPane.setOpaque(false);
		htmlPane.setContentType("text/html");
		htmlPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		htmlPane.setEditable(false);
		SwingHelper.applyHtmlStyles(htmlPane);
		return htmlPane;
	}

	/**
	 * Copies the child's name onto the scroll pane, because tab components are looked up by that
	 * name in showTab.
	 */
	private static Component wrapScroll(Component child) {
		JScrollPane scroller = new JScrollPane(child);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		scroller.setOpaque(false);
		scroller.getViewport().setOpaque(false);
		scroller.setName(child.getName());
		return scroller;
	}

	/**
	 * A read-only entry disables every editing widget and greys the table backgrounds; startButton
	 * also needs validationFlags to be zero, and contentTypeButton needs bit 0x1 clear.
	 */
	public void updateEnabledState() {
		try {
			boolean enabled;
			Color backgroundColor = (enabled = !this.currentEntry.readOnly) ? Color.WHITE : TreeDialog.backgroundColor;
			setComponentEnabled(this.startButton, enabled && (this.validationFlags == 0));
			setComponentEnabled(this.domainArea, enabled);
			setComponentEnabled(this.domainCheckBox, enabled);
			setComponentEnabled(this.clearButton, enabled);
			setComponentEnabled(this.surfSetCombo, enabled);
			setComponentEnabled(this.timeoutCheckBox, enabled);
			updateTimeoutFields(enabled);
			setComponentEnabled(this.secureCheckBox, enabled);
			setComponentEnabled(this.enabledCheckBox, enabled);
			setComponentEnabled(this.archiveCombo, enabled);
			setComponentEnabled(this.contentTypeCombo, enabled);
			setComponentEnabled(this.contentTypeField, enabled);
			setComponentEnabled(this.contentTypeButton, enabled && ((this.validationFlags & 0x1) == 0));
			this.rulesPanel.table.setBackground(backgroundColor);
			this.rulesPanel.table.getTableHeader().setBackground(backgroundColor);
			this.rulesPanel.scrollPane.getViewport().setBackground(backgroundColor);
			this.rulesPanel.editable = enabled;

			setComponentEnabled(this.rulesTable, enabled);
			setComponentEnabled(this.rulesEnabledCheckBox, enabled);
			this.rulesTable.setBackground(backgroundColor);
			this.rulesTable.getTableHeader().setBackground(backgroundColor);
			this.rulesScroll.getViewport().setBackground(backgroundColor);

			setComponentEnabled(this.cookieTable, enabled);
			setComponentEnabled(this.cookieEnabledCheckBox, enabled);
			setComponentEnabled(this.cookiePasswordButton, enabled);
			this.cookieTable.setBackground(backgroundColor);
			this.cookieTable.getTableHeader().setBackground(backgroundColor);
			this.cookieScroll.getViewport().setBackground(backgroundColor);
		} catch (Throwable localThrowable) {
		}
	}

	protected final void updateTimeoutFields(boolean enabled) {
		// The timeout fields and their labels are active only when editing is allowed and the
		// checkbox is selected.
		boolean active = enabled && this.timeoutCheckBox.isSelected();

		setComponentEnabled(this.timeoutField, active);
		setComponentEnabled(this.timeoutConnectField, active);

		setComponentEnabled(this.timeoutLabel, active);
		setComponentEnabled(this.timeoutConnectLabel, active);
	}

	protected static void setFieldEnabled(JComponent c, boolean enabled) {
		setComponentEnabled(c, enabled);
	}

	protected static void setComponentEnabled(JComponent c, boolean enabled) {
		// Focus moves on before disabling, so a disabled component does not keep keyboard focus.
		if ((!enabled) && (c.hasFocus())) {
			c.transferFocus();
		}
		c.setEnabled(enabled);

		if (c instanceof JTextComponent) {
			Color bgColor;
			// A marked field keeps its mark: an errorBackground field that is disabled turns
			// disabledBackground, and turns errorBackground again when re-enabled; unmarked fields
			// switch between white and the TreeDialog background.
			if ((bgColor = c.getBackground()).equals(errorBackground) || bgColor.equals(disabledBackground)) {
				c.setBackground(enabled ? errorBackground : disabledBackground);
				return;
			}
			c.setBackground(enabled ? Color.WHITE : TreeDialog.backgroundColor);
		}
	}
}
