/*
 * Renders each list entry as a label showing its file path and dims entries whose file is marked
 * as not existing; one label instance is reused for every cell.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class FileListCellRenderer extends JLabel implements ListCellRenderer
{
	public FileListCellRenderer()
	{
		// A JLabel paints its background only when opaque, so without this the selection color set
		// per cell would not show.
		this.setOpaque(true);
	}

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int
	 * , boolean, boolean)
	 */
	@Override
	public final Component getListCellRendererComponent(final JList list, final Object value, final int cellIndex //
	, final boolean isSelected, final boolean cellHasFocus)
	{
		// Every list value is assumed to be an ExistingFile.
		final ExistingFile entry = (ExistingFile) value;
		final JList listView = list;
		final FileListCellRenderer renderer = this;

		// set file name
		this.setText(((FileHolder) entry).file.toString());

		// set background
		renderer.setBackground(isSelected
		? listView.getSelectionBackground()
		: listView.getBackground());

		// set text color
		renderer.setForeground(entry.exists
		? Color.BLACK
		: isSelected
		? Color.GRAY
		: Color.LIGHT_GRAY);

		return renderer;
	}
}
