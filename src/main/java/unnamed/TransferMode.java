package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//=====================================================

public final class TransferMode {

  /** maximum number of concurrent prefetch threads */
  private static final int MAX_CONCURRENT = 10;

  /** pending prefetch link map, used as a queue */
  public final HashMap entries
    = new HashMap();
  /**
   * Number of running download threads. The methods here change it only while holding the instance
   * lock.
   */
  public int activeCount = 0;

  /** global singleton instance of the prefetch queue */
  public static final TransferMode INSTANCE
    = new TransferMode();

  /** private constructor */
  private TransferMode() {
  }

  //===================================================

  /** Enqueues a list of discovered links for prefetching.
  New items are appended when not yet in the queue. */
  final synchronized void enqueue(
    Collection links, String refererUrl,
    WebAssistantSettings options,
    int fetchMode, boolean recursive) {

    for (Iterator it = links.iterator();
      it.hasNext();) {

      ContentProcessor proc
        = (ContentProcessor) it.next();

      String id = proc.key;

      // A link whose key is already queued is skipped, so the first referer and options stay.
      if (!entries.containsKey(id)) {
        QueueEntry entry = new QueueEntry(
          proc, refererUrl, options,
          fetchMode, recursive);
        entries.put(id, entry);
      }
    }
  }

  //===================================================

  /** removes one pending link from the queue */
  final synchronized void removeKey(String key) {
    entries.remove(key);
  }

  //===================================================

  public final int size() {
    return entries.size();
  }

  //===================================================

  /** Adds delta to the active thread count and starts
  download threads for queued entries while fewer than
  the maximum are active. */
  final synchronized void updateActive(int delta) {
    activeCount += delta;

    Iterator it = entries.entrySet().iterator();

    // Every thread started here raises the count. The loop stops at MAX_CONCURRENT or when the
    // queue runs out.
    while (activeCount
      < MAX_CONCURRENT) {

      if (!it.hasNext()) {
        break;
      }
      QueueEntry entry;
      try {
        entry = (QueueEntry)
          ((Map.Entry) it.next()).getValue();
      // The entry is removed before its thread starts, so no other caller can take it.
      it.remove();
      activeCount++;
      new Thread(() ->
        new DownloadTask(entry).download()
      ).start();
      }
      catch (Exception err) {
      }
    }
  }

  //===================================================

  final synchronized QueueEntry poll() {
    Iterator it;
    QueueEntry entry;
    try {
      // Takes whatever entry HashMap iteration yields first, not the oldest. Returns null when the
      // queue is empty.
      it = entries.entrySet().iterator();
      if (it.hasNext()) {
        entry = (QueueEntry)
          ((Map.Entry) it.next()).getValue();
        try {
          it.remove();
        }
        catch (Exception err) {
          entry = null;
        }
      }
      else {
        entry = null;
      }
    }
    catch (Exception err) {
      entry = null;
    }
    return entry;
  }

  //===================================================
}
