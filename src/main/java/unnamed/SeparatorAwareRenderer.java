package unnamed;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renders null entries as horizontal separators. Any other entry must be an IntTriple.
 */
final class SeparatorAwareRenderer implements ListCellRenderer
{
	private final ListCellRenderer delegate;

	/**
	 * @param generator the renderer used for non-null items
	 */
	SeparatorAwareRenderer(final ListCellRenderer generator)
	{
		this.delegate = generator;
	}

	/**
	 * Renders null items as separators; otherwise sets the tooltip and calls the delegate.
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int
	 * , boolean, boolean)
	 */
	@Override
	public final Component getListCellRendererComponent(final JList list, final Object value, final int index //
	, final boolean isSelected, final boolean cellHasFocus)
	{
		final boolean focus = cellHasFocus;
		final boolean selected = isSelected;
		final int cellIndex = index;
		final IntTriple item = (IntTriple) value;
		final JList listView = list;
		final SeparatorAwareRenderer renderer = this;

		// draw a separator
		if (item == null)
		{
			// A new separator component is created on every call.
			return new JSeparator(SwingConstants.HORIZONTAL);
		}

		// set tooltip
		listView.setToolTipText(selected
		? Messages.getString(item.third)
		: null);

		// render label normally
		return renderer.delegate.getListCellRendererComponent(listView, item, cellIndex, selected, focus);
	}
}
