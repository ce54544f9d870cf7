/*
 * Bound to Escape by WizardFrame: it always closes as a cancel, so the user is asked to confirm
 * before the program exits.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelKeyListener implements ActionListener
{
    private WizardFrame owner;

    // Constructors
    CancelKeyListener(WizardFrame owner)
    {
        this.owner = owner;
    }

    // Public methods
    @Override
	public final void actionPerformed(ActionEvent ev)
    {
        // Close window
        owner.close(true);
    }
}
