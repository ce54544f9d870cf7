/*
 * Descending counterpart of TypeComparator, using the same keys: option, then compareByName, then
 * pathName, then compareByKey.
 */
package unnamed;

final class ReverseTypeComparator extends EntryComparator2 {
  ReverseTypeComparator() {
    super();
  }

  @Override
  public final int compare(final ClassNamePattern value1, final ClassNamePattern value2) {
    // Swapping the operands here reverses every step of the comparison at once.
    MediaRange mr2 = (MediaRange) value1;
    MediaRange mr1 = (MediaRange) value2;

    int typeIndexDiff;
    if ((typeIndexDiff = mr1.option - mr2.option) != 0) {
      return typeIndexDiff;
    }

    int diff = compareByName(mr1, mr2);
    if (diff != 0) {
      return diff;
    }
    
    if ((diff = compareNullable(mr1.pathName, mr2.pathName)) != 0) {
      return diff;
    }
    
    return compareByKey(mr1, mr2);
  }
}
