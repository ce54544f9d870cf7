package unnamed;

import java.util.ArrayList;

/**
 * Rows are the ResourceNode entries of the link-selection window in two columns: the full URL
 * ("scheme://authority/path?query", so the folder prefix can be cut off) and the link text.
 */
final class ResultTableModel extends ListTableModel {
	
	ResultTableModel() {
		super(new ArrayList());
	}
	
	@Override
	public final int getColumnCount() {
		return 2;
	}
	
	@Override
	public final String getColumnName(final int column) {
		return column == 0 ? "URL" : "Text";
	}
	
	@Override
	public final Class getColumnClass(final int column) {
		return String.class;
	}
	
	@Override
	public final boolean isCellEditable(final int row, final int column) {
		return false;
	}
	
	@Override
	public final Object getValueAt(final int row, final int column) {
		final ResourceNode node;
		if ((node = (ResourceNode) getRow(row)) == null) {
			return null;
		}
		if (column == 0) {
			final Url url = node.entry.url;
			return new StringBuilder(100).append(url.scheme).append("://").append(url.authority)
					.append(url.getPathAndQuery()).toString();
		}
		// The link text, else the title, else the labels.
		return node.text != null ? node.text : node.title != null ? node.title : node.labels;
	}
	
	/**
	 * A negative row or column appends the value as a new row; the cells cannot be edited.
	 */
	@Override
	public final void setValueAt(final Object value, final int row, final int column) {
		if (row < 0 || column < 0) {
			insertRow(value, row, column);
		}
	}
	
}
