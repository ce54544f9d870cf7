/*
 * Runs the settings button: it switches the language between the two choices, German versus the
 * other, and then redraws all wizard texts.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsButtonListener implements ActionListener
{
    private WizardFrame owner;

    // Constructors
    SettingsButtonListener(WizardFrame owner)
    {
        this.owner = owner;
    }

    // Public methods
    @Override
	public final void actionPerformed(ActionEvent event)
    {
        // Toggle the active state
        final AppConfig prefs = WizardFrame.prefs;

        // Index 0 is applied when German is active and 1 otherwise, so each press swaps the
        // language.
        prefs.applyLanguage(prefs.isGerman() ? 0 : 1);

        // Update interface
        this.owner.updateTexts();
    }
}
