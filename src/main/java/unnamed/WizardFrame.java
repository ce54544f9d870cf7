/*
 * Hosts the wizard pages in a frame or dialog: a status bar at the top, the current page in the
 * center and a button row at the bottom. showPage swaps the page, refreshes texts and button
 * states, sizes and places the window, shows it, and then runs the page's execute. The help,
 * settings, next and action buttons, the close box and the shortcut keys all delegate to small
 * listener classes. Those listeners read currentPage, controller and window from this object, so
 * currentPage must be set before any of them fires.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class WizardFrame
{
    // Constructors
    public WizardFrame(ScreenFlow controller)
    {
        // The close operation is do-nothing, so WindowCloseListener3, added in buildLayout,
        // decides what closing means.
        this.controller = controller;

        // Create a minimal frame
        window = new ValidatingFrame();

        window.setIconImages(ImageResources.windowIcons);
        ((JFrame) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.buildLayout();
    }

    public WizardFrame(ScreenFlow controller, Window parent, boolean modal)
    {
        this.controller = controller;

        // Create minimal dialog
        if (parent instanceof JDialog)
        {
            // A JDialog parent becomes the owner. For any other parent, including null, an
            // invisible frame carrying the icons serves as owner instead.
            window = new ValidatingDialog((JDialog) parent, modal);
        }
        else
        {
            final JFrame dummy = new JFrame();
            dummy.setIconImages(ImageResources.windowIcons);
            dummy.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

            window = new ValidatingDialog(dummy, modal);
        }

        this.buildLayout();
    }

    // Properties
    final ScreenFlow controller;
    /**
     * Always a ValidatingFrame or ValidatingDialog, which showPage casts to RootPaneContainer and
     * Revalidatable.
     */
    protected final Window window;
    // Private properties
    private final WatermarkPanel2 statusBar = new WatermarkPanel2();
    /**
     * Holds the current page when that page's isNextEnabled is true; other pages go straight into
     * the content pane.
     */
    private final JScrollPane scrollPane = new JScrollPane();
    // Protected properties
    final IconButton helpButton = new IconButton(ImageResources.getIconWithDescription(56, 982));
    // The current displayed panel
    AbstractStepPanel currentPage;
    // Number of pages shown so far
    private int pageCount = 0;
    // Program properties
    static final AppConfig prefs;

    // Public methods
    public final void showPage(AbstractStepPanel page)
    {
        // Get content pane
        final JRootPane rootPane = ((RootPaneContainer) this.window).getRootPane();
        final Container contentPane = rootPane.getContentPane();

        // Set the accessible window name when the second page is shown
        if (this.pageCount == 1)
        {
            // pageCount is 1 only on the second call, so the accessible name is set once, when the
            // second page appears.
            this.window.getAccessibleContext().setAccessibleName("WebAssistant");
        }

        this.pageCount++;

        // No page shown yet: center the window later
        boolean notSet = true;

        // Exchange panel
        if (this.currentPage != null)
        {
            // Remove current panel
            contentPane.remove(this.currentPage.isNextEnabled() ? scrollPane : this.currentPage);
            contentPane.invalidate();
            this.window.invalidate();

            notSet = false;
        }

        // Show change
        contentPane.validate();
        contentPane.repaint();
        this.window.validate();
        this.window.repaint();

        // Assigned before updateTexts and updateButtonStates, since both read currentPage.
        this.currentPage = page;
        this.currentPage.invalidate();
        this.updateTexts();
        this.updateButtonStates();

        // Enter triggers the action button on a modified page, otherwise the next button if the
        // page can be skipped, otherwise nothing.
        rootPane.setDefaultButton((this.currentPage.isModified() ? this.actionButton : (this.currentPage.canSkip() ? this.nextButton : null)));

        if (this.currentPage.isNextEnabled() == true)
        {
            this.scrollPane.setViewportView(this.currentPage);
            contentPane.add(BorderLayout.CENTER, scrollPane);
        }
        else
        {
            contentPane.add(BorderLayout.CENTER, this.currentPage);
        }

        contentPane.validate();
        this.currentPage.validate();
        contentPane.repaint();
        this.currentPage.repaint();

        ((Revalidatable) this.window).validateNow();
        this.window.repaint();

        // pack computes the size the new page needs, then each side grows but never shrinks.
        // Example: 400x300 before and 420x280 after pack gives 422x300.
        int width = this.window.getSize().width;
        int height = this.window.getSize().height;

        this.window.pack();

        // Update size
        width = (this.window.getSize().width > width ? this.window.getSize().width + 2 : width);
        height = (this.window.getSize().height > height ? this.window.getSize().height + 2 : height);

        this.window.setSize(width, height);
        this.window.invalidate();
        ((Revalidatable) this.window).validateNow();
        this.window.repaint();

        if (notSet)
        {
            final Dimension size = this.window.getSize();
            final Dimension scr = this.window.getToolkit().getScreenSize();

            // Centers the window on the screen, using its final size after packing.
            this.window.setLocation((scr.width / 2) - (size.width / 2), (scr.height / 2) - (size.height / 2));
        }

        this.window.setVisible(true);

        // Execute step action
        this.currentPage.execute();
    }

    // Protected methods
    protected final void updateTexts()
    {
        // Set frame title
        final StringBuilder builder = new StringBuilder(60);

        // Fixed product prefix followed by a translated message, passed to setTitle, which picks
        // JFrame or JDialog.
        builder.append("WebAssistant - Proxy Offline Browser - ").append(Messages.getString(1070));

        this.setTitle(builder.toString());

        // Update button texts
        this.helpButton.setToolTipText(Messages.getString(981));
        ((ImageIcon) this.helpButton.getIcon()).setDescription(Messages.getString(982));

        AbstractStepPanel.ui.setButtonResourcePair(this.settingsButton, 688, 687);
        AbstractStepPanel.ui.setButtonResourcePair(this.nextButton, 561, 560);
        // The action button's texts come from the page's own help and title ids, so they change
        // with each page.
        AbstractStepPanel.ui.setButtonResourcePair(this.actionButton, this.currentPage.getHelpId(), this.currentPage.getTitleId());

        // Enable the settings button as the page allows
        setButtonEnabled(this.settingsButton, this.currentPage.allowsBack());

        // Update page labels
        this.currentPage.updateLabels();
    }

    public final void showMessage(int type, int messageId)
    {
        // Update status bar
        final String msg = messageId >= 0 ? Messages.getString(messageId) : null;

        this.statusBar.setMessage(type, msg);

        // Force status update
        this.statusBar.grabFocus();
    }

    public final void close(boolean isCancel)
    {
        // As a cancel, a confirm dialog opens with option 1 preselected. Choosing the second
        // option ends the process with status 130, and any other answer leaves the wizard open.
        // Otherwise the window is hidden and disposed, and the flow callback, if set, refreshes.
        if (isCancel)
        {
            // Prompt to confirm cancel action
            final String[] options =
            { Messages.getString(562), Messages.getString(563) };

            if (AbstractStepPanel.ui.showOptionDialog(this.window, 565, 564, options, 1) == options[1])
            {
                // Exit application immediately
                System.exit(130);
            }
        }
        else
        {
            // Close window
            this.window.setVisible(false);
            this.window.dispose();

            // Invoke callback
            if (this.controller.callback != null)
            {
                this.controller.callback.refresh();
            }
        }
    }

    protected final void attachAccessibleParent(JComponent component)
    {
        // Every button and page info pane is reported to accessibility tools as a child of the
        // status bar.
        component.getAccessibleContext().setAccessibleParent(this.statusBar);
    }

    static void showError(String msg)
    {
        // Opens no dialog itself: it queues an ErrorDialogRunnable that hands the message to
        // prefs.logMessage on the event thread.
        SwingUtilities.invokeLater(new ErrorDialogRunnable(msg));
    }

    private static void setButtonEnabled(JButton button, boolean enabled)
    {
        // Focus moves on before the button is disabled, so the keyboard focus does not stay on a
        // disabled control.
        if ((enabled == false) && button.isEnabled() && button.hasFocus())
        {
            button.transferFocus();
        }

        button.setEnabled(enabled);
    }

    final void updateButtonStates()
    {
        // Update button states
        setButtonEnabled(this.nextButton, this.currentPage.canSkip());
        // The next button follows canSkip and the action button follows isModified, which also
        // choose the default button in showPage.
        setButtonEnabled(this.actionButton, this.currentPage.isModified());
    }

    // Private methods
    private void buildLayout()
    {
        // Add listeners
        this.window.addWindowListener(new WindowCloseListener3(this));

        // Create key listeners
        final CancelKeyListener cancelKeyListener = new CancelKeyListener(this);
        final HelpLinkListener helpActionListener = new HelpLinkListener(this);

        // Create mouse listeners
        final HelpClickListener helpLinkListener = new HelpClickListener(this);

        // Setup buttons
        this.helpButton.setRolloverEnabled(true);
        this.helpButton.addActionListener(helpActionListener);
        this.helpButton.setOpaque(false);

        // A single click on the status bar acts like pressing the help button.
        this.statusBar.addMouseListener(helpLinkListener);

        this.attachAccessibleParent(helpButton);
        this.attachAccessibleParent(settingsButton);
        this.attachAccessibleParent(nextButton);
        this.attachAccessibleParent(actionButton);

        // Register keyboard listeners
        final JRootPane rootPane = ((RootPaneContainer) this.window).getRootPane();

        rootPane.registerKeyboardAction(cancelKeyListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(helpActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(helpActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_MASK | InputEvent.META_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.scrollPane.setBorder(BorderFactory.createEmptyBorder());

        // Manage components
        final FormLayout layout = new FormLayout("5dlu, m, max(p;10dlu):g, p, max(p;10dlu):g, m, 10dlu, m, 10dlu", "2px, 3dlu, p, 2dlu");
        final CellConstraints cc = new CellConstraints();

        // Gives next and action the same width whatever their texts.
        layout.setColumnGroups(new int[][]
        { { 6, 8 } });

        final JPanel panel = new ResizeGripPanel(layout);

        // Layout dialog
        panel.add((new JSeparator()), cc.xyw(1, 1, 9));
        panel.add(this.helpButton, cc.xy(2, 3));

        // Only frames get the settings button. A dialog's settings button is still created and
        // enabled or disabled, but is never shown.
        if (this.window instanceof JFrame)
        {
            panel.add(this.settingsButton, cc.xy(4, 3));
        }

        panel.add(this.nextButton, cc.xy(6, 3));
        panel.add(this.actionButton, cc.xy(8, 3));

        final Container contentPane = rootPane.getContentPane();

        contentPane.setLayout(new BorderLayout());
        contentPane.add(BorderLayout.NORTH, this.statusBar);
        contentPane.add(BorderLayout.SOUTH, panel);

        if (contentPane instanceof JComponent)
        {
            ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder());
        }

        panel.repaint();
    }

    private void setTitle(String title)
    {
        if (this.window instanceof JFrame)
        {
            ((JFrame) this.window).setTitle(title);
        }
        else
        {
            ((JDialog) this.window).setTitle(title);
        }
    }

    // Private properties
    private final JButton settingsButton = SwingHelper.createButton(new SettingsButtonListener(this));
    /**
     * Instance initializers run before the constructor body, so these buttons exist when
     * buildLayout runs, even though they are declared last.
     */
    private final JButton nextButton = SwingHelper.createButton(new NextButtonListener(this));
    final JButton actionButton = SwingHelper.createButton(new ActionButtonListener(this));

    static
    {
        // Load the UI helper before the configuration
        final SwingHelper ui = SwingHelper.INSTANCE;
        // The same shared AppConfig instance that InitialStepHandler changes, so its changes show
        // here too.
        prefs = AppConfig.INSTANCE;
    }
}
