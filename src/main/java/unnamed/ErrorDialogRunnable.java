/*
 * Posted by WizardFrame.showError so that the message reaches the configuration's logMessage on
 * the Swing event thread.
 */
package unnamed;

final class ErrorDialogRunnable implements Runnable
{
    // Constructors
    ErrorDialogRunnable(String msg)
    {
        this.message = msg;
    }

    private final String message;

    // Public methods
    @Override
	public final void run()
    {
        WizardFrame.prefs.logMessage((Object) this.message);
    }
}
