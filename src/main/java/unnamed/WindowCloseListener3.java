/*
 * Handles the window close box, since WizardFrame sets the default close operation to do nothing.
 * A frame asks to confirm and then exits; a dialog is hidden, disposed and runs the flow callback.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class WindowCloseListener3 extends WindowAdapter
{
    private WizardFrame owner;

    // Constructors
    WindowCloseListener3(WizardFrame owner)
    {
        super();

        this.owner = owner;
    }

    // Public methods
    @Override
	public final void windowClosing(WindowEvent ev)
    {
        owner.close(owner.window instanceof JFrame);
    }
}
