/*
 * Wizard page with installation instructions. Its message gets an anchor to the local installation
 * document. On entry it gives focus to the action button. It always continues to state 3, and the
 * next button stays disabled.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

final class InstallInfoPage extends AbstractStepPanel
{
    // Constructors
    InstallInfoPage(WizardFrame context)
    {
        super(context);

        this.context.attachAccessibleParent(infoPanel);

        // Layout components
        final FormLayout layout = new FormLayout("p", "p, 10dlu");
        final CellConstraints cc = new CellConstraints();
        this.setLayout(layout);
        this.add(infoPanel, cc.xy(1, 1));
    }

    private final HtmlPane infoPanel = new HtmlPane(549);

    // Public methods
    @Override
	public final void execute()
    {
        this.context.actionButton.grabFocus();
    }

    @Override
	public final int nextState()
    {
        return 3;
    }

    @Override
	public final int errorState()
    {
        return -2;
    }

    @Override
	public final boolean canSkip()
    {
        // updateButtonStates disables the next button from this value.
        return false;
    }

    // Protected methods
    @Override
	protected final void updateLabels()
    {
        this.context.showMessage(-1, 551);

        final String link = this.config.localDocumentationUrl(HelpTopics.installationHelp, null);

        // The anchor's href is the local documentation URL, and its visible text is a fixed
        // document path.
        this.ui.setEditorPaneText(this.infoPanel, Messages.format(550, new Object[]
        { new StringBuilder(150).append("<a href='").append(link).append("'>")
                .append("MM3-WebAssistantProfessional/Installation.html").append("</a>") }), null);
    }
}
