package unnamed;

import java.util.TreeSet;

/**
 * track active hosts and total bytes so we know when all finished
 */
public final class ConnectionTracker {

    /**
     * if already present, return false, otherwise add to list and return true
     */
    synchronized final boolean addHost(final String host) {
        // Check and add happen under one lock, so only one caller can claim a host at a time.
        if (this.activeHosts.contains(host)) {
            return false;
        } else {
            this.activeHosts.add(host);

            return true;
        }
    }

    /** when finished, release */
    synchronized final void release(final ContentProcessor currentOwner, final HttpResponse currentResponse) {

        //total up bytes
        if (currentResponse != null) {
            this.totalBytes += currentResponse.getContentLength();
        }

        // The host is released even when no response was recorded.
        this.activeHosts.remove(currentOwner.host);
    }

    public int totalBytes=0;

    /**
     * TreeSet sorts by natural order, so hosts must be mutually comparable and non-null.
     */
    public final TreeSet activeHosts=new TreeSet();
}
