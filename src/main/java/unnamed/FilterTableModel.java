/*
 * Two-column table model listing named groups, each with a check box in column 0 and the group
 * object in column 1. setEntries rebuilds the rows from a map of names to item lists, keeping them
 * in case-insensitive name order and checking those whose names appear in a sorted array. Toggling
 * a check box writes the group's enabled flag, resets the Resettable and refreshes the owner
 * dialog. getSelectedNames and getSelectedValues read back the checked groups.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FilterTableModel extends TableModelBase {
	
	private final TreeDialog owner;
	private final Resettable resettable;
	
	/**
	 * NamedGroup rows, kept in lower-cased name order by addRow.
	 */
	private ArrayList rows = new ArrayList();
	
	public FilterTableModel(final TreeDialog owner, final Resettable resettable) {
		this.owner = owner;
		this.resettable = resettable;
	}
	
	// == TableModel implementation ==
	/** {@inheritDoc} */
	@Override public final int getColumnCount() {
		return 2;
	}
	
	/** {@inheritDoc} */
	@Override public final int getRowCount() {
		return this.rows.size();
	}
	
	/** {@inheritDoc} */
	@Override public final Class getColumnClass(final int column) {
		switch (column) {
			case 0: return Boolean.class;
			case 1: return String.class;
			default: throw new RuntimeException();
		}
	}
	
	/** {@inheritDoc} */
	@Override public final String getColumnName(final int column) {
		switch (column) {
			case 0: return "S";
			case  1: return "N";
			default:throw new RuntimeException();
		}
	}
	
	/** {@inheritDoc} */
	@Override public final boolean isCellEditable(final int row, final int column) {
		// Only the check box column is editable; the name column is read-only.
		if (column == 0) return true;
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public final Object getValueAt(final int row, final int column) {
		if (row >= 0 && row < this.rows.size()) {
			final NamedGroup item = (NamedGroup) this.rows.get(row);
			// Column 0 yields the enabled flag for the check box; any other column yields the
			// group object itself.
			if (column == 0) return item.enabled;
			return item;
		}
		throw new RuntimeException();
	}
	
	/** {@inheritDoc} */
	@Override public final void setValueAt(final Object value, final int row, final int column) {
		if (row >= 0 && row < this.rows.size()) {
			if (column == 0) {
				((NamedGroup) this.rows.get(row)).enabled = (Boolean) value;
				// Each toggle immediately resets the Resettable and refreshes the owner dialog.
				this.resettable.reset();
				this.owner.refresh();
			}
			fireRowsUpdated(row, column);
		}
	}
	
	// Additional methods
	/** Set list items. */
	public final void setEntries(final TreeMap map, final String[] selected) {
		// Existing rows are reported deleted before clearing, while their indices are still valid
		// for listeners.
		if (!this.rows.isEmpty()) {
			fireRowsDeleted(0, this.rows.size() -1);
		}
		this.rows.clear();
		final Iterator iterator = map.entrySet().iterator();
		Map.Entry entry;
		String key;
		while (iterator.hasNext()) {
			key = (String) (entry = (Map.Entry) iterator.next()).getKey();
			// A key counts as selected when binarySearch finds it, so the selected array must be
			// sorted, as getSelectedNames returns it.
			addRow(
					new NamedGroup(
							selected != null && Arrays.binarySearch(selected, key) >= 0,
							key,
							(List) entry.getValue()));
		}
		if (!this.rows.isEmpty()) {
			fireRowsInserted(0, this.rows.size() -1);
		}
	}
	
	/** Insert row in sorted order. */
	private void addRow(final NamedGroup group) {
		// Binary search over lower-cased names; e.g. inserting "b" into [a, c]: middle 0, "a" is
		// smaller so left becomes 1; middle 1, "c" is greater so right becomes 0; the loop ends
		// and "b" goes in at 1.
		final String name = group.name.toLowerCase();
		int left = 0;
		int right = this.rows.size() -1;
		while (left <= right) {
			final int middle = (right + left) >> 1;
			final int comparison = ((NamedGroup) this.rows.get(middle)).name.toLowerCase().compareTo(name);
			if (comparison < 0) {
				left = middle +1;
			} else {
				// An equal name stops the search and inserts before the match, so equal names end
				// up next to each other.
				if (comparison <= 0) {
					left = middle;
					break;
				} else {
					right = middle -1;
				}
			}
		}
		this.rows.add(left, group);
	}
	
	/** Return a sorted array of the selected set names. */
	public final String[] getSelectedNames() {
		final List result = new ArrayList(this.rows.size());
		final Iterator iterator = this.rows.iterator();
		NamedGroup entry;
		while (iterator.hasNext()) {
			if ((entry = (NamedGroup) iterator.next()).enabled) {
				result.add(entry.name);
			}
		}
		final int size = result.size();
		// No checked rows yields null rather than an empty array.
		if (size == 0) return null;
		final String[] array = new String[size];
		result.toArray(array);
		// Sorted in natural, case-sensitive order, unlike the case-insensitive row order.
		Arrays.sort(array);
		return array;
	}
	
	/** Return the items of all selected sets. */
	public final List getSelectedValues() {
		final List result = new ArrayList();
		final Iterator iterator = this.rows.iterator();
		NamedGroup entry;
		while (iterator.hasNext()) {
			if ((entry = (NamedGroup) iterator.next()).enabled) {
				// Items of every checked group are concatenated in row order; duplicates across
				// groups are kept.
				result.addAll(entry.items);
			}
		}
		return result;
	}
}
