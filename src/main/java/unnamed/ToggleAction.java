package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the surf-mode check box (also run from the Mac dock menu): switches the current surf
 * set between automatic and manual mode and saves the set.
 */
public final class ToggleAction extends AbstractAction {
	private final MainWindow2 frame;

	ToggleAction(MainWindow2 frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		WebAssistantSettings set = frame.currentPreset;
		set.autoProxy = !set.autoProxy;
		set.refresh();
		// Puts the check box and the interval boxes in line with the set.
		frame.refreshControls();
		new SurfSetConfig().save(set);
	}
}
