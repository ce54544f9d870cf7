/*
 * Settings page that picks one of three log modes by radio button and, for the third mode only, a
 * text value stored as logPrefix. A radio click comes back to actionPerformed, which enables the
 * text field only for the third mode and then asks the owning panel to refresh. Typing in the
 * field goes to the owner's shared document listener instead. loadSettings fills the widgets from
 * a settings set, saveSettings writes them back, and hasChanges compares logMode and logPrefix
 * against the owner's current set.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class AssistantPanel extends SettingsPage implements ActionListener
{

	private SettingsTabsPage owner;
	private final JRadioButton[] modeRadioButtons;
	private final JTextField hostField;
	private final JLabel statusLabel;

	AssistantPanel(SettingsTabsPage page)
	{
		super(page);
		modeRadioButtons = SwingHelper.createRadioButtons(3, this);
		owner = page;
		hostField = SwingHelper.createTextField(owner.owner.documentListener);
		statusLabel = new JLabel();
	}

	@Override
	public final int getTextId()
	{
		return 771;
	}

	@Override
	public final int getTooltipId()
	{
		return 770;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		updateHostFieldState();
		owner.owner.refresh();
	}

	@Override
	public final void layoutPanel()
	{
		italic = false;
		CellConstraints cellConstraints = new CellConstraints();
		panel.setLayout(new FormLayout("p, 3dlu, p:g", "p, p, 3dlu, p, 3dlu, p, p"));
		panel.add(editor, cellConstraints.xyw(1, 1, 3));
		panel.add(modeRadioButtons[0], cellConstraints.xy(1, 2));
		panel.add(new JLabel("MM3-WebAssistant@"), cellConstraints.xy(3, 2));
		panel.add(modeRadioButtons[1], cellConstraints.xy(1, 4));
		// The second choice is captioned with the email address from the license info, read when
		// the layout is built.
		panel.add(new JLabel(LicenseManager.info.getEmail()), cellConstraints.xy(3, 4));
		panel.add(modeRadioButtons[2], cellConstraints.xy(1, 6));
		panel.add(hostField, cellConstraints.xy(3, 6));
		panel.add(statusLabel, cellConstraints.xy(3, 7));
	}

	private void updateHostFieldState()
	{
		// Only the third radio enables the field, and focus moves into it so the user can type at
		// once; this also happens when loadSettings restores mode 2.
		boolean enabled = modeRadioButtons[2].isSelected();
		SwingHelper.setEnabledWithFocus(hostField, enabled);
		if (enabled)
			hostField.grabFocus();
	}

	@Override
	protected final void saveSettings(WebAssistantSettings currentSet)
	{
		currentSet.logMode = SwingHelper.selectedIndex(modeRadioButtons);
		currentSet.logPrefix = SwingHelper.getFieldText(hostField);
	}

	@Override
	protected final void loadSettings(WebAssistantSettings currentSet)
	{
		// logMode is used directly as an array index, so it must be 0, 1 or 2, or an
		// ArrayIndexOutOfBoundsException is thrown.
		modeRadioButtons[currentSet.logMode].setSelected(true);
		hostField.setText(currentSet.logPrefix);
		updateHostFieldState();
	}

	@Override
	public final boolean hasChanges(WebAssistantSettings currentSet)
	{
		WebAssistantSettings surfSet = ((SurfSetPanel) owner.owner).currentSurfSet;
		// The result is also stored in italic, and the cast needs the owner's owner to be a
		// SurfSetPanel.
		return italic = (surfSet.logMode != currentSet.logMode || ArrayEquality.differs(surfSet.logPrefix, currentSet.logPrefix));
	}

	@Override
	public final void refreshContent()
	{
		labels.setEditorPaneResource(editor, 769);
		labels.setButtonResource(modeRadioButtons[0], 768);
		labels.setButtonResource(modeRadioButtons[1], 767);
		labels.setButtonResource(modeRadioButtons[2], 766);
		labels.setFieldResources(hostField, -1, 766, 765);
		labels.setLabelResource(statusLabel, 765);
	}

	@Override
	public final String toString()
	{
		return Messages.getString(772);
	}

	@Override
	public final String[] getCopyParts()
	{
		return HelpTopics.ftpHelp;
	}
}
