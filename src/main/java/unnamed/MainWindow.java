/*
 * Abstract Swing frame holding the run controls, a log pane, a no-wrap detail pane and a progress
 * bar; other code reports to it as ProgressLogger and Presenter. Subclasses supply prepare,
 * getOutputText and finishRun. initViews must run before appendLog or appendDetail, because those
 * write into the documents it fetches and silently drop text while they are null. layoutWindow
 * sizes the window using the bounds saved in session, and shutdown stores the bounds and divider
 * position back before saving and exiting.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public abstract class MainWindow extends JFrame implements ProgressLogger, Presenter {
	/**
	 * Filled by startConversion and saved by shutdown; layoutWindow reads its bounds and divider
	 * position.
	 */
	protected final ProfileSettings session = new ProfileSettings();

	private static final Color successColor = new Color(0x1f, 0xb5, 0x3b);
	private static final Color infoColor = new Color(0x5a, 0x73, 0x94);

	/**
	 * Receives the bounds of the last SurfSetPanel in refresh and is returned by getView; kept
	 * apart from session.bounds.
	 */
	private final WindowBounds boundsStore = new WindowBounds();

	/**
	 * Running document lengths, so each insert lands at the end without asking the document;
	 * clearLogs resets them.
	 */
	private int logLength = 0, detailLength = 0;

	final JTextPane logPane = new JTextPane();
	final NoWrapTextPane detailPane = new NoWrapTextPane();

	private Document logDocument, detailDocument;
	private final SimpleAttributeSet logStyle = new SimpleAttributeSet();
	private final SimpleAttributeSet detailStyle = new SimpleAttributeSet();
	/**
	 * Both start at -1 so the first append at any level sets up its style.
	 */
	private int lastLogLevel = -1;
	private int lastDetailLevel = -1;

	private JSplitPane splitPane;
	/**
	 * A plain JButton when OperatingSystem.isMac is true, an IconButton otherwise.
	 */
	final JButton convertButton = OperatingSystem.isMac ? new JButton() : new IconButton();
	JComboBox choiceBox = new JComboBox(ProfileSettings.context.sites);
	SurfSetPanel runningTask;
	final JButton runButton = new JButton(Messages.getString(312));
	final IconButton helpButton = new IconButton(ImageResources.getIcon(56));
	private final JProgressBar progressBar = new JProgressBar();
	private ElapsedTimer timer;
	private TextPopupMenu popupMenu = new TextPopupMenu();

	private BufferedWriter logWriter;

	/**
	 * isDone reports true only when this is 2.
	 */
	int stage = 0;

	protected abstract void prepare();

	abstract String getOutputText();

	abstract void finishRun(int result);

	MainWindow(final String title) {
		super(title);

		setIconImages(ImageResources.windowIcons);
	}

	public void addListeners() {
		addWindowListener(new WindowCloseListener(this));
		convertButton.addActionListener(new StartActionListener(this));
		choiceBox.addActionListener(new SelectionListener(this));
		helpButton.addActionListener(new DeferredActionListener(this));
	}

	final void layoutWindow(final JPanel panel) {
		final JScrollPane logScroll = new JScrollPane(logPane);
		logScroll.setBorder(BorderFactory.createEmptyBorder());
		final JScrollPane detailScroll = new JScrollPane(detailPane);
		detailScroll.setBorder(BorderFactory.createEmptyBorder());
		detailScroll.getViewport().setBackground(Color.WHITE);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, logScroll, detailScroll);

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(panel, BorderLayout.NORTH);
		contentPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(progressBar, BorderLayout.SOUTH);
		pack();

		final WindowBounds bounds = session.bounds;
		final MainWindow window = this;

		window.pack();
		int width = 0, height = 0;

		try {
			final GraphicsConfiguration gc = window.getGraphicsConfiguration();
			final GraphicsDevice gd = gc.getDevice();
			final DisplayMode mode = gd.getDisplayMode();

			width = mode.getWidth();
			height = mode.getHeight();
		} catch (final Throwable e1) {
			try {
				final Dimension fss = window.getToolkit().getScreenSize();
				width = fss.width;
				height = fss.height;
			} catch (final Throwable e2) {
				// Used only when both the display mode and the toolkit screen size fail.
				width = 800;
				height = 600;
			}
		}

		// Example: a 1920x1080 screen gives limits of 1632x918 and a ratio of 1.78, so a packed
		// height of 700 stays and the width becomes 700/0.56 = 1250. Then y is 540-350 = 190 and x
		// stays 30.
		final int maxWidth = (int) (width * 0.85f);
		final int maxHeight = (int) (height * 0.85f);

		int windowHeight = window.getHeight();
		if (windowHeight > maxHeight) windowHeight = maxHeight;

		int windowWidth;
		final double aspectRatio = (double) width / (double) height;

		if (aspectRatio < 0.75) windowWidth = (int) (windowHeight / 1.4);
		else if (aspectRatio < 0.9) windowWidth = (int) (windowHeight / 1.25);
		else if (aspectRatio < 1.2) windowWidth = windowHeight;
		else windowWidth = (int) (windowHeight / 0.56);
		if (windowWidth > maxWidth) windowWidth = maxWidth;

		// Saved values replace the computed ones field by field and bypass the 85% caps;
		// Integer.MIN_VALUE marks a value as not saved.
		if (bounds.width != Integer.MIN_VALUE) windowWidth = bounds.width;
		if (bounds.height != Integer.MIN_VALUE) windowHeight = bounds.height;

		window.setSize(windowWidth, windowHeight);

		try {
			int y = height / 2 - windowHeight / 2;
			if (y < 0) y = 0;

			int x = 30;
			// A window too wide for x=30 moves left so its right edge meets the screen's, but
			// never past 0.
			if ((windowWidth + x) > width) {
				x = width - windowWidth;
				if (x < 0) x = 0;
			}

			if (bounds.left != Integer.MIN_VALUE) {
				x = bounds.left;
			}

			if (bounds.top != Integer.MIN_VALUE) {
				y = bounds.top;
			}

			window.setLocation(x, y);
		} catch (final Throwable t) {

		}

		splitPane.setDividerLocation(session.splitPos);
		setVisible(true);
	}

	protected static void setComponentEnabled(final JComponent component, final boolean enabled) {
		// Focus moves on before disabling so a disabled component doesn't keep it; text components
		// also get a white or dialog background to show their state.
		if (!enabled && component.hasFocus()) {
			component.transferFocus();
		}

		component.setEnabled(enabled);

		if (component instanceof JTextComponent) {
			component.setBackground(enabled ? Color.WHITE : TreeDialog.backgroundColor);
		}
	}

	public final void startConversion(final SimpleOptionMap options) {
		final ConfigFile loadConfig = new ConvertConfig();
		loadConfig.loadFile(ConvertConfig.utilityDir,
			"MM3-WebAssistant.convert", "MM3-WebAssistant Convert ",
			1, session
		);

		// When "start" and "targetCacheArchive" are given without "isTest", isTest defaults to
		// false before the options are applied.
		if (options.containsKey("start") && !options.containsKey("isTest") && options.containsKey("targetCacheArchive")) {
			options.put("isTest", Boolean.FALSE);
		}

		ConvertConfig.apply(options, session);

		session.options = options;
		session.applySelection();
	}

	public void initViews() {
		logPane.setBorder(BorderFactory.createEmptyBorder());
		logPane.setText("");
		logDocument = logPane.getDocument();

		detailPane.setBorder(BorderFactory.createEmptyBorder());
		detailPane.setText("");
		detailDocument = detailPane.getDocument();

		convertButton.setRolloverEnabled(true);
		convertButton.setIcon(ImageResources.getIcon(32));
		helpButton.setOpaque(false);
		helpButton.setToolTipText(Messages.getString(981));
		helpButton.setRolloverEnabled(true);

		progressBar.setString("");
		progressBar.setStringPainted(true);
	}

	public final void setProgressMax(final int length) {
		progressBar.setMinimum(0);
		progressBar.setMaximum(length);
		progressBar.setString("");

		// No timer thread is started for a maximum of zero or less.
		if (length > 0) {
			timer = new ElapsedTimer(progressBar);
			timer.start();
		}
	}

	public final void setProgressValue(final int value) {
		progressBar.setValue(value);
	}

	public final boolean isDone() {
		if (stage == 2) return true;

		return false;
	}

	public final void refresh() {
		convertButton.setEnabled(true);

		boundsStore.setFromRectangle(runningTask.getBounds());
		runningTask = null;
	}

	public final ProfileSettings getSettings() {
		return session;
	}

	public final void finish() {
		finishRun(0);

		// Stopping the timer ends its thread within one tick; the bar is then cleared, and the
		// "exit" option closes the application through shutdown.
		if (timer != null) {
			timer.stopped = true;
			System.currentTimeMillis();
			final long startTime = timer.startTime;
			timer = null;
		}

		progressBar.setValue(0);
		progressBar.setString("");

		if (session.options.containsKey("exit")) shutdown();
	}

	@Override
	public final void handle(final WebAssistantSettings context) {}

	public final void startRun() {
		prepare();

		final String logFile;
		// The writer is opened before the first message is appended, so the "LogFile" line also
		// goes to the file; if opening fails, the line shows in red and the exception is logged.
		if ((logFile = session.options.findString("log")) != null) {
			final StringBuilder strBuf = new StringBuilder(20).append("\n\nLogFile: ").append(logFile);
			final String message = strBuf.toString();

			try {
				logWriter = new BufferedWriter(new FileWriter(logFile));

				appendLog(1, message);
			} catch (final Exception e) {
				logWriter = null;

				appendLog(0, message);
				ExceptionLogger.logException(message, e);
			}
		}

		// With the "start" option the run button is pressed in code, so its listeners fire as they
		// would for a click.
		if (session.options.containsKey("start")) runButton.doClick();
	}

	/**
	 * Levels 0 to 3 select red, black, the success colour and the info colour, and any other level
	 * keeps the previous style; the style is rebuilt only when the level changes.
	 */
	public final void appendLog(final int level, final String message) {
		if (lastLogLevel != level) {
			switch (level) {
			case 0: // Error
				StyleConstants.setFontSize(logStyle, 12);
				StyleConstants.setForeground(logStyle, Color.RED);
				break;
			case 1:
				StyleConstants.setFontSize(logStyle, 12);
				StyleConstants.setForeground(logStyle, Color.BLACK);
				break;
			case 2:
				StyleConstants.setFontSize(logStyle, 12);
				StyleConstants.setForeground(logStyle, successColor);
				break;
			case 3:
				StyleConstants.setFontSize(logStyle, 12);
				StyleConstants.setForeground(logStyle, infoColor);
				break;
			}

			lastLogLevel = level;
		}

		// Insert, caret move and file write share one catch, so a failed insert also skips the
		// write; the writer is explicitly flushed only in shutdown.
		try {
			logDocument.insertString(logLength, message, logStyle);
			logLength += message.length();
			logPane.setCaretPosition(logLength);
			if (logWriter != null) logWriter.write(message);
		} catch (final Exception e) {
		}
	}

	/**
	 * True only when the most recent appendDetail call used level 1, since lastDetailLevel holds
	 * the last level passed.
	 */
	public final boolean isDetailError() {
		if (lastDetailLevel == 1) return true;

		return false;
	}

	public final void appendDetail(final int level, final String message) {
		if (lastDetailLevel != level) {
			switch (level) {
			case 0: // Error
				StyleConstants.setFontSize(detailStyle, 12);
				StyleConstants.setForeground(detailStyle, Color.RED);
				break;
			case 1:
				StyleConstants.setFontSize(detailStyle, 12);
				StyleConstants.setForeground(detailStyle, Color.BLACK);
				break;
			case 2:
				StyleConstants.setFontSize(detailStyle, 12);
				StyleConstants.setForeground(detailStyle, successColor);
				break;
			case 3:
				StyleConstants.setFontSize(detailStyle, 12);
				StyleConstants.setForeground(detailStyle, infoColor);
				break;
			}

			lastDetailLevel = level;
		}

		try {
			detailDocument.insertString(detailLength, message, detailStyle);
			detailLength += message.length();
			detailPane.setCaretPosition(detailLength);
		} catch (final Exception e) {
		}
	}

	public final void logException(final String message, final Throwable t) {

		final StringBuilder strBuf;
		(strBuf = new StringBuilder(100)).append(message);

		final String str;
		int i;
		// Class.toString gives e.g. "class java.io.IOException"; the text between the last '.' and
		// the "Exception" or "Error" suffix is appended, giving message + "IO: " + t.getMessage().
		// With no dot or no such suffix, only the message is logged.
		if ((i = (str = t.getClass().toString()).lastIndexOf('.') + 1) > 0) {
			int j;
			if ((j = str.lastIndexOf("Exception")) == -1) j = str.lastIndexOf("Error");

			if (i < j) strBuf.append(str, i, j).append(": ").append(t.getMessage());
		}

		appendLog(0, strBuf.toString());
	}

	/**
	 * Each length is reset only when its removal succeeds, so it keeps matching the document text.
	 */
	protected final void clearLogs() {
		try {
			logDocument.remove(0, logLength);
			logLength = 0;
		} catch (final Exception TRY) {
		}

		try {
			detailDocument.remove(0, detailLength);
			detailLength = 0;
		} catch (final Exception TRY) {
		}
	}

	final void shutdown() {
		setVisible(false);
		dispose();

		if (logWriter != null) {
			try {
				logWriter.flush();
				logWriter.close();
			} catch (final Exception TRY) {
			}
		}

		// Bounds and divider position go into session before the save so the next layoutWindow
		// restores them; the process then exits with status 130.
		session.bounds.setFromRectangle(getBounds());
		session.splitPos = splitPane.getDividerLocation();

		final ConvertConfig convertConfig = new ConvertConfig();
		convertConfig.save(session);
		System.exit(130);
	}

	public final WindowBounds getView() {
		return boundsStore;
	}

	static {
		// Neither result is kept; only the side effects of loading SwingHelper and creating a
		// NumberFormat remain.
		final SwingHelper helper = SwingHelper.INSTANCE;
		NumberFormat.getInstance();
	}
}
