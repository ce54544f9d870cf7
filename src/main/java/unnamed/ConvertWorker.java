/*
 * Background thread that builds a MirrorDialog and runs startConversion, initViews, addListeners
 * and startRun on it in that order, using the wizard's settings.
 */
package unnamed;

final class ConvertWorker extends Thread
{
    // Constructors
    ConvertWorker(SimpleOptionMap settings)
    {
        super("");

        this.settings = settings;
    }

    private final SimpleOptionMap settings;

    // Public methods
    @Override
	public final void run()
    {
        final MainWindow mw = new MirrorDialog();
        mw.startConversion(this.settings);
        mw.initViews();
        mw.addListeners();
        mw.startRun();
    }
}
