package unnamed;

/**
 * Thread whose only work is constructing the indexer frame from the settings.
 */
final class IndexerWorker extends Thread
{
    // Constructors
    IndexerWorker(SimpleOptionMap context)
    {
        super("");

        this.context = context;
    }

    private final SimpleOptionMap context;

    // Public methods
    @Override
	public final void run()
    {
        // Create dialog and pass settings
        final IndexerFrame mainWindow = new IndexerFrame(this.context);
    }
}
