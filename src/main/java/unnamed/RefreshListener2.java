/*
 * Re-applies field enabling when either interval check box is clicked, so each interval field
 * follows its box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener2 implements ActionListener
{
private UpdateSettingsPanel panel;

RefreshListener2(UpdateSettingsPanel panel)
{
	this.panel=panel;
}

@Override
public final void actionPerformed(ActionEvent evt)
{
	panel.setFieldsEnabled(true);
}
}
