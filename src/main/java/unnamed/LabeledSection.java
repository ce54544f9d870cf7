package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Section of an option page: a bold title above an inner content panel. Components added to the
 * section go into the inner panel, which is laid out with the FormLayout given to the constructor.
 * The outer layout has the title in row 1 (across all columns) and the content in column 2, row 3.
 */
public class LabeledSection extends JPanel {

	private final JLabel titleLabel = new JLabel();
	private final JPanel contentPanel;
	/** True only while the constructor places the title and the content panel. */
	private boolean building = true;

	public LabeledSection(FormLayout contentLayout) {
		this(contentLayout, "10dlu, p:g, 0px", "min, 2dlu, p:g"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public LabeledSection(FormLayout contentLayout, String columns, String rows) {
		super(new FormLayout(columns, rows));
		contentPanel = new JPanel(contentLayout);
		contentPanel.setOpaque(false);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		CellConstraints cc = new CellConstraints();
		add(titleLabel, cc.xyw(1, 1, 3));
		add(contentPanel, cc.xy(2, 3));
		building = false;
	}

	/**
	 * Sets the title text by message id; a tooltip id of -1 leaves the title without a tooltip.
	 */
	public void setTitle(int textId, int toolTipId) {
		if (toolTipId == -1) {
			SwingHelper.INSTANCE.setLabelResource(titleLabel, textId);
		} else {
			SwingHelper.INSTANCE.setLabelResource(titleLabel, textId, toolTipId);
		}
	}

	/** Same as setTitle. */
	public void setSizeHint(int textId, int toolTipId) {
		setTitle(textId, toolTipId);
	}

	/** Replaces the layout of the content panel. */
	public void setContentLayout(FormLayout layout) {
		contentPanel.setLayout(layout);
	}

	/** Removes the content, the title stays. */
	@Override
	public void removeAll() {
		if (contentPanel == null) {
			super.removeAll();
			return;
		}
		contentPanel.removeAll();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (building || contentPanel == null) {
			super.addImpl(comp, constraints, index);
		} else {
			contentPanel.add(comp, constraints, index);
		}
	}
}
