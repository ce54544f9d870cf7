/*
 * Wizard page for HTTP proxy setup: it shows a message whose argument is the base URL with the
 * HTTP proxy path. The first next attempt asks for confirmation. Declining returns -2 and the
 * question comes again next time. Accepting sets verified, so this page object returns 30 from
 * then on without asking.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

final class HttpProxyPage extends AbstractStepPanel
{
    // Constructors
    HttpProxyPage(WizardFrame context)
    {
        super(context);

        this.context.attachAccessibleParent(infoPanel);

        // Layout components
        final FormLayout layout = new FormLayout("p", "p");
        final CellConstraints cc = new CellConstraints();
        this.setLayout(layout);
        this.add(infoPanel, cc.xy(1, 1));
    }

    private final HtmlPane infoPanel = new HtmlPane(-2);
    /**
     * Set only after the second option is chosen, and never cleared in this class, so each page
     * instance asks at most until it is accepted once.
     */
    private boolean verified = false;

    // Public methods
    @Override
	public final void execute()
    {
    }

    @Override
	public final int errorState()
    {
        // Screen the next button jumps to from this page.
        return 27;
    }

    @Override
	public final int nextState()
    {
        // Ask only once
        if (!this.verified)
        {
            final String[] options =
            { Messages.getString(442), Messages.getString(441) };

            // Any answer other than the second option keeps the wizard on this page.
            if (this.ui.showOptionDialog(this, 463, 461, options, 0) != options[1])
            {
                return -2;
            }

            this.verified = true;
        }

        // Continue
        return 30;
    }

    // Protected methods
    @Override
	protected final void updateLabels()
    {
        this.context.showMessage(-1, 463);
        // A null link is passed, so the pane has no separate link target beyond the formatted
        // text.
        this.ui.setEditorPaneText(this.infoPanel, Messages.format(462, new Object[]
        { this.config.baseUrlWith("/httpProxyConfiguration/") }), null);
    }

    @Override
	protected final String[][] getTextResources()
    {
        return new String[][]
        { HelpTopics.browserProxyHelp };
    }
}
