/*
 * Serves the help button, F1 and Shift+Meta+Minus. The current page's first topic row names the
 * topic, and its optional second row gives the links. In window mode the online documentation URL
 * is built, otherwise the local one, and the URL is passed to showError. With no current page,
 * nothing happens.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpLinkListener implements ActionListener
{
    private WizardFrame owner;

    // Constructors
    HelpLinkListener(WizardFrame owner)
    {
        this.owner = owner;
    }

    // Public methods
    @Override
	public final void actionPerformed(ActionEvent ev)
    {
        // Show panel specific help
        if (this.owner.currentPage != null)
        {
            // Get help topics
            final String[][] helpTopics = this.owner.currentPage.getTextResources();
            final String[] helpLinks = (helpTopics.length > 1 ? helpTopics[1] : null);

            // Open the help topic
            WizardFrame.showError(this.owner.controller.windowMode ? WizardFrame.prefs.documentationUrl(helpTopics[0], helpLinks) : WizardFrame.prefs.localDocumentationUrl(
                    helpTopics[0],
                    helpLinks));
        }
    }
}
