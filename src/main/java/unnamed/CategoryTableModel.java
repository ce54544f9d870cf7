/*
 * Table model that shows and edits a list of MediaRange rows in six columns: the category, an
 * IntKey picked from the categories array by the row's option, then five text columns. Each text
 * column is rendered by a MediaRange method and written back through the matching parse method.
 * Clicks on a column header reach setRowChecked, which picks a comparator and reloads the rows
 * with it.
 */
package unnamed;

public final class CategoryTableModel extends EditableListTableModel {
  private final IntKey[] categories;

  CategoryTableModel(IntKey[] categories) {
    super(true);
    this.categories = categories;
  }

  @Override
  public final int getColumnCount() {
    return 6;
  }

  @Override
  public final String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return Messages.getString(209);
      case 1:
        return Messages.getString(827);
      case 2:
        return Messages.getString(826);
      case 3:
        return Messages.getString(824);
      case 4:
        return Messages.getString(823);
      case 5:
        return Messages.getString(822);
    }
    
    throw new RuntimeException();
  }

  @Override
  public final Object getValueAt(int rowIndex, int columnIndex) {
    MediaRange mr;
    
    // Column 0 indexes categories by mr.option, so option must stay within that array's bounds; a
    // null list, a row outside range or an unknown column ends in the RuntimeException below.
    if ((rows != null) && (rowIndex >= 0) && (rowIndex < rows.size())) {
      mr = (MediaRange) rows.get(rowIndex);
      
      switch (columnIndex) {
        case 0:
          return categories[mr.option];
        case 1:
          return mr.toPatternString();
        case 2:
          return mr.pathToString();
        case 3:
          return mr.memberToString();
        case 4:
          return mr.toHeaderString();
        case 5:
          final StringBuilder result = new StringBuilder(30);
          mr.appendParams(result);
          return result.toString();
      }
    }
    
    throw new RuntimeException();
  }

  @Override
  public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // A negative row or column index means aValue is a new MediaRange to insert; when insertRow
    // returns a negative result, control continues to the per-column update below.
    if ((rowIndex < 0) || (columnIndex < 0)) {
      if (insertRow((MediaRange) aValue, rowIndex, columnIndex) >= 0) {
        return;
      }
    }
    
    MediaRange mr = (MediaRange) rows.get(rowIndex);
    switch (columnIndex) {
      case 0:
        // Inverse of getValueAt column 0: the chosen IntKey's value becomes the row's option.
        mr.option = ((IntKey) aValue).value;
        break;
      case 1:
        mr.parseClass(aValue.toString());
        break;
      case 2:
        mr.parsePath(aValue.toString());
        break;
      case 3:
        mr.parseMember(aValue.toString());
        break;
      case 4:
        mr.parseTypes(aValue.toString());
        break;
      case 5:
        mr.parseParams(aValue.toString());
        break;
    }

    fireRowsUpdated(rowIndex, columnIndex);
  }

  @Override
  public final void setRowChecked(int columnIndex, boolean isAscending) {
    final EntryComparator2 c;
    if ((columnIndex == 0) && isAscending) {
      c = new TypeComparator();
    }
    else if ((columnIndex == 0) && (!isAscending)) {
      c = new ReverseTypeComparator();
    }
    else {
      // Other columns shift down by one for EntryComparator2.create, and shifted indexes above 2
      // fold to 0: column 2 becomes 1, while column 5 becomes 4 and then 0.
      if ((columnIndex -= 1) > 2) {
        columnIndex = 0;
      }
      
      c = EntryComparator2.create(columnIndex, isAscending);
    }
    
    loadData(c);
  }
}
