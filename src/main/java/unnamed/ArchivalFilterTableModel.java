/*
 * Table model over FilterRule rows with four columns: option, pattern, path and member. Negative
 * indices in setValueAt request an insert rather than an edit, and setRowChecked picks a
 * comparator for the clicked column and reloads the sorted data.
 */
package unnamed;

public final class ArchivalFilterTableModel extends EditableListTableModel
{
  public ArchivalFilterTableModel(boolean useChecks)
  {
    super(useChecks);
  }

  @Override
  public final int getColumnCount()
  {
    return 4;
  }

  @Override
  public final String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return Messages.getString(857);

      case 1:
        return Messages.getString(827);

      case 2:
        return Messages.getString(826);

      case 3:
        return Messages.getString(825);

      default:
        throw new RuntimeException();
    }
  }

  @Override
  public final Object getValueAt(int rowIndex, int columnIndex)
  {
    // A null row list, a row out of range or a column above 3 all end in the RuntimeException
    // below.
    if (this.rows != null && rowIndex >= 0 && rowIndex < this.rows.size())
    {
      FilterRule rule = (FilterRule) this.rows.get(rowIndex);
      switch (columnIndex)
      {
        case 0:
          // An option outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
          return ArchivalFilterPanel.archivalOptions[rule.option];

        case 1:
          return rule.toPatternString();

        case 2:
          return rule.pathToString();

        case 3:
          return rule.memberToString();
      }
    }
    throw new RuntimeException();
  }

  @Override
  public final void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    // Only a non-negative result from insertRow fires an insert event and returns.
    if (rowIndex < 0 || columnIndex < 0)
    {
      int inserted = this.insertRow((FilterRule) aValue, rowIndex, columnIndex);
      if (inserted >= 0)
      {
        this.fireRowsInserted(inserted, inserted);
        return;
      }
    }
    FilterRule rule = (FilterRule) this.rows.get(rowIndex);
    switch (columnIndex)
    {
      case 0:
        // The combo box hands back an IntKey, whose value becomes the rule's option index.
        rule.option = ((IntKey) aValue).value;
        break;

      case 1:
        rule.parseClass(aValue.toString());
        break;

      case 2:
        rule.parsePath(aValue.toString());
        break;

      case 3:
        rule.parseMember(aValue.toString());
    }
    this.fireRowsUpdated(rowIndex, columnIndex);
  }

  @Override
  public final void setRowChecked(int columnIndex, boolean checked)
  {
    EntryComparator2 comparator;
    // Column 0 sorts by option using the rule comparators, checked for ascending. The other
    // columns are shifted down by one for EntryComparator2.create, so the path column 2 becomes
    // create(1, checked).
    if (columnIndex == 0 && checked)
    {
      comparator = new AscendingRuleComparator();
    }
    else if (columnIndex == 0 && !checked)
    {
      comparator = new DescendingRuleComparator();
    }
    else
    {
      comparator = EntryComparator2.create(columnIndex - 1, checked);
    }
    this.loadData(comparator);
  }
}
