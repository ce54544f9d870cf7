/*
 * Background thread that decides whether an automatic update check is due, waits until autoProxy
 * is set, and runs the check. On success it posts the notifier to the Swing event thread. The
 * UpdateConfig marker supplies the last check time and a counter and is rewritten after each
 * completed check.
 */
package unnamed;

import javax.swing.SwingUtilities;

public final class UpdateThread extends Thread
{
    private final WebAssistantSettings set;
    public UpdateThread(WebAssistantSettings set)
    {
        super("");
        this.set=set;
    }

    public final void run()
    {
        UpdateConfig marker;
        (marker=new UpdateConfig()).cleanUpdates();
        long time=System.currentTimeMillis();
        // A stored time in the future is reset, so a clock set back cannot postpone checks.
        if(marker.updateTime>time)
        {
            marker.updateTime=0L;
        }
        // The interval is 7 days (604800000 ms) in mode 0 and 30 days otherwise.
        long delay=(AppConfig.INSTANCE.autoUpdateMode==0?7L:30L)*24L*60L*60L*1000L;
        if(marker.updateTime+delay<time)
        {
            UpdateChecker uv=new UpdateChecker(set);
            // Sleeps ten minutes before each test, so even when autoProxy is already set the check
            // waits one pause.
            do
            {
                try
                {
                    Thread.sleep(600000L);
                }
                catch(Exception ignored)
                {
                }
            }
            while(!set.autoProxy);

            try
            {
                // The detailed -1 check runs only if the first check succeeds. An exception skips
                // the marker write, so the check is retried on the next start.
                if(uv.checkForUpdate(marker.count)&&uv.checkForUpdate(-1L))
                {
                    SwingUtilities.invokeLater(new UpdateNotifier(this));
                }
                ++marker.count;
                marker.updateTime=time;
                marker.writeUpdateMarker();
            }
            catch(Exception ignored)
            {
            }
        }
    }

    public final String toString()
    {
        return null;
    }
}
