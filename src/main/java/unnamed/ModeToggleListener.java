/*
 * When the mode box is toggled, rotateArchives is set to the inverse of the box, then the
 * dependent fields' enabled state is refreshed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeToggleListener implements ActionListener
{
private UpdateSettingsPanel panel;

ModeToggleListener(UpdateSettingsPanel panel)
{
	this.panel=panel;
}

@Override
public final void actionPerformed(ActionEvent evt)
{
	((UpdateConfig2)panel.currentEntry).rotateArchives=
		!panel.modeCheckBox.isSelected();

	panel.setFieldsEnabled(true);
}
}
