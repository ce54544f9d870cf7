/*
 * Table model over UrlRule2 rows with five columns: pattern, path, member, session type and a
 * second pattern string. Negative indices in setValueAt mean insertion. setRowChecked picks a
 * comparator for the clicked column, with dedicated ones for columns 3 and 4.
 */
package unnamed;

public final class SessionFilterTableModel extends EditableListTableModel
{
  public SessionFilterTableModel(boolean useChecks)
  {
    super(useChecks);
  }

  @Override
  public final int getColumnCount()
  {
    return 5;
  }

  @Override
  public final String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        return Messages.getString(827);

      case 1:
        return Messages.getString(826);

      case 2:
        return Messages.getString(825);

      case 3:
        return Messages.getString(821);

      case 4:
        return Messages.getString(820);
    }
    throw new RuntimeException();
  }

  @Override
  public final Object getValueAt(int rowIndex, int columnIndex)
  {
    // Out-of-range rows, a null row list or a column above 4 reach the RuntimeException.
    if (this.rows != null && rowIndex >= 0 && rowIndex < this.rows.size())
    {
      UrlRule2 rule = (UrlRule2) this.rows.get(rowIndex);
      switch (columnIndex)
      {
        case 0:
          return rule.toPatternString();

        case 1:
          return rule.pathToString();

        case 2:
          return rule.memberToString();

        case 3:
          // A type outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
          return SessionFilterPanel.sessionOptions[rule.type];

        case 4:
          return rule.toPatternString2();
      }
    }
    throw new RuntimeException();
  }

  @Override
  public final void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {
    if (rowIndex < 0 || columnIndex < 0)
    {
      // Only a non-negative result from insertRow fires an insert event and returns.
      int inserted = this.insertRow((UrlRule2) aValue, rowIndex, columnIndex);
      if (inserted >= 0)
      {
        this.fireRowsInserted(inserted, inserted);
        return;
      }
    }
    UrlRule2 rule = (UrlRule2) this.rows.get(rowIndex);
    switch (columnIndex)
    {
      case 0:
        rule.parseClass(aValue.toString());
        break;

      case 1:
        rule.parsePath(aValue.toString());
        break;

      case 2:
        rule.parseMember(aValue.toString());
        break;

      case 3:
        // Changing the type passes the current second pattern string back in, so only the type
        // changes.
        rule.setPath(((IntKey) aValue).value, rule.toPatternString2());
        break;

      case 4:
        // Editing column 4 keeps the current type and changes only the second pattern string.
        rule.setPath(rule.type, aValue.toString());
    }
    this.fireRowsUpdated(rowIndex, columnIndex);
  }

  @Override
  public final void setRowChecked(int columnIndex, boolean checked)
  {
    EntryComparator2 comparator;
    // Checked picks the Reverse classes, which compare left against right and so sort ascending.
    // For types 1 and 5 with checked true, 1 - 5 = -4 and type 1 comes first.
    if (columnIndex == 3 && checked)
    {
      comparator = new SessionRuleReverseComparator();
    }
    else if (columnIndex == 3 && !checked)
    {
      comparator = new SessionRuleComparator();
    }
    else if (columnIndex == 4 && checked)
    {
      comparator = new SessionGroupReverseComparator();
    }
    else if (columnIndex == 4 && !checked)
    {
      comparator = new SessionGroupComparator();
    }
    else
    {
      // Columns 0 to 2 map straight to EntryComparator2.create without any shift.
      comparator = EntryComparator2.create(columnIndex, checked);
    }
    this.loadData(comparator);
  }
}
