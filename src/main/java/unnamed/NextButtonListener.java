package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NextButtonListener implements ActionListener
{
    private WizardFrame owner;

    // Constructors
    NextButtonListener(WizardFrame owner)
    {
        this.owner = owner;
    }

    // Public methods
    @Override
	public final void actionPerformed(ActionEvent event)
    {
        // Next uses the page's errorState() as its target. A value of -2 or lower keeps the
        // current page.
        int nextPanel = this.owner.currentPage.errorState();

        if (nextPanel > -2)
        {
            // Jump to the panel given by the page
            this.owner.controller.showScreen(nextPanel);
        }
    }
}
