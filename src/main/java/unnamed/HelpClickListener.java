/*
 * Mouse listener on the status bar. A single click acts as a press of the wizard's help button; a
 * click event with a click count of two or more does nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HelpClickListener extends MouseAdapter
{
    private WizardFrame owner;

    // Constructors
    HelpClickListener(WizardFrame owner)
    {
        super();

        this.owner = owner;
    }

    // Public methods
    @Override
	public final void mouseClicked(MouseEvent ev)
    {
        // Single click only
        if (ev.getClickCount() == 1)
        {
            // Trigger the help button
            this.owner.helpButton.doClick();
        }
    }
}
