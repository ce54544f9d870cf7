/*
 * Thread that opens an UpdateSettingsPanel for the wizard's settings. Any exception from building
 * or opening it is printed, and the thread ends.
 */
package unnamed;

final class UpdateWorker extends Thread
{
    // Constructors
    UpdateWorker(SimpleOptionMap context)
    {
        super("");

        this.context = context;
    }

    private final SimpleOptionMap context;

    // Public methods
    @Override
	public final void run()
    {
        try
        {
            final UpdateSettingsPanel dialog = new UpdateSettingsPanel(this.context);
            dialog.open();
        }
        catch (final Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
