package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import mm3.webassistant.gui.TrayMenuMac;

/**
 Main window of the application. Holds the control bar with the interval
 boxes, the preset selector and the buttons, the optional log panes and
 the status bar.
 */
public final class MainWindow2 extends AppHolder implements ActionCallback,
                                                           Presenter, ActionListener, FocusListener,
                                                               MouseListener {

    /** The main application frame. */
    public final JFrame frame;

    /** Minimum main window width, grows with the largest width seen. */
    private int minWidth = 100;

    /** Minimum main window height, grows with the largest height seen. */
    private int minHeight = 50;

    /**
     * This field is declared before the log toggles because their initializers read it, and field
     * initializers run in declaration order. select keeps it in step with theme.currentSite.
     */
    public WebAssistantSettings currentPreset = theme.currentSite;

    /** The main window location and bounds. */
    public final Placement placement = Placement.INSTANCE;

    /** Action of the auto mode check box. */
    public ToggleAction autoStartListener;

    /** Check box for the auto mode of the current preset. */
    public JCheckBox autoStartBox;

    /** The label in front of the primary interval box. */
    private final JLabel firstLabel = new JLabel(ImageResources.getIcon(16));

    /** The label in front of the secondary interval box. */
    private final JLabel secondLabel = new JLabel(ImageResources.getIcon(31));

    /** Listener of the primary interval box. */
    private final FrameAction primaryTimeListener = new FrameAction(this);

    /** Listener of the secondary interval box. */
    private final SourceSelectAction secondaryTimeListener = new SourceSelectAction(this);

    /** The interval choices of both interval boxes. */
    public static final IdKey[] timeOptions;

    static {
        // The null entries are the separators drawn by the SeparatorCellRenderer. With them, the
        // array has 15 entries, and the boxes show that many rows.
        IdKey[] options = {
                new IdKey(1L, 1034),
                new IdKey(0L, 1032),
                null, // separator
                new IdKey(60000L, 1030),
                new IdKey(300000L, 1029),
                new IdKey(600000L, 1028),
                new IdKey(1800000L, 1027),
                new IdKey(3600000L, 1026),
                new IdKey(21600000L, 1025),
                new IdKey(43200000L, 1024),
                new IdKey(86400000L, 1023),
                new IdKey(604800000L, 1022),
                new IdKey(2419200000L, 1021),
                null, // separator
                new IdKey(290304000000L, 1019) };

        // This is assigned in a static block, so it is ready before any instance initializer
        // builds the interval boxes from it.
        timeOptions = options;
    }

    /** The primary interval box. */
    public final JComboBox primaryTimeBox = new JComboBox(
                    new ComboSelectionModel(0, timeOptions));

    /** The secondary interval box. */
    public final JComboBox secondaryTimeBox = new JComboBox(
                    new ComboSelectionModel(0,
                                    timeOptions));

    /** The empty action event to pass if required. */
    static final ActionEvent EMPTY_EVENT = new ActionEvent(new Object(), -1, null);

    /** Action of the start button. */
    public final ActionDeferrer startAction = new ActionDeferrer(this);

    /** The start button. */
    private final JButton startButton = createActionButton(startAction, 46, 1006);

    /** Dialog presenting user choices, created on demand. */
    public OptionsDialog selectionDialog;

    /** Action of the stop button. */
    public final PrimaryAction stopAction = new PrimaryAction(this);

    /** The stop button. */
    private final JButton stopButton = createActionButton(stopAction, 32, 968);

    /** The preset selector list. */
    final JComboBox presetBox = new JComboBox(theme.sites);

    /** Secondary window whose bounds are kept in the placement. */
    SurfSetPanel overlayWindow;

    /**
     * Action of the toggle button that replaces the stop button while
     * the current preset has pending directories.
     */
    public final RefreshDisplayAction toggleAction = new RefreshDisplayAction(
                    this);

    /** Toggle button shown instead of the stop button while active. */
    public final JToggleButton toggleButton = OperatingSystem.isMac
                                              ? new JToggleButton(toggleAction)
                                              : new ToolbarToggleButton(toggleAction);

    /** The status text of the toggle button. */
    private String statusTip;

    /** Button resetting the counters. */
    private final JButton clearButton = createButton(new BadgeIcon());

    /** Action of the update button, disabled while an operation frame is open. */
    public final InvokeLaterAction updateAction = new InvokeLaterAction(this);

    /** The update button. */
    private final JButton updateButton = createActionButton(updateAction, 34, 293);

    /** The open operation frame, or null. */
    private MirrorConfigPanel operationTask;

    /** Toggle button for the rule names of the current preset. */
    private final JToggleButton mainLogToggle = createToggleButton(44, currentPreset.useRuleNames, 849);

    /** Toggle button for the rule list of the current preset. */
    private final JToggleButton rawLogToggle = createToggleButton(45, currentPreset.useRuleList, 840);

    /** Button clearing the log panes. */
    private final JButton saveButton = createButton(ImageResources.getIconWithDescription(38, 1005));

    /** Toggle button showing the pages log pane. */
    private final JToggleButton showPages = createToggleButton(35, theme.showPages, 1004);

    /** Toggle button showing the headers log pane. */
    private final JToggleButton showHeaders = createToggleButton(36, theme.showHeaders, 1003);

    /** Toggle button showing the body log pane. */
    private final JToggleButton showBody = createToggleButton(37, theme.showBody, 1002);

    /** Log pages display component. */
    final JTextArea pagesArea = new JTextArea(5, 2);

    /** Log headers display component. */
    final JTextArea headersArea = new JTextArea(5, 2);

    /** Log body display component. */
    final JTextArea bodyArea = new JTextArea(5, 1);

    /** Log window pages scroll pane. */
    private final JScrollPane pagesScroll = new JScrollPane(pagesArea);

    /** Log window headers scroll pane. */
    private final JScrollPane headersScroll = new JScrollPane(
                    headersArea);

    /** Log window body scroll pane. */
    private final JScrollPane bodyScroll = new JScrollPane(bodyArea);

    /** Log pages line counter. */
    private int pagesLineCount = 0;

    /** Log headers line counter. */
    private int headersLineCount = 0;

    /** Log body line counter. */
    private int bodyLineCount = 0;

    /** The panel holding the visible log panes. */
    private final JPanel splitHolder = new JPanel();

    /** The status bar panel. */
    private final ResizeGripPanel bottomPanel = new ResizeGripPanel(
                    new BorderLayout(5, 0));

    /** The statusbar label. */
    private final JLabel statusLabel = new JLabel(
                    "MM3-WebAssistant");

    /** The keys belonging to the current status text. */
    String[] statusKey;

    /** The panel containing the controls. */
    private JPanel controlPanel;

    /** Window showing the browser server protocol. */
    JFrame browserFrame;

    /** Text area of the browser server protocol window. */
    public JTextArea browserArea;

    /** The content pane of the main frame. */
    private Container contentPane;

    /** The tray menu. */
    TrayMenu trayIntegration;

    /** Optional panel at the end of the control bar. */
    private final NetworkSpeedPanel trayIcon = new NetworkSpeedPanel();

    /** The color for the headers on the log display. */
    public static final Color headersColor = new Color(90, 115, 148);

    /** The color for the pages on the log display. */
    public static final Color pagesColor = new Color(31, 181, 59);

    /** The color for the body on the log display. */
    public static final Color bodyColor = new Color(203, 3, 86);

    /**
     * Provides the instance of this class.
     * @return the single instance */
    public static MainWindow2 getInstance() {
        // The window is created on the first call. Later calls return the stored instance.
        if (app == null) {
            app = new MainWindow2();
        }
        return (MainWindow2) app;
    }

    /** Private and only called once, because it is a singleton. */
    private MainWindow2() {
        // The title prefix differs on Mac. The capacity 29 equals the longer title: a 17-character
        // prefix plus the 12 characters of the suffix.
        frame = new JFrame(new StringBuilder(29).append(OperatingSystem.isMac ? "MM3-WebAssistant "
                        : "WebAssistant ").append("Professional").toString());
        ConfigFile config = new GuiConfig();
        // This loads the stored window state into placement before setupComponents reads the
        // position from it.
        config.loadFile(GuiConfig.guiDir, "MM3-WebAssistant.gui", "MM3-WebAssistant Gui ", 1, placement);
        frame.addWindowListener(new MainWindowListener(this));
        // Any failure while binding the help keys is ignored, so the window is still created
        // without them.
        try {
            // Help key bindings
            JComponent root = (JComponent) frame.getContentPane();
            // Input map 2 is WHEN_IN_FOCUSED_WINDOW, so F1 (key code 112) triggers help wherever
            // the focus is inside the frame.
            root.getInputMap(2).put(KeyStroke.getKeyStroke(112, 0), "help");
            // Key code 45 with modifiers 5 (Shift and Meta) is a second binding for the same help
            // action.
            root.getInputMap(2).put(KeyStroke.getKeyStroke(45, 5), "help");
            root.getActionMap().put("help", new HelpAction(this));
        } catch (Throwable ignore) {
        }
    }

    /** Stores the window bounds in the configuration file and exits. */
    final void saveWindowState() {
        // The bounds of the dialog and of the secondary window are copied into placement before
        // saving, because exitApp does not return.
        if (selectionDialog != null) {
            placement.heightSpec.setFromRectangle(selectionDialog.getBounds());
        }
        if (overlayWindow != null) {
            placement.widthSpec.setFromRectangle(overlayWindow.getBounds());
        }
        placement.setPosition(frame.getLocation());

        // Remember frame contents for launching the gui next time
        (new GuiConfig()).save(placement);

        exitApp();
    }

    /** Performs cleanup tasks and exits the application. */
    public final void exitApp() {
        // The timers stop before the frame is disposed, so no tick touches the disposed window.
        if (theme.statusTimer != null) {
            theme.statusTimer.stop();
        }
        if (theme.updater != null) {
            theme.updater.stop();
        }
        frame.dispose();

        SurfSetMetaConfig sequence = new SurfSetMetaConfig();
        // The name of the current preset is stored before the exit.
        sequence.save(new StringBuilder().append(theme.currentSite.name));

        if (trayIntegration != null) {
            trayIntegration.dispose();
        }

        // The JVM ends with status 130. Nothing after this line runs.
        System.exit(130);
    }

    /**
     * Handles the buttons of the control bar.
     * @param event action event of the pressed button */
    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (showPages == source) {
            theme.showPages = showPages.isSelected();
            updateSplitPanes();
            adjustWindowSize();
            return;
        }
        if (showHeaders == source) {
            theme.showHeaders = showHeaders.isSelected();
            updateSplitPanes();
            adjustWindowSize();
            return;
        }
        if (showBody == source) {
            theme.showBody = showBody.isSelected();
            updateSplitPanes();
            adjustWindowSize();
            return;
        }
        if (saveButton == source) {
            pagesArea.setText("");
            headersArea.setText("");
            bodyArea.setText("");
            // The browser text area exists only while the browser window has been created.
            if (browserArea != null) {
                browserArea.setText("");
            }

            // The counters are reset along with the text, so the 1000-append limit starts over.
            pagesLineCount = 0;
            headersLineCount = 0;
            bodyLineCount = 0;

            Transfer.count = 0;
            return;
        }
        if (clearButton == source) {
            if (trayIcon instanceof NetworkSpeedPanel) {
                ((NetworkSpeedPanel) trayIcon).tick = 1;
            }
            {
                TransferMode instance = TransferMode.INSTANCE;
                instance.entries.clear();
                instance.activeCount = 0;
            }
            {
                ConnectionTracker instance = theme.tracker;
                instance.totalBytes = 0;
                instance.activeHosts.clear();
            }
            return;
        }

        if (mainLogToggle == source) {
            currentPreset.setRuleNamesEnabled(mainLogToggle.isSelected());
            return;
        }

        if (rawLogToggle == source) {
            currentPreset.setRuleListArrayEnabled(rawLogToggle.isSelected());
        }
    }

    /**
     * Appends text to the pages log pane, which is cleared after 1000 appends.
     * @param string text to display */
    @Override
    public final void appendPages(String string) {
        // The counter counts appends, not text lines. It runs from 0 to 1001, so the 1002nd append
        // clears the pane first, and at most 1001 appends are shown at once.
        if (pagesLineCount > 1000) {
            pagesArea.setText("");
            pagesLineCount = 0;
        }

        pagesArea.append(string);
        pagesLineCount++;

        // The caret is moved later on the event thread, so that it runs after the append and the
        // pane scrolls to the new end.
        SwingUtilities.invokeLater(new CaretToEndTask(this));
    }

    /**
     * Appends text to the body log pane, which is cleared after 1000 appends.
     * @param string text to display */
    @Override
    public final void appendBody(String string) {
        if (bodyLineCount > 1000) {
            bodyArea.setText("");
            bodyLineCount = 0;
        }

        bodyArea.append(string);
        bodyLineCount++;

        SwingUtilities.invokeLater(new CaretToEndRunnable2(this));
    }

    /**
     * Appends text to the headers log pane, which is cleared after 1000 appends.
     * @param string text to display */
    @Override
    public final void appendHeaders(String string) {
        if (headersLineCount > 1000) {
            headersArea.setText("");
            headersLineCount = 0;
        }

        headersArea.append(string);
        headersLineCount++;

        SwingUtilities.invokeLater(() -> headersArea.setCaretPosition(headersArea.getDocument().getLength()));
    }

    /**
     * Creates a toggle button with an icon and an accessible description.
     * @param iconId icon number
     * @param on initial selection
     * @param desc message number of the description
     * @return button */
    private JToggleButton createToggleButton(int iconId, boolean on, int desc) {
        ImageIcon icon = ImageResources.getIconWithDescription(iconId, desc);
        JToggleButton toggleButton = OperatingSystem.isMac
                                     ? new JToggleButton(
                        icon, on)
                                     : new ToolbarToggleButton(
                        icon,
                        on);
        SwingHelper.INSTANCE.setAccessibleText(toggleButton, Messages.getString(desc),
                                            null);
        // The window listens for clicks, hover and focus, so toggles both act and update the
        // status bar.
        toggleButton.addActionListener(this);
        toggleButton.addMouseListener(this);
        toggleButton.addFocusListener(this);
        toggleButton.setOpaque(false);
        toggleButton.setBorderPainted(true);
        return toggleButton;
    }

    /**
     * Creates a button with an icon that reports to this window.
     * @param icon the button icon
     * @return button */
    private JButton createButton(Icon icon) {
        JButton button = OperatingSystem.isMac ? new JButton(
                        icon)
                                             : new IconButton(icon);
        button.addActionListener(this);
        button.addMouseListener(this);
        button.addFocusListener(this);
        button.setRolloverEnabled(true);
        return button;
    }

    /**
     * Creates a button for an action.
     * @param action the button action
     * @param iconId icon number
     * @param desc message number of the description
     * @return button */
    private JButton createActionButton(AbstractAction action, int iconId,
                                       int desc) {
        JButton button;
        button = OperatingSystem.isMac ? new JButton(action)
                                     : new IconButton(action);
        // The icon is set after construction, so it replaces any icon the action supplies. No
        // action listener is added, because the action handles the click itself.
        button.setIcon(ImageResources.getIconWithDescription(iconId, desc));
        SwingHelper.INSTANCE.setAccessibleText(button, Messages.getString(desc),
                                            null);
        button.addMouseListener(this);
        button.addFocusListener(this);
        button.setRolloverEnabled(true);
        return button;
    }

    /** Initializes the components and their listeners and sets up the
     tray and the platform integration. */
    public final void setupComponents() {
        // Create the initial components
        autoStartListener = new ToggleAction(this);
        autoStartBox = OperatingSystem.isMac ? new JCheckBox(
                        autoStartListener)
                                           : new IconCheckBox(
                        autoStartListener);

        // The position comes from the placement loaded in the constructor.
        frame.setLocation(placement.posX, placement.posY);

        // Set the icon for this frame
        frame.setIconImages(ImageResources.windowIcons);

        // Set components
        int messageNumber = currentPreset.autoProxy ? 1040 : 1039;

        // The unselected icon's description follows the auto mode of the preset. The selected icon
        // always uses 1040.
        autoStartBox.setIcon(ImageResources.getIconWithDescription(29, messageNumber));
        autoStartBox.setSelectedIcon(ImageResources.getIconWithDescription(30,
                                                                      1040));
        autoStartBox.getAccessibleContext().setAccessibleDescription(
                        Messages.getString(messageNumber));
        autoStartBox.setOpaque(false);
        autoStartBox.addMouseListener(this);
        autoStartBox.addFocusListener(this);

        // Labels
        firstLabel.addMouseListener(this);
        secondLabel.addMouseListener(this);

        // Primary time field
        primaryTimeBox.setRenderer(new SeparatorCellRenderer(
                        primaryTimeBox.getRenderer()));
        // Showing as many rows as there are options, separators included, lets the whole list open
        // without a scroll bar.
        primaryTimeBox.setMaximumRowCount(timeOptions.length);
        primaryTimeBox.addActionListener(primaryTimeListener);
        // The listener goes on the first child of the box, so hovering that part also updates the
        // status bar.
        primaryTimeBox.getComponent(0).addMouseListener(
                        new ComboHoverListener(this,
                                        primaryTimeBox));
        primaryTimeBox.addFocusListener(this);

        // Secondary time field
        secondaryTimeBox.setRenderer(new SeparatorCellRenderer(
                        secondaryTimeBox.getRenderer()));
        secondaryTimeBox.setMaximumRowCount(timeOptions.length);
        secondaryTimeBox.addActionListener(secondaryTimeListener);
        secondaryTimeBox.getComponent(0).addMouseListener(
                        new ComboHoverListener(this,
                                        secondaryTimeBox));
        secondaryTimeBox.addFocusListener(this);

        // Preset selector box
        presetBox.addActionListener(new ComboSelectListener(this));
        presetBox.setMaximumRowCount(20);
        presetBox.getComponent(0).addMouseListener(new ComboHoverListener(this,
                        presetBox));
        presetBox.addFocusListener(this);

        // Toggle button
        toggleButton.setIcon(ImageResources.getIcon(52));
        toggleButton.addMouseListener(this);
        toggleButton.addFocusListener(this);
        toggleButton.setBorderPainted(true);

        // Pages Log Window
        pagesArea.setForeground(pagesColor);
        pagesArea.setAutoscrolls(true);
        pagesArea.setBorder(BorderFactory.createEmptyBorder());
        pagesArea.addMouseListener(this);
        pagesScroll.setBorder(BorderFactory.createEmptyBorder());

        // Headers Log Window
        headersArea.setForeground(headersColor);
        headersArea.setAutoscrolls(true);
        headersArea.setBorder(BorderFactory.createEmptyBorder());
        headersArea.addMouseListener(this);
        headersScroll.setBorder(BorderFactory.createEmptyBorder());

        // Body Log Window
        bodyArea.setForeground(bodyColor);
        bodyArea.setAutoscrolls(true);
        bodyArea.setBorder(BorderFactory.createEmptyBorder());
        bodyArea.addMouseListener(this);
        bodyScroll.setBorder(BorderFactory.createEmptyBorder());

        // Bottom Panel
        JButton reloadButton = new IconButton(ImageResources.getIcon(56),
                        SwingConstants.CENTER);
        reloadButton.setToolTipText(Messages.getString(981));
        reloadButton.setRolloverEnabled(true);
        reloadButton.addActionListener(new ReloadListener(this));
        // Tab from the reload button moves to the check box.
        reloadButton.setNextFocusableComponent(autoStartBox);
        statusLabel.setVerticalAlignment(SwingConstants.BOTTOM);

        // Create bottom panel
        bottomPanel.add(BorderLayout.NORTH, new JSeparator());
        bottomPanel.add(BorderLayout.WEST, reloadButton);
        bottomPanel.add(BorderLayout.CENTER, statusLabel);
        trayIcon.addMouseListener(this);

        // This runs before buildLayout, so controlPanel is still null and the stop and toggle
        // buttons are not yet placed.
        refreshControls();

        MainWindow2 self = this;

        // The tray is set up only if both the tray and its menu are enabled. Any failure switches
        // off all three tray flags and drops the menu, so later code sees no tray.
        if (theme.trayIcon && theme.trayMenu) {
            try {
                if (OperatingSystem.isMac) {
                    TrayMenuMac.getInstance().mainController = self;
                } else if (OperatingSystem.isWindows) {
                    self.trayIntegration = new TrayMenu();
                    self.trayIntegration.build();
                }
            } catch (Throwable initError) {
                // Disable tray
                theme.trayIcon = false;
                theme.trayMenu = false;
                theme.iconified = false;
                self.trayIntegration = null;
            }
        }

        if (OperatingSystem.isMac) {
            // Register with the application menu
            try {
                MacAppHandler instance = MacAppHandler.getInstance();
                instance.delegate = this;

                // Registration with the Mac application menu is best effort, and errors are
                // ignored.
                MacAppHandler.application.addAboutMenuItem();
                MacAppHandler.application.setEnabledAboutMenu(true);

                MacAppHandler.application.addPreferencesMenuItem();
                MacAppHandler.application.setEnabledPreferencesMenu(true);
            } catch (Throwable ignore) {
            }
        } else {
            // One UI instance is shared by all these toggles. Mac keeps the platform look.
            SelectColorToggleButtonUI ui = new SelectColorToggleButtonUI();
            toggleButton.setUI(ui);
            mainLogToggle.setUI(ui);
            rawLogToggle.setUI(ui);
            showPages.setUI(ui);
            showHeaders.setUI(ui);
            showBody.setUI(ui);
            autoStartBox.setUI(ui);
        }

        try {
            // Tool Tip Settings - affects the whole usage
            ToolTipManager tooltipManager = ToolTipManager.sharedInstance();
            // These tooltip settings apply to every component in the application: 1 s before a
            // tooltip appears, and 20 s before it hides.
            tooltipManager.setInitialDelay(1000);
            tooltipManager.setDismissDelay(20000);
        } catch (Exception ignore) {
        }
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     * @param event mouse press event */
    @Override
    public final void mousePressed(MouseEvent event) {
    }

    /** Creates a layout for and add the labeled components to the window. */
    public final void buildLayout() {
        // Update values
        refreshControls();

        CellConstraints cc = new CellConstraints();
        contentPane = frame.getContentPane();
        // Everything is removed first, so calling this again rebuilds the window from scratch
        // instead of adding duplicates.
        contentPane.removeAll();
        contentPane.setLayout(new BorderLayout());

        // Keep components in an array list and use it in a custom
        // focus traversal policy.
        ArrayList toFocus = new ArrayList(14);

        // Create the upper panel with Layout manager and min size
        FormLayout northLayout = new FormLayout(
                        "p,4dlu, p,2px,p, 3dlu,p, p, p, p, p",
                        "c:p, c:p, 1px");

        // Grouping rows 1 and 2 gives both control rows the same height. Row 3 is a 1px bottom
        // spacer.
        northLayout.setRowGroups(new int[][] { { 1, 2 } });
        controlPanel = new JPanel(northLayout);

        controlPanel.add(autoStartBox, cc.xywh(1, 1, 1, 2));
        controlPanel.add(firstLabel, cc.xy(3, 1));
        controlPanel.add(secondLabel, cc.xy(3, 2));

        controlPanel.add(primaryTimeBox, cc.xy(5, 1));
        controlPanel.add(secondaryTimeBox, cc.xy(5, 2));

        controlPanel.add(stopButton, cc.xy(7, 1));
        controlPanel.add(startButton, cc.xy(7, 2));

        // The preset selector spans columns 8 to 11 of the first row, above the four buttons of
        // the second row.
        controlPanel.add(presetBox, cc.xyw(8, 1, 4));

        controlPanel.add(clearButton, cc.xy(8, 2));
        controlPanel.add(updateButton, cc.xy(9, 2));
        controlPanel.add(mainLogToggle, cc.xy(10, 2));
        controlPanel.add(rawLogToggle, cc.xy(11, 2));
        // addColumn holds the last grid column in use, starting at 11. With the split layout,
        // column 12 becomes a 3dlu gap, column 13 holds the pages and headers toggles, and column
        // 14 holds the body toggle and the clear button. The optional panel then lands in column
        // 15, or in column 12 without the split layout.
        int addColumn = 11;

        // The log window panel
        boolean isSplitLayout = theme.displayProtocol;

        // Define the keyboard focus traversal sequence
        toFocus.add(autoStartBox);
        toFocus.add(primaryTimeBox);
        toFocus.add(secondaryTimeBox);
        toFocus.add(stopButton);
        toFocus.add(presetBox);
        toFocus.add(startButton);
        toFocus.add(clearButton);
        toFocus.add(updateButton);
        toFocus.add(mainLogToggle);
        toFocus.add(rawLogToggle);
        if (isSplitLayout) {
            showPages.setSelected(theme.showPages);
            showHeaders.setSelected(theme.showHeaders);
            showBody.setSelected(theme.showBody);

            // Pages and headers toggles
            addColumn++;
            northLayout.appendColumn(ColumnSpec.decode(
                        "3dlu"));
            addColumn++;
            northLayout.appendColumn(ColumnSpec.decode("p"));

            controlPanel.add(showPages, cc.xy(addColumn, 1));
            controlPanel.add(showHeaders, cc.xy(addColumn, 2));

            // Body toggle and clear button
            addColumn++;
            northLayout.appendColumn(ColumnSpec.decode("p"));

            controlPanel.add(showBody, cc.xy(addColumn, 1));
            controlPanel.add(saveButton, cc.xy(addColumn, 2));
            toFocus.add(showPages);
            toFocus.add(showBody);
            toFocus.add(showHeaders);
            toFocus.add(saveButton);
        }

        // Optional panel at the end of the control bar
        if (theme.displayStatistic) {
            addColumn++;
            northLayout.appendColumn(ColumnSpec.decode("p"));
            controlPanel.add(trayIcon, cc.xywh(addColumn, 1, 1, 2, "c, c"));
        }

        contentPane.add(controlPanel, BorderLayout.NORTH);

        // The log area is added only when at least one pane is selected. Otherwise the center
        // stays empty.
        if (isSplitLayout
                        && (theme.showPages
                                        || theme.showHeaders
                                        || theme.showBody)) {
            updateSplitPanes();
        }

        contentPane.add(bottomPanel, BorderLayout.SOUTH);

        adjustWindowSize();

        // The order of the components, used to tab switching
        controlPanel.setFocusTraversalPolicy(new ComponentFocusPolicy(toFocus));
        controlPanel.setFocusCycleRoot(true);
    }

    /** Adjusts and checks window size. */
    private void adjustWindowSize() {
        // Check and adjust size only when visible
        if (frame.isVisible()) {
            Dimension old = frame.getSize();
            int oldW = (int) old.getWidth();
            int oldH = (int) old.getHeight();

            // The minimums first grow to the current size, so a size the user dragged to survives
            // the pack below.
            if (minWidth < oldW) {
                minWidth = oldW;
            }
            if (minHeight < oldH) {
                minHeight = oldH;
            }

            frame.pack();

            Dimension pack = frame.getSize();
            int packW = (int) pack.getWidth();
            int packH = (int) pack.getHeight();

            // The window never becomes smaller than the largest size seen so far. For example, if
            // the user enlarged it to 600x400 and pack yields 500x120, the frame is set back to
            // 600x400.
            if (minWidth > packW) {
                packW = minWidth;
            }
            if (minHeight > packH) {
                packH = minHeight;
            }

            // The size is forced only while a log pane is shown. With all panes hidden, the frame
            // stays at its packed size, but the minimums still hold the earlier size, so showing a
            // pane again restores it.
            if (theme.displayProtocol
                            && (theme.showPages
                                            || theme.showHeaders
                                            || theme.showBody)) {
                // This to keep the size when switching
                frame.setSize(packW, packH);

                minWidth = packW;
                minHeight = packH;
            }
        }
    }

    /**
     * Enables or disables a component and moves the focus away if it
     * is about to be disabled.
     * @param component the component to set active
     * @param enabled change the enabled flag */
    private static void setEnabledSafely(JComponent component, boolean enabled) {
        // Focus is moved away before disabling, so the keyboard focus never stays on a component
        // that no longer reacts.
        if (!enabled
                        && component.isEnabled()
                        && component.hasFocus()) {
            component.transferFocus();
        }
        component.setEnabled(enabled);
    }

    /** Display selected log window panes. */
    private void updateSplitPanes() {
        // All visibility flags are reset first, so that each branch below sets exactly the flags
        // for its combination. A new split pane is built on each call, which resets the divider
        // positions.
        theme.anyVisible = false;
        theme.pagesVisible = false;
        theme.headersVisible = false;
        theme.bodyVisible = false;
        JComponent panel = null;

        if (theme.showPages
                        || theme.showHeaders
                        || theme.showBody) {
            if (theme.showPages
                            && !theme.showHeaders
                            && !theme.showBody) {
                theme.anyVisible = true;
                theme.pagesVisible = true;
                panel = pagesScroll;
            } else if (!theme.showPages
                            && theme.showHeaders
                            && !theme.showBody) {
                theme.anyVisible = true;
                theme.headersVisible = true;
                panel = headersScroll;
            } else if (!theme.showPages
                            && !theme.showHeaders
                            && theme.showBody) {
                theme.anyVisible = true;
                theme.bodyVisible = true;
                panel = bodyScroll;
            } else if (theme.showPages
                            && theme.showHeaders
                            && !theme.showBody) {
                theme.anyVisible = true;
                theme.pagesVisible = true;
                theme.headersVisible = true;
                JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true, pagesScroll, headersScroll);
                panel = splitPane;

                // Remove the white border
                splitPane.setBorder(BorderFactory.createEmptyBorder());
                splitPane.setDividerSize(7);
                splitPane.setOneTouchExpandable(true);
            } else if (theme.showPages
                            && !theme.showHeaders
                            && theme.showBody) {
                theme.anyVisible = true;
                theme.pagesVisible = true;
                theme.bodyVisible = true;
                JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true, pagesScroll, bodyScroll);
                panel = splitPane;
                splitPane.setBorder(BorderFactory.createEmptyBorder());
                splitPane.setDividerSize(7);
                splitPane.setOneTouchExpandable(true);
            } else if (!theme.showPages
                            && theme.showHeaders
                            && theme.showBody) {
                theme.anyVisible = true;
                theme.headersVisible = true;
                theme.bodyVisible = true;
                JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true, headersScroll, bodyScroll);
                panel = splitPane;
                splitPane.setBorder(BorderFactory.createEmptyBorder());
                splitPane.setDividerSize(7);
                splitPane.setOneTouchExpandable(true);
            } else if (theme.showPages
                            && theme.showHeaders
                            && theme.showBody) {
                theme.anyVisible = true;
                theme.pagesVisible = true;
                theme.headersVisible = true;
                theme.bodyVisible = true;
                // With all three panes, the pages/headers split is nested as the upper half of an
                // outer split whose lower half is the body pane.
                JSplitPane splitPaneUpper = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true, pagesScroll, headersScroll);
                splitPaneUpper.setBorder(BorderFactory.createEmptyBorder());
                splitPaneUpper.setDividerSize(7);
                splitPaneUpper.setOneTouchExpandable(true);
                JSplitPane splitPaneLower = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true, splitPaneUpper, bodyScroll);
                panel = splitPaneLower;
                splitPaneLower.setBorder(BorderFactory.createEmptyBorder());
                splitPaneLower.setDividerSize(7);
                splitPaneLower.setOneTouchExpandable(true);
            }
        }

        splitHolder.removeAll();
        splitHolder.setLayout(new BorderLayout());

        if (panel != null) {
            splitHolder.add(panel);
        }
        splitHolder.invalidate();
        splitHolder.validate();

        // BorderLayout keeps a single CENTER component, so the holder replaces whatever was there
        // before. This requires contentPane, which buildLayout assigns, so buildLayout must run
        // before any log toggle is handled.
        contentPane.add(splitHolder, BorderLayout.CENTER);
    }

    /**
     * Selects the given preset in the preset selector.
     * @param config the preset to select */
    public final void setSelectedPreset(WebAssistantSettings config) {
        presetBox.setSelectedItem(config);
        presetBox.repaint();
    }

    /** Makes the given preset the current one. */
    @Override
    public final void select(WebAssistantSettings config) {
        // Both references are updated, so theme and window agree on the current preset before the
        // controls are refreshed.
        theme.currentSite = config;
        currentPreset = config;
        refreshControls();
    }

    /** Updates the controls from the current preset. */
    final void refreshControls() {
        boolean autoProxy = currentPreset.autoProxy;

        autoStartBox.setSelected(autoProxy);
        updateStatus(autoStartBox);
        // Focus leaves the interval boxes before they are disabled below, and goes to the check
        // box rather than to the next component in the traversal order.
        if (!autoProxy) {
            if (primaryTimeBox.hasFocus() || secondaryTimeBox.hasFocus()) {
                autoStartBox.grabFocus();
            }
        }
        setEnabledSafely(firstLabel, autoProxy);
        // The probe key carries message number 0, so only the preset's value identifies the entry
        // to select.
        primaryTimeBox.setSelectedIndex(((ComboSelectionModel)
                        primaryTimeBox.getModel()).
                               indexOf(new IdKey(currentPreset.sizeLimit,
                                                         0)));
        setEnabledSafely(primaryTimeBox, autoProxy);
        setEnabledSafely(secondLabel, autoProxy);
        secondaryTimeBox.setSelectedIndex(((ComboSelectionModel)
                        secondaryTimeBox.getModel()).
                                 indexOf(new IdKey(currentPreset.sizeBase,
                                                           0)));
        setEnabledSafely(secondaryTimeBox, autoProxy);

        refreshDeviceButton();

        rawLogToggle.setSelected(currentPreset.useRuleList);
        setEnabledSafely(rawLogToggle, (currentPreset.ruleListNames != null));

        // The toggle is enabled first, so the following call sees it as enabled and moves the
        // focus away if it now gets disabled.
        mainLogToggle.setEnabled(true);

        mainLogToggle.setSelected(currentPreset.useRuleNames);
        setEnabledSafely(mainLogToggle, (currentPreset.ruleNames != null));

        clearButton.repaint();

        presetBox.repaint();

        updateTray();
    }

    /** Shows the stop button or, while the preset has pending directories, the toggle button. */
    final void refreshDeviceButton() {
        // True whenever this field is not null
        boolean active = (currentPreset.pendingDirectories != null);

        // controlPanel is null until buildLayout has run, for example when refreshControls is
        // first called from setupComponents. In that case only the action state and the tray are
        // updated.
        if (controlPanel != null) {
            // The stop button and the toggle button share cell (7,1). Both are removed first, so
            // only the one added below occupies the cell.
            controlPanel.remove(stopButton);
            controlPanel.remove(toggleButton);

            CellConstraints cc = new CellConstraints();

            if (active) {
                toggleButton.setSelected(true);
                toggleButton.setToolTipText(Messages.getString(145));
                // This reads directories[0], so a preset with pendingDirectories set must have at
                // least one directory.
                statusTip = Messages.getString(262)
                                + " "
                                + currentPreset.directories[0];

                // The preset selector stays disabled while the preset is active, so the current
                // preset cannot be switched in the meantime.
                setEnabledSafely(presetBox, false);

                controlPanel.add(toggleButton, cc.xy(7, 1));
                toggleButton.repaint();
            } else {
                setEnabledSafely(presetBox, true);
                controlPanel.add(stopButton, cc.xy(7, 1));
            }

            controlPanel.invalidate();
            controlPanel.validate();
            controlPanel.repaint();
        }

        // Enabled only while no operation frame is open and nothing is active
        updateAction.setEnabled((operationTask == null) && !active);
        // Keep tray commands updated.
        if (trayIntegration != null) {
            trayIntegration.rebuildMenu();
        }
    }

    /** Schedules an update on the event thread. */
    final void postUpdate() {
        // The update runs later on the event thread.
        SwingUtilities.invokeLater(new FrameTask(this));
    }

    /**
     * Shows or hides the main window.
     * @param yes show the main window */
    public final void setWindowVisible(boolean yes) {
        if (yes) {
            // The frame is restored from the iconified state before being shown and raised.
            frame.setState(Frame.NORMAL);
            frame.setVisible(true);
            frame.toFront();
        } else {
            frame.setVisible(false);
        }

        updateTray();
    }

    /** Creates or disposes the browser server protocol window as configured. */
    public final void toggleBrowserWindow() {
        if (theme.clientServerFrame) {
            // Show and create browser frame
            if (browserFrame == null) {
                browserFrame = new JFrame("Browser Server Protocol");
                browserFrame.setSize(400, 800);
                browserFrame.setLocation(0, 0);

                browserFrame.addWindowListener(new FrameCloseListener(this));

                Container browserPane = browserFrame.getContentPane();
                browserPane.setLayout(new BorderLayout());

                browserArea = new JTextArea(1, 1);
                JScrollPane scrollPane = new JScrollPane(browserArea);
                browserPane.add(BorderLayout.CENTER, scrollPane);

                browserFrame.setVisible(true);

                // Sets the icon for this frame
                browserFrame.setIconImages(ImageResources.windowIcons);
            }
        } else {
            // Hide and destroy the browser window
            if (!theme.clientServerFrame) {
                if (browserFrame != null) {
                    browserFrame.dispose();
                    browserFrame = null;
                }
            }
        }
    }

    /** Opens the operation frame unless it is already open. */
    public final void startOperation() {
        // A disabled update action means an operation frame is open or the preset is active.
        // Disabling it before opening the frame makes repeated calls return here until onConfirm
        // enables it again.
        if (!updateAction.isEnabled()) {
            return;
        }

        updateAction.setEnabled(false);
        updateTray();

        MultiOptionMap empty = new MultiOptionMap(0);
        operationTask = new MirrorConfigPanel(this, empty);
        operationTask.open();
        operationTask.toFront();
    }

    /** Opens the surf-set editor unless it is already open; refresh enables the stop action again. */
    public final void runPrimary() {
        if (!stopAction.isEnabled()) {
            return;
        }

        stopAction.setEnabled(false);
        if (trayIntegration != null) {
            trayIntegration.rebuildMenu();
        }

        overlayWindow = new SurfSetPanel(frame, this, theme.sites);
    }

    /** Called when the operation frame has closed. */
    @Override
    public final void onConfirm() {
        // The update action is enabled again and the frame reference dropped, so startOperation
        // can open a new frame.
        updateAction.setEnabled(true);
        updateTray();

        // The operation is done
        operationTask = null;
    }

    /**
     * Shows the selection dialog and lets the user choose.
     * The start action is disabled while the dialog is used.
     * @param value the option id */
    public final Object selectFromDialog(int value) {
        // This method disables the start action but never enables it again.
        startAction.setEnabled(false);
        updateTray();
        // The dialog is created once and reused. It starts with the bounds stored in
        // placement.heightSpec, which saveWindowState writes back.
        if (selectionDialog == null) {
            selectionDialog = new OptionsDialog(
                            frame, placement.heightSpec);
        }

        selectionDialog.toFront();

        return selectionDialog.selectNode(value);
    }

    /** Refreshes the controls if the changed preset is the current one. */
    @Override
    public final void handle(WebAssistantSettings config) {
        // The comparison is by identity, so only the very preset object that is current triggers a
        // refresh.
        if (currentPreset == config) {
            refreshControls();
        }
    }

    /** Refreshes the tray menu. */
    public final void updateTray() {
        if (trayIntegration != null) {
            trayIntegration.refresh();
        }
    }

    /** Schedules a task on the event thread. */
    @Override
    public final void onCancel() {
        // The task runs later on the event thread.
        SwingUtilities.invokeLater(new FrameTask2(this));
    }

    /** Re-enables the stop action, updates the tray menu and the operation
     frame and releases the secondary window, keeping its bounds. */
    @Override
    public final void refresh() {
        stopAction.setEnabled(true);

        // Keep tray commands updated.
        if (trayIntegration != null) {
            trayIntegration.rebuildMenu();
        }

        if (operationTask != null) {
            operationTask.refresh();
        }

        // The bounds are kept in placement before the reference is dropped. getView returns the
        // same rectangle.
        if (overlayWindow != null) {
            placement.widthSpec.setFromRectangle(overlayWindow.getBounds());

            overlayWindow = null;
        }
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        updateStatus(event.getComponent());
    }

    /**
     * Updates the status bar text for the given component.
     * @param component the component under the mouse or with the focus */
    final void updateStatus(Component component) {
        String res = null;

        if ((firstLabel == component)
                        || (primaryTimeBox == component)) {
            res = new StringBuilder(30)
                            .append(Messages.getString(1038))
                            .append(primaryTimeBox.getSelectedItem())
                            .toString();
            statusKey = ColumnNames.surfModeHelp;
        } else if ((secondLabel == component)
                        || (secondaryTimeBox == component)) {
            res = new StringBuilder(30)
                            .append(Messages.getString(1036))
                            .append(secondaryTimeBox.getSelectedItem())
                            .toString();
            statusKey = ColumnNames.surfModeHelp;
        } else if (presetBox == component) {
            res = new StringBuilder(30)
                            .append(Messages.getString(967))
                            .append(": ")
                            .append(presetBox.getSelectedItem())
                            .toString();
            statusKey = ColumnNames.surfSetHelp;
        } else if (clearButton == component) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(Messages.getString(1017));
            int pc = currentPreset.limit;
            // The text depends on the limit: 0 and 1 each have their own message, and any other
            // value is formatted in. For example, a limit of 5 fills message 1009 with "5".
            if (pc == 0) {
                sb.append(Messages.getString(1013));
            } else if (pc == 1) {
                sb.append(Messages.getString(1011));
            } else {
                Messages.formatTo(sb, 1009, new Object[] { Integer.toString(pc) });
            }
            res = sb.toString();
            statusKey = ColumnNames.prefetchHelp;
        } else if (toggleButton == component) {
            // This is null until the toggle button has been shown once by refreshDeviceButton.
            res = statusTip;
        } else {
            int messageCode = -1;
            if (autoStartBox == component) {
                messageCode = (currentPreset.autoProxy)
                              ? 1040 : 1039;
                statusKey = ColumnNames.surfModeHelp;
            } else if (stopButton == component) {
                messageCode = 968;
                statusKey = ColumnNames.surfSetHelp;
            } else if (startButton == component) {
                messageCode = 1006;
                statusKey = ColumnNames.optionHelp;
            } else if (updateButton == component) {
                messageCode = 293;
                statusKey = ColumnNames.mirrorHelp;
            } else if (mainLogToggle == component) {
                messageCode = 849;
                statusKey = ColumnNames.filterAdvertisingHelp;
            } else if (rawLogToggle == component) {
                messageCode = 840;
                statusKey = ColumnNames.filterSessionHelp;
            } else if ((showPages == component)
                            || (pagesArea == component)) {
                messageCode = 1004;
                statusKey = ColumnNames.logHelp;
            } else if ((showHeaders == component)
                            || (headersArea == component)) {
                messageCode = 1003;
                statusKey = ColumnNames.logHelp;
            } else if ((showBody == component)
                            || (bodyArea == component)) {
                messageCode = 1002;
                statusKey = ColumnNames.logHelp;
            } else if (saveButton == component) {
                messageCode = 1005;
                statusKey = ColumnNames.logHelp;
            } else if (trayIcon == component) {
                messageCode = 1001;
                statusKey = ColumnNames.logHelp;
            } else {
                // Unknown components clear the key and leave the status text as it was.
                statusKey = null;
                return;
            }

            res = Messages.getString(messageCode);
        }

        statusLabel.setText(res);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        // The status falls back to the focused component. When the frame has no focus owner, this
        // passes null, which only clears statusKey.
        updateStatus(frame.getFocusOwner());
    }

    @Override
    public final void focusGained(FocusEvent event) {
        updateStatus(event.getComponent());
    }

    @Override
    public final void focusLost(FocusEvent event) {
    }

    @Override
    public final WindowBounds getView() {
        return placement.widthSpec;
    }
}
