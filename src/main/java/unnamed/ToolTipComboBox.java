/*
 * Combo box whose tooltip follows the selection: each selected item is read as an IntTriple whose
 * third value is a message id, and null clears the tooltip.
 */
package unnamed;

import javax.swing.JComboBox;

public final class ToolTipComboBox extends JComboBox {

	ToolTipComboBox(ComboSelectionModel comboBoxModel) {
		super(comboBoxModel);
		setRenderer(new SeparatorAwareRenderer(getRenderer()));
	}
	
	@Override
	public final void setSelectedItem(Object anObject) {
		super.setSelectedItem(anObject);
		setToolTipText(anObject != null ? Messages.getString(((IntTriple) anObject).third) : null);
	}
}
