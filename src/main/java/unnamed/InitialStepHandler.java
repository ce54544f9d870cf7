/*
 * Step with no panel: execute applies license flags and then advances the flow at once. Flag 1
 * saves the license file. Flag 8 sets enabled to true and mode to 0 on the shared AppConfig.
 */
package unnamed;

public final class InitialStepHandler implements Step 
{
    private final ScreenFlow controller;

    // Constructors
    InitialStepHandler(ScreenFlow controller)
    {
        this.controller = controller;
    }

    // Public methods
    @Override
	public final void execute()
    {
        if (LicenseManager.hasFlag(1))
        {
            LicenseManager.saveLicenseFile();
        }

        final AppConfig prefs = AppConfig.INSTANCE;

        if (LicenseManager.hasFlag(8))
        {
            prefs.enabled = true;
            prefs.mode = 0;
        }

        // Update GUI states
        this.controller.advance(this.nextState());
    }

    @Override
	public final int nextState()
    {
        // Returns 19 when screen 3 is absent and either screen 4 is absent or its trial radio is
        // unselected. Example: screen 3 null, screen 4 present with trial selected gives 18.
        if ((this.controller.screens[3] == null) && ((this.controller.screens[4] == null)
                || (((LicenseChoicePanel) this.controller.screens[4]).trialRadio.isSelected() == false)))
        {
            return 19;
        }

        return 18;
    }

    @Override
	public final int errorState()
    {
        // -2 makes the next button do nothing for this step.
        return -2;
    }
}
