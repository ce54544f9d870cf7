/*
 * Wizard page that shows an info text with a documentation link and a checkbox, then confirms with
 * an option dialog before leaving. Only the second option continues: if the box is checked, a
 * CryptoInfoConfig with cryptoInfo 2 is saved as the default, and the page returns state 39. Any
 * other answer returns -2, so ActionButtonListener leaves the page in place.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;

final class ActionCheckPage extends AbstractStepPanel
{
    // Constructors
    ActionCheckPage(WizardFrame context)
    {
        super(context);

        this.optionBox.setOpaque(false);
        // Gives the info pane the status bar as its accessible parent, like the wizard's own
        // buttons.
        this.context.attachAccessibleParent(infoPanel);

        // Layout components
        final FormLayout layout = new FormLayout("p", "p, 10dlu, p:g, p,  5dlu");
        final CellConstraints cc = new CellConstraints();
        this.setLayout(layout);
        this.add(infoPanel, cc.xy(1, 1));
        this.add(optionBox, cc.xy(1, 4));
    }

    private final HtmlPane infoPanel = new HtmlPane(-2);
    private final JCheckBox optionBox = new JCheckBox();

    // Public methods
    @Override
	public final void execute()
    {
    }

    @Override
	public final boolean canSkip()
    {
        // The next button is enabled only when the flow holds a screen at index 4.
        return (this.context.controller.screens[4] != null);
    }

    @Override
	public final int nextState()
    {
        final String[] options =
        { Messages.getString(442), Messages.getString(441) };

        // Any answer other than the second option cancels.
        if (this.ui.showOptionDialog(this, 455, 456, options, 0) != options[1])
        {
            // Cancel
            return -2;
        }

        // Store the option if it is checked
        if (this.optionBox.isSelected())
        {
            final CryptoInfoConfig prefs = new CryptoInfoConfig();
            prefs.cryptoInfo = 2;

            prefs.saveDefault();
        }

        // Exit
        return 39;
    }

    @Override
	public final int errorState()
    {
        // Screen the next button jumps to from this page.
        return 4;
    }

    // Protected methods
    @Override
	protected final void updateLabels()
    {
        this.context.showMessage(-1, 455);

        // One URL serves both as the format argument of the message and as the pane's link target.
        final String helpResource = this.config.documentationUrl(HelpTopics.protocolHttpsHelp, HelpTopics.strongKeyHelp);
        this.ui.setEditorPaneText(this.infoPanel, Messages.format(454, new Object[]
        { helpResource }), helpResource);
        this.ui.setButtonResource(this.optionBox, 453);
    }

    @Override
	protected final String[][] getTextResources()
    {
        // Only one topic row, so HelpLinkListener passes null as the help links.
        return new String[][]
        { HelpTopics.protocolHttpsHelp };
    }
}
