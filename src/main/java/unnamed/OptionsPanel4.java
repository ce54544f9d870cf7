/*
 * Settings page with three groups: a check box for useCache; a row where a check box for useNames
 * enables a two-entry combo for nameMode and a text field for defaultName; and two check boxes for
 * useRetries and useTimeouts. Only the row's check box reports to this page, so toggling it
 * updates the enabled state of the combo and field before asking the owner to refresh. Every other
 * widget, the combo included, goes to the owner's shared action or document listener. Load, save
 * and change-check move and compare the same six settings.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

final class OptionsPanel4 extends SettingsPage implements ActionListener
{

	private final LabeledSection headerPanel;
	private final JCheckBox enableCheckBox;
	private final IntKey[] optionItems;
	private final LabeledSection comboRowPanel;
	private final JCheckBox comboEnableCheckBox;
	private final JComboBox choiceCombo;
	private final JTextField valueField;
	private final LabeledSection footerPanel;
	private final JCheckBox firstFlagCheckBox;
	private final JCheckBox secondFlagCheckBox;
	private SettingsTabsPage owner;

	OptionsPanel4(SettingsTabsPage page)
	{
		super(page);
		owner = page;
		headerPanel = new LabeledSection(new FormLayout("p:g", "p"));
		enableCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		// There are two combo entries, and nameMode is saved as the selected index and restored
		// with setSelectedIndex, so restoring a value outside 0 to 1 makes JComboBox throw
		// IllegalArgumentException.
		optionItems = new IntKey[] 
				{ new OptionItem(0, 784), new OptionItem(1, 783) };
		comboRowPanel = new LabeledSection(new FormLayout("p, 3dlu, p, 3dlu, p:g", "p"));
		comboEnableCheckBox = SwingHelper.createCheckBox(this);
		choiceCombo = new JComboBox<>(new ComboSelectionModel(0, optionItems));
		valueField = SwingHelper.createTextField(owner.owner.documentListener);
		footerPanel = new LabeledSection(new FormLayout("p:g", "p, 3dlu, p"));
		firstFlagCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		secondFlagCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
	}

	@Override
	public final int getTextId()
	{
		return 791;
	}

	@Override
	public final int getTooltipId()
	{
		return 792;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		updateFieldStates();
		owner.owner.refresh();
	}

	@Override
	public final void layoutPanel()
	{
		// Combo changes only notify the owner and do not pass through updateFieldStates; that
		// needs no update here, since the enabled state depends only on comboEnableCheckBox.
		choiceCombo.addActionListener(owner.owner.actionListener);
		choiceCombo.setOpaque(false);
		CellConstraints cellConstraints = new CellConstraints();
		headerPanel.add(enableCheckBox, cellConstraints.xy(1, 1));
		comboRowPanel.add(comboEnableCheckBox, cellConstraints.xy(1, 1));
		comboRowPanel.add(choiceCombo, cellConstraints.xy(3, 1));
		comboRowPanel.add(valueField, cellConstraints.xy(5, 1));
		footerPanel.add(firstFlagCheckBox, cellConstraints.xy(1, 1));
		footerPanel.add(secondFlagCheckBox, cellConstraints.xy(1, 3));
		panel.setLayout(new FormLayout("p:g", "p, p, 10dlu, p, 10dlu, p"));
		panel.add(editor, cellConstraints.xy(1, 1));
		panel.add(headerPanel, cellConstraints.xy(1, 2));
		panel.add(comboRowPanel, cellConstraints.xy(1, 4));
		panel.add(footerPanel, cellConstraints.xy(1, 6));
	}

	private void updateFieldStates()
	{
		// Example: with the row's check box cleared, both the combo and the field are disabled,
		// but their values are kept and are still written by saveSettings.
		boolean enabled = comboEnableCheckBox.isSelected();
		SwingHelper.setEnabledWithFocus(choiceCombo, enabled);
		SwingHelper.setEnabledWithFocus(valueField, enabled);
	}

	@Override
	protected final void saveSettings(WebAssistantSettings currentSet)
	{
		currentSet.useCache = enableCheckBox.isSelected();
		currentSet.nameMode = choiceCombo.getSelectedIndex();
		currentSet.defaultName = SwingHelper.getFieldText(valueField);
		currentSet.useNames = comboEnableCheckBox.isSelected();
		// trimDefaultName runs only after defaultName has been set from the field, so it sees the
		// text just typed.
		currentSet.trimDefaultName();
		currentSet.useRetries = firstFlagCheckBox.isSelected();
		currentSet.useTimeouts = secondFlagCheckBox.isSelected();
	}

	@Override
	protected final void loadSettings(WebAssistantSettings currentSet)
	{
		enableCheckBox.setSelected(currentSet.useCache);
		comboEnableCheckBox.setSelected(currentSet.useNames);
		choiceCombo.setSelectedIndex(currentSet.nameMode);
		// defaultName must be non-null here because trim is called on it; the surrounding spaces
		// are removed only from the displayed text, not from the set.
		valueField.setText(currentSet.defaultName.trim());
		firstFlagCheckBox.setSelected(currentSet.useRetries);
		secondFlagCheckBox.setSelected(currentSet.useTimeouts);
		// This runs last so the enabled state matches the restored useNames value.
		updateFieldStates();
	}

	@Override
	public final boolean hasChanges(WebAssistantSettings currentSet)
	{
		WebAssistantSettings surfSet = ((SurfSetPanel) owner.owner).currentSurfSet;
		// It compares the six fields written by saveSettings and also stores the result in italic;
		// the cast needs the owner's owner to be a SurfSetPanel.
		return italic = (surfSet.useCache != currentSet.useCache || surfSet.useNames != currentSet.useNames || surfSet.nameMode != currentSet.nameMode || ArrayEquality.differs(surfSet.defaultName, currentSet.defaultName) || surfSet.useTimeouts != currentSet.useTimeouts || surfSet.useRetries != currentSet.useRetries);
	}

	@Override
	public final void refreshContent()
	{
		// The intro text is a formatted message that holds a documentation link for the browser
		// proxy help topic.
		labels.setEditorPaneText(editor, Messages.format(790, new Object[] { formatter.documentationUrl(HelpTopics.browserProxyHelp, null) }), null);
		headerPanel.setTitle(789, 788);
		labels.setButtonResource(enableCheckBox, 787);
		comboRowPanel.setTitle(786, 785);
		labels.setButtonResources(comboEnableCheckBox, -1, 782);
		labels.setFieldResource(valueField, 781);
		footerPanel.setTitle(780, 779);
		labels.setButtonResource(firstFlagCheckBox, 778);
		labels.setButtonResource(secondFlagCheckBox, 777);
	}

	@Override
	public final String toString()
	{
		return Messages.getString(793);
	}

	@Override
	public final String[] getCopyParts()
	{
		return HelpTopics.httpHelp;
	}
}
