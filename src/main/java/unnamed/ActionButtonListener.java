/*
 * Runs the action button: it asks the current wizard page for its next state, then either closes
 * the owning window or moves the screen flow to that state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class ActionButtonListener implements ActionListener
{
    private WizardFrame owner;

    // Constructors
    ActionButtonListener(WizardFrame owner)
    {
        this.owner = owner;
    }

    // Public methods
    @Override
	public final void actionPerformed(ActionEvent event)
    {
        // Check action
        int nextState = this.owner.currentPage.nextState();

        // State 1 ends the wizard. A frame goes through the confirm-and-exit prompt in close,
        // while a dialog is hidden, disposed and runs the flow callback.
        if (nextState == 1)
        {
            // Close window on exit
            this.owner.close((this.owner.window instanceof JFrame));
            return;
        }
        // -2 and lower mean the page declined, for example after a refused option dialog, so the
        // current page stays; -1 and higher are passed to advance.
        if (nextState > -2)
        {
            // Update for next state
            this.owner.controller.advance(nextState);
        }
    }
}
