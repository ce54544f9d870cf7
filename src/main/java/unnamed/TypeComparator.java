/*
 * Ascending row order for column 0 of CategoryTableModel: option first, then name, path name and
 * key as successive tie-breakers. Option 1 against 3 gives -2, so the option 1 row comes first.
 */
package unnamed;

final class TypeComparator extends EntryComparator2 {
  TypeComparator() {
    super();
  }

  @Override
  public final int compare(final ClassNamePattern value1, final ClassNamePattern value2) {
    MediaRange mr1 = ((MediaRange) value1);
    MediaRange mr2 = ((MediaRange) value2);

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
