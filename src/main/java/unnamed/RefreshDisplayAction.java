package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that applies the current preset's pending directories, then refreshes the frame's device
 * button.
 */
public final class RefreshDisplayAction extends AbstractAction {
	private MainWindow2 frame;

	RefreshDisplayAction(MainWindow2 v) {
		frame = v;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		frame.currentPreset.applyPendingDirectories();
		frame.refreshDeviceButton();
	}
}
