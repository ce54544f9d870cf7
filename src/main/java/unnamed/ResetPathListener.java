/*
 * When updatingEntries is set and the site set changes, stores the set and the current pattern
 * text in the entry. The pattern is copied first because showPathInfo rewrites the field from the
 * entry.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetPathListener implements ActionListener
{
private UpdateSettingsPanel panel;

ResetPathListener(UpdateSettingsPanel panel)
{
	this.panel=panel;
}

@Override
public final void actionPerformed(ActionEvent evt)
{
	if(panel.updatingEntries)
	{
		WebAssistantSettings ps=ConfigPanel.config.sites.getSelectedSet();

		((UpdateConfig2)panel.currentEntry).label=ps.toString();
		((UpdateConfig2)panel.currentEntry).archiveNameFormat=
			panel.filePatternField.getText();

		panel.showPathInfo(ps);
	}
}
}
