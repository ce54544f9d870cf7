package unnamed;

import java.util.ArrayList;

/**
 * List model of the job sets of a ConfigPanel, sorted by name.
 */
final class SortedSetList extends ListModelBase {
	private final ArrayList<SettingsBase> items = new ArrayList<SettingsBase>();

	@Override
	public final Object getElementAt(final int index) {
		return getItem(index);
	}

	@Override
	public final int getSize() {
		return this.items.size();
	}

	public final SettingsBase getItem(final int index) {
		return this.items.get(index);
	}

	/** Inserts the set by its name, case-insensitive, and returns its index. */
	public final int insertSorted(final SettingsBase set) {
		final String name = set.name.toLowerCase();
		int index = 0;
		while (index < this.items.size() && this.items.get(index).name.toLowerCase().compareTo(name) < 0) {
			index++;
		}
		this.items.add(index, set);
		fireIntervalAdded(index, index);
		return index;
	}

	public final void removeItem(final int index) {
		this.items.remove(index);
		fireIntervalRemoved(index, index);
	}

	/** Index of the set with this name (case-insensitive), or -1. */
	public final int indexOfName(final String name) {
		if (name != null) {
			for (int i = this.items.size(); i-- > 0;) {
				if (name.equalsIgnoreCase(this.items.get(i).name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The name, trimmed, "default" when empty, numbered " (n)" while another set has it. */
	public final String uniqueName(String name) {
		name = name == null ? "" : name.trim();
		if (name.isEmpty()) {
			name = "default";
		}
		String candidate = name;
		for (int number = 1; indexOfName(candidate) != -1; number++) {
			candidate = new StringBuilder(30).append(name).append(" (").append(number).append(')').toString();
		}
		return candidate;
	}
}
