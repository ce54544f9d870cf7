package unnamed;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model over a fixed array of Matchable items (IdKey, IntKey, IntTriple). A null item
 * stands for a separator line. Entries are found by Matchable.matches, not by equals.
 */
public final class ComboSelectionModel extends AbstractListModel implements ComboBoxModel {

	private final Object[] items;
	private Object selected;

	public ComboSelectionModel(int selectedIndex, Object[] items) {
		this.items = items;
		if (selectedIndex >= 0 && selectedIndex < items.length) {
			selected = items[selectedIndex];
		}
	}

	public int getSize() {
		return items.length;
	}

	public Object getElementAt(int index) {
		return items[index];
	}

	public Object getSelectedItem() {
		return selected;
	}

	public void setSelectedItem(Object item) {
		if (selected != item) {
			selected = item;
			fireContentsChanged(this, -1, -1);
		}
	}

	/** Index of the first item that matches the given key, or -1. Separators are skipped. */
	public int indexOf(Matchable key) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && ((Matchable) items[i]).matches(key)) {
				return i;
			}
		}
		return -1;
	}

	/** Selects the item at the index; -1 clears the selection. */
	public void setSelectedIndex(int index) {
		setSelectedItem(index >= 0 && index < items.length ? items[index] : null);
	}

	/** The selected item as a Matchable, null when nothing (or a separator) is selected. */
	public Matchable getSelectedEntry() {
		return (Matchable) selected;
	}
}
