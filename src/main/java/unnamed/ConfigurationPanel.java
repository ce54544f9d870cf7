/*
 * Settings page with a combo that sets limit, four radio buttons that set retries, and four check
 * boxes for debug, keepAlive, bypassLocal and ftpPassive. The combo and the first check box report
 * to this page, so changing either one reruns updateEnabledState and then asks the owner to
 * refresh. The radios and the other three boxes go straight to the owner's shared listener. When
 * isOptional holds, combo index 0 disables everything below the combo, and a selected first box
 * also disables the other three. loadSettings, saveSettings and hasChanges move and compare the
 * same six fields.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class ConfigurationPanel extends SettingsPage implements ActionListener
{

	private HelpPage owner;
	private final LabeledSection contentPanel;
	private final JLabel infoLabel;
	private final JComboBox modeCombo;
	private LabeledSection leftPanel;
	private final JRadioButton[] radioButtons;
	private LabeledSection rightPanel;
	/**
	 * The names do not follow screen order: layoutPanel places thirdCheckBox above secondCheckBox,
	 * and saving maps third to keepAlive and second to bypassLocal.
	 */
	private final JCheckBox enableCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox;
	private final LabeledSection bottomPanel;
	private final JEditorPane descriptionPane;

	ConfigurationPanel(HelpPage page)
	{
		super(page);
		owner = page;
		contentPanel = new LabeledSection(new FormLayout("p, 3dlu, p, p:g", "p, 10dlu, p"));
		infoLabel = new JLabel();
		modeCombo = new JComboBox(new IntComboModel(Archivable.depthChoices, 0));
		radioButtons = SwingHelper.createRadioButtons(4, owner.owner.actionListener);
		enableCheckBox = SwingHelper.createCheckBox(this);
		secondCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		thirdCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		fourthCheckBox = SwingHelper.createCheckBox(owner.owner.actionListener);
		bottomPanel = new LabeledSection(new FormLayout("p:g", "p"));
		descriptionPane = SwingHelper.createEditorPane(false, 0, 0);
	}

	@Override
	public final void layoutPanel()
	{
		CellConstraints cellContraints = new CellConstraints();
		FormLayout formLayout = new FormLayout("p", "p, 3dlu, p, 3dlu, p, 3dlu, p");
		// Grouping rows 1, 3, 5 and 7 gives the four radio rows equal heights, and the right
		// column repeats the same grouping for its four boxes.
		formLayout.setRowGroups(new int[][]
		{
		{
			1, 3, 5, 7 }
		});
		leftPanel = new LabeledSection(formLayout);
		leftPanel.add(radioButtons[0], cellContraints.xy(1, 1));
		leftPanel.add(radioButtons[1], cellContraints.xy(1, 3));
		leftPanel.add(radioButtons[2], cellContraints.xy(1, 5));
		leftPanel.add(radioButtons[3], cellContraints.xy(1, 7));
		// The 10dlu first column indents the three dependent boxes under enableCheckBox, which
		// spans both columns.
		formLayout = new FormLayout("10dlu, p", "p, 3dlu, p, 3dlu, p, 3dlu, p");
		formLayout.setRowGroups(new int[][]
		{
		{
			1, 3, 5, 7 }
		});
		rightPanel = new LabeledSection(formLayout);
		rightPanel.add(enableCheckBox, cellContraints.xyw(1, 1, 2));
		rightPanel.add(thirdCheckBox, cellContraints.xy(2, 3));
		rightPanel.add(secondCheckBox, cellContraints.xy(2, 5));
		rightPanel.add(fourthCheckBox, cellContraints.xy(2, 7));
		JPanel radioButtonPanel = new JPanel(new FormLayout("p, 10dlu, p:g", "p"));
		radioButtonPanel.setOpaque(false);
		radioButtonPanel.add(leftPanel, cellContraints.xy(1, 1));
		radioButtonPanel.add(rightPanel, cellContraints.xy(3, 1));
		// The combo listener is attached here rather than in the constructor, so selection changes
		// made before layout do not run actionPerformed.
		modeCombo.addActionListener(this);
		contentPanel.add(infoLabel, cellContraints.xy(1, 1));
		contentPanel.add(modeCombo, cellContraints.xy(3, 1));
		contentPanel.add(radioButtonPanel, cellContraints.xyw(1, 3, 4));
		bottomPanel.add(descriptionPane, cellContraints.xy(1, 1));
		panel.setLayout(new FormLayout("p:g", "p, p, 15dlu, p"));
		panel.add(editor, cellContraints.xy(1, 1));
		panel.add(contentPanel, cellContraints.xy(1, 2));
		panel.add(bottomPanel, cellContraints.xy(1, 4));
	}

	@Override
	public final int getTextId()
	{
		return 885;
	}

	@Override
	public final int getTooltipId()
	{
		return 885;
	}

	@Override
	public final String[] getCopyParts()
	{
		return null;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		updateEnabledState();
		owner.owner.refresh();
	}

	private void updateEnabledState()
	{
		// When isOptional is false, nothing is touched and the widgets keep whatever enabled state
		// they already had.
		if (isOptional())
		{
			boolean enabled = (modeCombo.getSelectedIndex() > 0);
			SwingHelper.setEnabledWithFocus(radioButtons[0], enabled);
			SwingHelper.setEnabledWithFocus(radioButtons[1], enabled);
			SwingHelper.setEnabledWithFocus(radioButtons[2], enabled);
			SwingHelper.setEnabledWithFocus(radioButtons[3], enabled);
			SwingHelper.setEnabledWithFocus(leftPanel, enabled);
			SwingHelper.setEnabledWithFocus(enableCheckBox, enabled);
			SwingHelper.setEnabledWithFocus(rightPanel, enabled);
			// Example: combo index 2 with enableCheckBox selected gives true && !true, so the last
			// three boxes are disabled while the radios stay enabled.
			enabled = enabled && !enableCheckBox.isSelected();
			SwingHelper.setEnabledWithFocus(secondCheckBox, enabled);
			SwingHelper.setEnabledWithFocus(thirdCheckBox, enabled);
			SwingHelper.setEnabledWithFocus(fourthCheckBox, enabled);
		}
	}

	@Override
	protected final void saveSettings(WebAssistantSettings currentSet)
	{
		// limit is saved from the model's selectedValue but restored below through
		// setSelectedIndex, so a saved value comes back as the same choice only when each choice's
		// value equals its index.
		currentSet.limit = ((IntComboModel) modeCombo.getModel()).selectedValue;
		currentSet.retries = SwingHelper.selectedIndex(radioButtons);
		currentSet.debug = enableCheckBox.isSelected();
		currentSet.keepAlive = thirdCheckBox.isSelected();
		currentSet.bypassLocal = secondCheckBox.isSelected();
		currentSet.ftpPassive = fourthCheckBox.isSelected();
	}

	@Override
	protected final void loadSettings(WebAssistantSettings currentSet)
	{
		italic = false;
		modeCombo.setSelectedIndex(currentSet.limit);
		// retries is used as an index into the four radios, so it must lie in 0 to 3.
		radioButtons[currentSet.retries].setSelected(true);
		enableCheckBox.setSelected(currentSet.debug);
		thirdCheckBox.setSelected(currentSet.keepAlive);
		secondCheckBox.setSelected(currentSet.bypassLocal);
		fourthCheckBox.setSelected(currentSet.ftpPassive);
		// This runs last so the enabled states reflect the combo and check box values just
		// restored.
		updateEnabledState();
	}

	@Override
	public final boolean hasChanges(WebAssistantSettings currentSet)
	{
		WebAssistantSettings surfSet = ((SurfSetPanel) owner.owner).currentSurfSet;
		// All six saved fields are compared against the owner's current set, and the result is
		// also kept in italic.
		return italic = (surfSet.limit != currentSet.limit || surfSet.retries != currentSet.retries || surfSet.debug != currentSet.debug || surfSet.keepAlive != currentSet.keepAlive || surfSet.bypassLocal != currentSet.bypassLocal || surfSet.ftpPassive != currentSet.ftpPassive);
	}

	@Override
	public final void refreshContent()
	{
		labels.setEditorPaneResource(editor, 884);
		contentPanel.setTitle(883, 883);
		labels.setLabelResource(infoLabel, 882, 1015);
		labels.setComboBoxResource(modeCombo, 1015, -1);
		leftPanel.setTitle(881, 881);
		labels.setButtonResource(radioButtons[0], 880);
		labels.setButtonResource(radioButtons[1], 879);
		labels.setButtonResource(radioButtons[2], 878);
		labels.setButtonResource(radioButtons[3], 877);
		rightPanel.setTitle(876, 876);
		labels.setButtonResource(enableCheckBox, 875);
		labels.setButtonResource(secondCheckBox, 874);
		labels.setButtonResource(thirdCheckBox, 873);
		labels.setButtonResource(fourthCheckBox, 872);
		bottomPanel.setTitle(723, 723);
		// The description text is a formatted message that holds a documentation link for the
		// mirror help topic.
		labels.setEditorPaneText(descriptionPane, Messages.format(871, new Object[] { formatter.documentationUrl(HelpTopics.mirrorHelp, null) }), null);
	}
}
