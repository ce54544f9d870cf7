/*
 * Runnable that selects dialog entry 20 of the main window and starts its update check.
 */
package unnamed;

final class UpdateNotifier implements Runnable
{
    private UpdateThread thread;
    UpdateNotifier(UpdateThread thread)
    {
        this.thread=thread;
    }

    public final void run()
    {
        ((UpdatePanel)((MainWindow2)AppHolder.app).selectFromDialog(20)).startCheck();
    }
}
