package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;

/**
 * Focus order of the main window's control bar: the components of the list in list order,
 * skipping those that cannot take the focus now.
 */
final class ComponentFocusPolicy extends FocusTraversalPolicy {
	private final ArrayList order;

	ComponentFocusPolicy(ArrayList order) {
		this.order = order;
	}

	/** The first component from index start on, stepping by step, that can take the focus. */
	private Component find(int start, int step) {
		int size = order.size();
		for (int n = 0; n < size; n++) {
			Component c = (Component) order.get(((start + n * step) % size + size) % size);
			if (c.isShowing() && c.isEnabled() && c.isFocusable()) {
				return c;
			}
		}
		return null;
	}

	@Override
	public final Component getComponentAfter(Container root, Component c) {
		return find(order.indexOf(c) + 1, 1);
	}

	@Override
	public final Component getComponentBefore(Container root, Component c) {
		int i = order.indexOf(c);
		return find(i < 0 ? order.size() - 1 : i - 1, -1);
	}

	@Override
	public final Component getFirstComponent(Container root) {
		return find(0, 1);
	}

	@Override
	public final Component getLastComponent(Container root) {
		return find(order.size() - 1, -1);
	}

	@Override
	public final Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}
}
