/*
 * Builds and drives a Swing table for editing a FilterList's entries. setData loads the rows and
 * reapplies the stored sort. createComponent wires the popup actions, header sort clicks,
 * renderers and per-column editors, then returns the scroll pane. addRow inserts a new rule and
 * selects it. Column widths are recomputed from the header and cell text after each load and each
 * insert.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class RulePanel
{
	final ChangeCallback listener;
	/**
	 * The three entries of column 0, built from values 0, 1 and 2; the same array feeds the model,
	 * the renderer and the combo box.
	 */
	private static final IntKey[] CHOICES = new IntKey[] {new OptionItem(
			0, 856), new OptionItem(1, 855), 
			new OptionItem(2, 854)};
	final CategoryTableModel tableModel;
	public final JTable table;
	final JScrollPane scrollPane;
	/**
	 * Column and direction of the current sort, reapplied by setData; they start at column 0,
	 * ascending.
	 */
	int sortColumn;
	boolean sortAscending;
	FilterList document;
	boolean editable;
	
	static {
		final SwingHelper helper = SwingHelper.INSTANCE;
	}
	
	RulePanel(final ChangeCallback listener)
	{
		this.tableModel = new CategoryTableModel(RulePanel.CHOICES);
		this.table = new JTable(this.tableModel);
		this.scrollPane = new JScrollPane(this.table);
		this.sortColumn = 0;
		this.sortAscending = true;
		this.editable = true;
		this.listener = listener;
	}
	
	public final void setData(final FilterList document)
	{
		// The stored sort is passed to setRowChecked after the rows are loaded, so a new document
		// keeps the panel's current sort.
		this.document = document;
		this.tableModel.setRows(document.entries);
		document.refreshRules();
		this.updateColumnWidths();
		this.tableModel.setRowChecked(
				this.sortColumn, this.sortAscending);
	}
	
	public final JComponent createComponent()
	{
		// The same mouse listener serves the table and its viewport, so clicks below the last row
		// also reach it.
		final NewAction newAction = new NewAction(this, Messages.getString(831));
		final OpenAction openAction = new OpenAction(this, Messages.getString(60));
		final EditAction editAction = new EditAction(this, Messages.getString(55));
		final DeleteAction deleteAction = new DeleteAction(this, Messages.getString(986));
		final SelectAllAction copyAction = new SelectAllAction(this, Messages.getString(56));
		final JPopupMenu contextMenu;
		(contextMenu = new JPopupMenu()).add(newAction);
		contextMenu.add(openAction);
		contextMenu.add(editAction);
		contextMenu.add(deleteAction);
		contextMenu.addSeparator();
		contextMenu.add(copyAction);
		final TablePopupListener mouseListener = new TablePopupListener(this, 
				newAction, openAction, editAction, deleteAction, contextMenu);
		table.setShowGrid(false);
		table.setRowMargin(0);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		// Mode 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION; the auto-resize mode 3 below
		// is JTable.AUTO_RESIZE_LAST_COLUMN.
		table.getSelectionModel().setSelectionMode(2);
		table.setPreferredScrollableViewportSize(new Dimension(10, 20));
		table.setAutoResizeMode(3);
		table.setRowHeight(18);
		table.addMouseListener(mouseListener);
		// Column dragging is turned off, so the column indexes used below for renderers and
		// editors stay fixed.
		final JTableHeader tableHeader;
		(tableHeader = table.getTableHeader()).setReorderingAllowed(false);
		tableHeader.setBackground(Color.WHITE);
		tableHeader.addMouseListener(new ColumnSortListener(this));
		final TableColumnModel columns = table.getColumnModel();
		final FormattedItemView defaultRenderer = new FormattedItemView(RulePanel.CHOICES);
		final TableColumn priorityColumn;
		(priorityColumn = columns.getColumn(0)).setCellRenderer(defaultRenderer);
		// Column 0 is edited with a combo box over the same choices; columns 1 to 5 get text
		// fields, each built on its own FilterDocument.
		final JComboBox comboBox = new JComboBox<>(new ComboSelectionModel(0, RulePanel.CHOICES));
		final FocusStopListener focusListener = new FocusStopListener(this);
		priorityColumn.setCellEditor(new DefaultCellEditor(comboBox));
		RulePanel.setupEditor(columns.getColumn(1), new AlphaNumericNormalizer(), 
				defaultRenderer, focusListener);
		RulePanel.setupEditor(columns.getColumn(2), new SlashNormalizer(), 
				defaultRenderer, focusListener);
		RulePanel.setupEditor(columns.getColumn(3), new SlashStripper(), 
				defaultRenderer, focusListener);
		RulePanel.setupEditor(columns.getColumn(4), new PathNormalizer(), 
				defaultRenderer, focusListener);
		RulePanel.setupEditor(columns.getColumn(5), new PathNormalizer(), 
				defaultRenderer, focusListener);
		tableModel.addTableModelListener(new TableChangeListener(this));
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.getViewport().addMouseListener(mouseListener);
		scrollPane.setOpaque(false);
		return scrollPane;
	}
	
	/**
	 * Gives a column the shared renderer and a black-bordered text-field editor, and attaches the
	 * focus listener to each field.
	 */
	private static void setupEditor(final TableColumn column,
			final FilterDocument filter, final FormattedItemView renderer,
			final FocusStopListener focusListener)
	{
		column.setCellRenderer(renderer);
		final JTextField textField;
		(textField = SwingHelper.createTextField(
				filter, "", 20)).setBorder(BorderFactory.createLineBorder(Color.BLACK));
		column.setCellEditor(new DefaultCellEditor(textField));
		textField.addFocusListener(focusListener);
	}
	
	/**
	 * Wraps flags and name in a MediaRange and passes it to setValueAt with column -1. When row is
	 * -1, the last row is selected afterwards. A refIndex other than -1 is the column whose editor
	 * opens at once.
	 */
	final MediaRange addRow(final String name, final int flags, 
			int row, final int refIndex)
	{
		final MediaRange rule = new MediaRange(flags, name);
		// marks a rule that a row of the same option already includes
		for (final Object existing : tableModel.rows) {
			if (((MediaRange) existing).matchesOption(flags) && ((MediaRange) existing).includes(rule)) {
				rule.added = true;
				break;
			}
		}
		tableModel.setValueAt(rule, row, -1);
		if (row == -1) {
			row = tableModel.getRowCount() - 1;
		}
		table.setRowSelectionInterval(row, row);
		if (refIndex != -1) {
			table.editCellAt(row, refIndex);
		}
		this.updateColumnWidths();
		return rule;
	}
	
	/**
	 * Column 0 is sized to its header text plus 10 px and capped there. The loop sizes columns 1
	 * to count-2 to their widest cell text plus 10 px, with a 60 px minimum. With 6 columns it
	 * visits 4, 3, 2 and 1, leaving the last column to auto-resize.
	 */
	private void updateColumnWidths()
	{
		int colCount;
		final TableColumnModel columnModel;
		final FontMetrics metrics;
		final TableColumn first;
		final int width;
		(first = (columnModel = table.getColumnModel()).getColumn(0)).setPreferredWidth((
				width = (metrics = NameCellRenderer.fontMetrics).stringWidth(first.getHeaderValue().toString()) + 10));
		first.setMinWidth(10);
		first.setMaxWidth(width);
		colCount = tableModel.getColumnCount() - 1;
		while (colCount-- > 1) {
			int maxValueWidth = -1;
			final TableColumn current = columnModel.getColumn(colCount);
			int row = tableModel.getRowCount();
			// With no rows, maxValueWidth stays -1 and is set as the preferred width before the 60
			// px minimum.
			while (row-- > 0) {
				int valueWidth;
				if ((valueWidth = metrics.stringWidth(tableModel.getValueAt(
						row, colCount).toString()) + 10) > maxValueWidth) {
					maxValueWidth = valueWidth;
				}
			}
			current.setPreferredWidth(maxValueWidth);
			current.setMinWidth(60);
		}
	}
}
