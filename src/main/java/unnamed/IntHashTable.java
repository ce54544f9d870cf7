package unnamed;

public final class IntHashTable extends IntHashSet {
  // Returns the previous value and sets it to 1; adds the key and returns MIN_VALUE if absent
  public final int getAndMark(int key) {
    int index;
    // The remainder is negated, not the key, so Integer.MIN_VALUE still gives an index below
    // bucketCount. For example, key -7 with 5 buckets gives -2, then 2.
    if ((index = key % this.bucketCount) < 0) {
      index = -index;
    }
    
    Version item;
    if ((item = (Version)this.buckets[index]) == null) {
      // A new entry keeps whatever value Version(key) gives it; only an entry that already exists is
      // set to 1.
      this.buckets[index] = new Version(key);
      
      // The rehash happens after the insert, so the new entry is moved along with the rest.
      if (++(this.size) > this.threshold) {
        this.rehash();
      }
      
      return Integer.MIN_VALUE;
    }
    
    int oldValue;
    do {
      if (key == item.index) {
        oldValue = item.version;
        item.version = 1;
        return oldValue;
      }
      
      if (item.parent == null) {
        item.parent = new Version(key);
        
        if (++(this.size) > this.threshold) {
          this.rehash();
        }
        
        return Integer.MIN_VALUE;
      }
      
      item = (Version)item.parent;
    }
    while (true);
  }
  
  public final int getValue(int key) {
    Version item;
    if ((item = (Version)this.findEntry(key)) != null) {
      return item.version;
    }
    
    // Integer.MIN_VALUE stands for an absent key; callers cannot tell it apart from a stored
    // MIN_VALUE.
    return Integer.MIN_VALUE;
  }
  
  public final Version getNode(int key) {
    return (Version)this.findEntry(key);
  }
}
