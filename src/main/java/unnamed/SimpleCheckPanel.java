/*
 * Settings page holding one check box that maps to useLogging. Toggling it only asks the owner to
 * refresh, and the load, save and change-check methods copy or compare that single flag.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class SimpleCheckPanel extends SettingsPage implements ActionListener
{

	private JCheckBox enableCheckBox;
	private SettingsTabsPage owner;

	SimpleCheckPanel(SettingsTabsPage page)
	{
		super(page);
		owner = page;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		owner.owner.refresh();
	}

	@Override
	public final void layoutPanel()
	{
		// The check box is created here, not in the constructor, so layoutPanel must run before
		// loadSettings or saveSettings, which would otherwise throw NullPointerException.
		enableCheckBox = SwingHelper.createCheckBox(this);
		CellConstraints cellConstraints = new CellConstraints();
		FormLayout formLayout = new FormLayout("10dlu, 10dlu, p:g", "p, p, 10dlu, p, 5dlu, p, 10dlu, p, 3dlu, p");
		panel.setLayout(formLayout);
		panel.add(editor, cellConstraints.xyw(1, 1, 3));
		// The check box spans all three columns, so the two 10dlu columns do not indent it.
		panel.add(enableCheckBox, cellConstraints.xyw(1, 2, 3));
	}

	@Override
	public final int getTextId()
	{
		return 775;
	}

	@Override
	public final int getTooltipId()
	{
		return 775;
	}

	@Override
	public final String toString()
	{
		return Messages.getString(776);
	}

	@Override
	protected final void saveSettings(WebAssistantSettings currentSet)
	{
		currentSet.useLogging = enableCheckBox.isSelected();
	}

	@Override
	protected final void loadSettings(WebAssistantSettings currentSet)
	{
		enableCheckBox.setSelected(currentSet.useLogging);
	}

	@Override
	public final boolean hasChanges(WebAssistantSettings currentSet)
	{
		// The result is also kept in italic, and the cast needs the owner's owner to be a
		// SurfSetPanel.
		return italic = (((SurfSetPanel) owner.owner).currentSurfSet.useLogging != currentSet.useLogging);
	}

	@Override
	public final void refreshContent()
	{
		labels.setEditorPaneResource(editor, 774);
		labels.setButtonResource(enableCheckBox, 773);
	}

	@Override
	public final String[] getCopyParts()
	{
		return HelpTopics.httpsTopicHelp;
	}
}
