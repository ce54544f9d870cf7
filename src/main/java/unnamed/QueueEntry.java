package unnamed;

//=====================================================

public final class QueueEntry {

  /** the content processor of the queued link */
  final ContentProcessor processor;

  /** the url of the referring page */
  final String referer;

  /** the active user options */
  final WebAssistantSettings settings;

  /** the entry specific depth */
  final int depth;

  /** if set, an incomplete download counts as failed */
  final boolean forceFetch;

  //===================================================

  /** object initialisation constructor */
  QueueEntry(ContentProcessor processor,
    String referer,
    WebAssistantSettings settings,
    int depth, boolean forceFetch){

    this.processor=processor;
    this.referer=referer;
    this.settings=settings;
    this.depth=depth;
    this.forceFetch=forceFetch;
  }

  //===================================================

  @Override
  public final int hashCode() {
    // Hash and equality depend only on processor. Two entries for one processor are equal whatever
    // their referer or depth.
    return processor.hashCode();
  }

  @Override
  public final boolean equals(Object object) {

    if (object instanceof QueueEntry
    && processor.equals(
      ((QueueEntry)object).processor)) {
      return true;
    }
    return false;
  }

  @Override
  public final String toString() {
    // Gives the same key that TransferMode uses for its map.
    return processor.key;
  }

  //===================================================
}
