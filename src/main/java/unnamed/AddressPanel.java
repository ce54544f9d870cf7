/*
 * Options page for access control by address. Three radio buttons pick an access mode, and the
 * middle mode enables one of two inputs: a pair of four-octet start and end fields, or, when the
 * global config holds more than one range at layout time, a read-only table of those ranges.
 * onNotification loads a config into the controls, onSelectionChanged writes the controls back
 * into a config, and canHandle compares the page's stored config with another one to set the
 * page's italic changed mark. Each button click resyncs the enabled state and asks the owning
 * dialog to refresh.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

final class AddressPanel extends AbstractPanelNode implements Persistable, ActionListener {
	/**
	 * Three radio buttons created with this panel as their listener; the selected index becomes
	 * access, and only index 1 enables the address fields and table.
	 */
	private final JRadioButton[] modeButtons;
	private final JLabel titleLabel;
	/**
	 * Four start-address fields, paired with the four end fields below; both arrays are filled
	 * only in layoutPanel, so refreshContent, onNotification and updateEnabledState need
	 * layoutPanel to have run first.
	 */
	private final JTextField[] firstOctets;
	private final JLabel dot1;
	private final JLabel dot2;
	private final JLabel dot3;
	private final JLabel slashLabel;
	private final JTextField[] secondOctets;
	private final JLabel dot4;
	private final JLabel dot5;
	private final JLabel dot6;
	private final JTable table;
	private final JScrollPane tableScroll;
	/**
	 * Created in layoutPanel and titled in refreshContent, so it is null until layout.
	 */
	private LabeledSection content;
	private final JEditorPane descriptionPane;
	private OptionsNode parentNode;

	AddressPanel(final OptionsNode parentNode) {
		super(parentNode);
		this.modeButtons = SwingHelper.createRadioButtons(3, this);
		this.titleLabel = new JLabel();
		this.firstOctets = new JTextField[4];
		this.dot1 = new JLabel(".");
		this.dot2 = new JLabel(".");
		this.dot3 = new JLabel(".");
		this.slashLabel = new JLabel();
		this.secondOctets = new JTextField[4];
		this.dot4 = new JLabel(".");
		this.dot5 = new JLabel(".");
		this.dot6 = new JLabel(".");
		this.table = new JTable();
		this.tableScroll = new JScrollPane(this.table);
		this.descriptionPane = SwingHelper.createEditorPane(false, 0, 0);
		this.parentNode = parentNode;
	}

	/**
	 * Clicking any mode button re-enables or disables the address controls, then asks the dialog
	 * to recheck which pages changed.
	 */
	public final void actionPerformed(ActionEvent event) {
		updateEnabledState();
		this.parentNode.owner.refresh();
	}

	/**
	 * Builds the controls and picks one of two layouts, once, from AppConfig.INSTANCE: the range
	 * table when it holds more than one range, else the octet grid.
	 */
	public final void layoutPanel() {
		// Value 1 is SwingConstants.TOP, so wrapped button text aligns with the top.
		this.modeButtons[0].setVerticalTextPosition(1);
		this.modeButtons[1].setVerticalTextPosition(1);
		this.modeButtons[2].setVerticalTextPosition(1);
		int index = 4;

		// The post-decrement fills indexes 3 down to 0; each field accepts digits only, is three
		// columns wide and reports edits to the owner's document listener.
		while (index-- > 0) {
			this.firstOctets[index] = SwingHelper.createTextField(new DigitDocument(), null, 3,
					parentNode.owner.documentListener);
			this.secondOctets[index] = SwingHelper.createTextField(new DigitDocument(), null, 3,
					parentNode.owner.documentListener);
		}

		CellConstraints constraints = new CellConstraints();
		FormLayout layout = new FormLayout("p:g", "p");
		this.content = new LabeledSection(layout);
		this.content.add(this.descriptionPane, constraints.xy(1, 1));
		if (AppConfig.INSTANCE.accessIps != null && AppConfig.INSTANCE.accessIps.length > 1) {
			this.table.setModel(new ItemTableModel(AppConfig.INSTANCE.accessIps));
			this.table.setShowGrid(false);
			this.table.setRowMargin(0);
			this.table.setShowHorizontalLines(false);
			this.table.setShowVerticalLines(false);
			// Mode 0 is single selection, and auto-resize mode 3 resizes only the last column.
			this.table.getSelectionModel().setSelectionMode(0);
			this.table.setPreferredScrollableViewportSize(new Dimension(10, 20));
			this.table.setAutoResizeMode(3);
			this.table.setRowHeight(18);
			TableCellRendererPanel renderer = new TableCellRendererPanel();
			TableColumnModel columnModel;
			(columnModel = this.table.getColumnModel()).getColumn(0).setCellRenderer(renderer);
			columnModel.getColumn(1).setCellRenderer(renderer);
			JTableHeader header;
			(header = this.table.getTableHeader()).setReorderingAllowed(false);
			header.setBackground(Color.WHITE);
			this.tableScroll.getViewport().setBackground(Color.white);
			this.tableScroll.setOpaque(false);
			// Rows 1, 2, 4, 6, 8 and 10 hold the editor, button 0, button 1, the growing table,
			// button 2 and the description; the 15dlu first column indents the table under the
			// buttons.
			layout = new FormLayout("15dlu, p:g, p:g", "p, p, 4dlu,p, 3dlu, f:p:g, 4dlu,p, 15dlu,p");
			this.panel.setLayout(layout);
			this.panel.add(super.editor, constraints.xyw(1, 1, 3));
			this.panel.add(this.modeButtons[0], constraints.xyw(1, 2, 3));
			this.panel.add(this.modeButtons[1], constraints.xyw(1, 4, 3));
			this.panel.add(this.tableScroll, constraints.xy(2, 6));
			this.panel.add(this.modeButtons[2], constraints.xyw(1, 8, 3));
			this.panel.add(this.content, constraints.xyw(1, 10, 3));
		} else {
			// An eight-column grid: a label, then octet, dot, octet, dot, octet, dot, octet, with
			// start on row 1 and end on row 3.
			layout = new FormLayout("p, p, p, p, p, p, p, p", "p, 3dlu, p");
			JPanel octetPanel;
			(octetPanel = new JPanel(layout)).setOpaque(false);
			octetPanel.add(this.titleLabel, constraints.xy(1, 1));
			octetPanel.add(this.firstOctets[0], constraints.xy(2, 1));
			octetPanel.add(this.dot1, constraints.xy(3, 1));
			octetPanel.add(this.firstOctets[1], constraints.xy(4, 1));
			octetPanel.add(this.dot2, constraints.xy(5, 1));
			octetPanel.add(this.firstOctets[2], constraints.xy(6, 1));
			octetPanel.add(this.dot3, constraints.xy(7, 1));
			octetPanel.add(this.firstOctets[3], constraints.xy(8, 1));
			octetPanel.add(this.slashLabel, constraints.xy(1, 3));
			octetPanel.add(this.secondOctets[0], constraints.xy(2, 3));
			octetPanel.add(this.dot4, constraints.xy(3, 3));
			octetPanel.add(this.secondOctets[1], constraints.xy(4, 3));
			octetPanel.add(this.dot5, constraints.xy(5, 3));
			octetPanel.add(this.secondOctets[2], constraints.xy(6, 3));
			octetPanel.add(this.dot6, constraints.xy(7, 3));
			octetPanel.add(this.secondOctets[3], constraints.xy(8, 3));
			// The 15dlu first column indents the octet grid under the radio buttons.
			layout = new FormLayout("15dlu, p, p:g", "p, 4dlu,p, 3dlu, p, 4dlu,p");
			JPanel modePanel;
			(modePanel = new JPanel(layout)).setOpaque(false);
			modePanel.add(this.modeButtons[0], constraints.xyw(1, 1, 3));
			modePanel.add(this.modeButtons[1], constraints.xyw(1, 3, 3));
			modePanel.add(octetPanel, constraints.xy(2, 5));
			modePanel.add(this.modeButtons[2], constraints.xyw(1, 7, 3));
			layout = new FormLayout("p:g", "p, p, 15dlu,p");
			this.panel.setLayout(layout);
			this.panel.add(super.editor, constraints.xy(1, 1));
			this.panel.add(modePanel, constraints.xy(1, 2));
			this.panel.add(this.content, constraints.xy(1, 4));
		}

	}

	/**
	 * The fields, labels and table are enabled only while button 1 is selected; a disabled table
	 * takes the dialog background so it looks inactive.
	 */
	private void updateEnabledState() {
		boolean selected = this.modeButtons[1].isSelected();

		for (int i = 0; i < 4; ++i) {
			SwingHelper.setEnabledWithFocus(this.firstOctets[i], selected);
			SwingHelper.setEnabledWithFocus(this.secondOctets[i], selected);
		}

		SwingHelper.setEnabledWithFocus(this.titleLabel, selected);
		SwingHelper.setEnabledWithFocus(this.dot1, selected);
		SwingHelper.setEnabledWithFocus(this.dot2, selected);
		SwingHelper.setEnabledWithFocus(this.dot3, selected);
		SwingHelper.setEnabledWithFocus(this.slashLabel, selected);
		SwingHelper.setEnabledWithFocus(this.dot4, selected);
		SwingHelper.setEnabledWithFocus(this.dot5, selected);
		SwingHelper.setEnabledWithFocus(this.dot6, selected);
		Color color = selected ? Color.WHITE : TreeDialog.backgroundColor;
		SwingHelper.setEnabledWithFocus(this.table, selected);
		this.table.setBackground(color);
		this.table.getTableHeader().setBackground(color);
		this.tableScroll.getViewport().setBackground(color);
	}

	/**
	 * Stores the selected button index as access; when at most one range exists, it rebuilds that
	 * single range from the eight fields, and a longer list is left as it is because the table
	 * cannot edit it.
	 */
	protected final void onSelectionChanged(AbstractConfig formatter) {
		formatter.access = SwingHelper.selectedIndex(this.modeButtons);
		if (formatter.accessIps == null || formatter.accessIps.length <= 1) {
			int[] start = new int[4];
			int[] end = new int[4];

			// an empty octet falls back to 0 and leaves the range mode
			for (int i = 0; i < 4; ++i) {
				// Example: start fields 192, 168, empty, 1 with button 1 selected give start {192,
				// 168, 0, 1} and access 0.
				start[i] = ((DigitDocument) this.firstOctets[i].getDocument()).getValue(-1);
				if (start[i] == -1) {
					start[i] = 0;
					if (formatter.access == 1) {
						formatter.access = 0;
					}
				}

				end[i] = ((DigitDocument) this.secondOctets[i].getDocument()).getValue(-1);
				if (end[i] == -1) {
					end[i] = 0;
					if (formatter.access == 1) {
						formatter.access = 0;
					}
				}
			}

			// The new one-element array replaces any previous range list in the config.
			IpRange range;
			(range = new IpRange()).setStart(start);
			range.setEnd(end);
			formatter.accessIps = new IpRange[]{range};
		}

	}

	/**
	 * config.access must be 0 to 2, since it indexes the buttons; only the first range is shown.
	 */
	protected final void onNotification(AppConfig config) {
		// Out-of-range octets below select button 0 after this line, so a bad stored address
		// always shows as mode 0.
		this.modeButtons[config.access].setSelected(true);
		// A non-null range list must have at least one element, since element 0 is read.
		if (config.accessIps != null) {
			IpRange range = config.accessIps[0];
			int[] start = range.getStart();
			int[] end = range.getEnd();
			int i = 0;

			for (; i < 4; ++i) {
				int octet;
				// Only 0 to 255 is shown; for example start {10, 300, 0, 1} blanks the second
				// field, paints it red and selects button 0.
				if ((octet = start[i]) >= 0 && octet <= 255) {
					this.firstOctets[i].setText(Integer.toString(octet));
					this.firstOctets[i].setBackground(Color.WHITE);
				} else {
					this.firstOctets[i].setText("");
					this.firstOctets[i].setBackground(Color.RED);
					this.modeButtons[0].setSelected(true);
				}

				if ((octet = end[i]) >= 0 && octet <= 255) {
					this.secondOctets[i].setText(Integer.toString(octet));
					this.secondOctets[i].setBackground(Color.WHITE);
				} else {
					this.secondOctets[i].setText("");
					this.secondOctets[i].setBackground(Color.RED);
					this.modeButtons[0].setSelected(true);
				}
			}
		}

		// Resyncs the enabled state with whichever button ended up selected.
		this.updateEnabledState();
	}

	/**
	 * Returns true, and stores the same value in italic, when access or the first range differs
	 * between the page's config and the given one.
	 */
	public final boolean canHandle(AbstractConfig config) {
		int rangesChanged;
		// With at least one list null, the ranges count as changed only when exactly one is null;
		// both null count as equal.
		if (super.formatter.accessIps == null || config.accessIps == null) {
			rangesChanged = (super.formatter.accessIps != null || config.accessIps == null) && (super.formatter.accessIps == null
					|| config.accessIps != null) ? 0 : 1;
		} else {
			boolean startDiffers;
			// With both lists present, only the start and end of element 0 are compared; later
			// ranges are ignored.
			rangesChanged = (startDiffers = ArrayEquality.arraysDiffer(super.formatter.accessIps[0].getStart(), config.accessIps[0].getStart()))
					|| ArrayEquality.arraysDiffer(super.formatter.accessIps[0].getEnd(), config.accessIps[0].getEnd()) ? 1 : 0;
		}

		return super.italic = super.formatter.access != config.access || rangesChanged != 0;
	}

	/**
	 * Sets every control's text through the label resources by id; it needs content and the octet
	 * fields, so it must run after layoutPanel.
	 */
	public final void refreshContent() {
		super.labels.setEditorPaneResource(super.editor, 720);
		super.labels.setButtonResource(this.modeButtons[0], 718);
		super.labels.setButtonResource(this.modeButtons[1], 717);
		super.labels.setButtonResource(this.modeButtons[2], 704);
		super.labels.setLabelResource(this.titleLabel, 716);
		super.labels.setLabelResource(this.slashLabel, 715);
		super.labels.setFieldResource(this.firstOctets[0], 712);
		super.labels.setFieldResource(this.firstOctets[1], 711);
		super.labels.setFieldResource(this.firstOctets[2], 710);
		super.labels.setFieldResource(this.firstOctets[3], 709);
		super.labels.setFieldResource(this.secondOctets[0], 708);
		super.labels.setFieldResource(this.secondOctets[1], 707);
		super.labels.setFieldResource(this.secondOctets[2], 706);
		super.labels.setFieldResource(this.secondOctets[3], 705);
		this.content.setTitle(723, 723);
		super.labels.setEditorPaneResource(this.descriptionPane, 719);
	}

	public final int getTextId() {
		return 722;
	}

	public final int getTooltipId() {
		return 721;
	}

	public final String[] getCopyParts() {
		return HelpTopics.accessHelp;
	}
}
