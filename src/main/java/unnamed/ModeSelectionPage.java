/*
 * Wizard page for choosing indexer, update, mirror, convert or the standard mode. On execute, a
 * key in the flow settings preselects a mode, and the page clicks the action button itself. With
 * no key, indexer is selected and the page waits for the user. nextState starts a worker thread
 * for the chosen mode and returns 40, or returns 21 for the standard mode. The help topics follow
 * the current selection.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

final class ModeSelectionPage extends AbstractStepPanel
{
    // Constructors
    ModeSelectionPage(WizardFrame context)
    {
        super(context);

        this.noneButton.grabFocus();

        this.indexerButton.setOpaque(false);
        this.updateButton.setOpaque(false);
        this.mirrorButton.setOpaque(false);
        this.convertButton.setOpaque(false);
        this.unusedButton.setOpaque(false);
        this.noneButton.setOpaque(false);

        // Group radio buttons
        final ButtonGroup group = new ButtonGroup();
        group.add(this.indexerButton);
        group.add(this.updateButton);
        group.add(this.mirrorButton);
        group.add(this.convertButton);
        group.add(this.noneButton);

        // Manage components
        this.context.attachAccessibleParent(infoPanel);

        this.linkAccessibleParent(this.indexerButton, this.infoPanel);
        this.linkAccessibleParent(this.updateButton, this.infoPanel);
        this.linkAccessibleParent(this.mirrorButton, this.infoPanel);
        this.linkAccessibleParent(this.convertButton, this.infoPanel);
        this.linkAccessibleParent(this.unusedButton, this.infoPanel);
        this.linkAccessibleParent(this.noneButton, this.infoPanel);

        // Layout components
        final FormLayout layout = new FormLayout("f:p:g", "p, 10dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 10dlu, 0px, 0px,p");
        final CellConstraints cc = new CellConstraints();
        this.setLayout(layout);

        this.add(this.indexerButton, cc.xy(1, 3));
        this.add(this.updateButton, cc.xy(1, 5));
        this.add(this.mirrorButton, cc.xy(1, 7));
        this.add(this.convertButton, cc.xy(1, 9));
        this.add(this.infoPanel, cc.xy(1, 1));
        this.add(this.noneButton, cc.xy(1, 13));

        this.noneButton.grabFocus();
    }

    // Private properties
    private final HtmlPane infoPanel = new HtmlPane();
    private final JRadioButton indexerButton = new JRadioButton("", false);;
    private final JRadioButton updateButton = new JRadioButton("", false);
    private final JRadioButton noneButton = new JRadioButton("", true);
    private final JRadioButton mirrorButton = new JRadioButton("", false);
    private final JRadioButton unusedButton = new JRadioButton("", false);
    private final JRadioButton convertButton = new JRadioButton("", false);

    // Public methods
    @Override
	public final void execute()
    {
        // Keys are checked in a fixed priority: indexer, update, mirror, convert. The first one
        // found wins, even if several are present.
        final OptionMap params = this.context.controller.settings;

        // Select required settings
        this.noneButton.grabFocus();

        if (params.containsKey("indexer"))
        {
            this.indexerButton.setSelected(true);
            this.indexerButton.grabFocus();
        }
        else if (params.containsKey("update"))
        {
            this.updateButton.setSelected(true);
            this.updateButton.grabFocus();
        }
        else if (params.containsKey("mirror"))
        {
            this.mirrorButton.setSelected(true);
            this.mirrorButton.grabFocus();
        }
        else if (params.containsKey("convert"))
        {
            this.convertButton.setSelected(true);
            this.convertButton.grabFocus();
        }

        // Check states
        if (this.noneButton.isSelected())
        {
            // Select indexer mode
            this.indexerButton.setSelected(true);
            this.indexerButton.grabFocus();
        }
        else
        {
            // Continue with the preselected mode
            this.context.actionButton.doClick();
        }
    }

    @Override
	public final boolean canSkip()
    {
        return false;
    }

    @Override
	public final int nextState()
    {
        // Check standard mode
        if (this.noneButton.isSelected())
        {
            // Standard mode starts no worker and moves the flow to state 21.
            return 21;
        }

        // Start the selected task
        final SimpleOptionMap settings = this.context.controller.settings;

        if (this.indexerButton.isSelected())
        {
            new IndexerWorker(settings).start();
        }
        else if (this.convertButton.isSelected())
        {
            new ConvertWorker(settings).start();
        }
        else if (this.updateButton.isSelected())
        {
            new UpdateWorker(settings).start();
        }
        else if (this.mirrorButton.isSelected())
        {
            new MirrorWorker(settings).start();
        }

        // Returned whenever noneButton is not selected, whichever worker was started.
        return 40;
    }

    @Override
	public final int errorState()
    {
        return -2;
    }

    // Protected methods
    @Override
	protected final void updateLabels()
    {
        this.context.showMessage(-1, 477);
        this.ui.setEditorPaneResource(this.infoPanel, 476);

        // Update radio button strings
        this.ui.setButtonResource(this.indexerButton, 475);
        this.ui.setButtonResource(this.updateButton, 474);
        this.ui.setButtonResource(this.mirrorButton, 473);
        this.ui.setButtonResource(this.convertButton, 472);
        this.ui.setButtonResource(this.noneButton, 471);
    }

    @Override
	protected final String[][] getTextResources()
    {
        // The indexer mode has two rows: the search topic is the help topic and the indexing topic
        // supplies the links. The other modes give one row. With no mode selected, the
        // installation topic is used.
        if (this.indexerButton.isSelected())
        {
            return new String[][]
            { HelpTopics.searchHelp, HelpTopics.indexingHelp };
        }
        else if (this.updateButton.isSelected())
        {
            return new String[][]
            { HelpTopics.updateHelp };
        }
        else if (this.mirrorButton.isSelected())
        {
            return new String[][]
            { HelpTopics.mirrorHelp };
        }
        else if (this.convertButton.isSelected())
        {
            return new String[][]
            { HelpTopics.convertHelp };
        }
        return new String[][]
        { HelpTopics.installationHelp };
    }
}
