package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Process button of the link-selection window: hands the chosen action (1 or 2, plus 4 when it
 * is to become the job's default) to the waiting session and closes the window.
 */
final class ProcessListener implements ActionListener {
	
	private final CacheBrowserFrame frame;
	private final JComboBox actionBox;
	private final JCheckBox makeDefaultBox;
	
	ProcessListener(final CacheBrowserFrame frame, final JComboBox actionBox, final JCheckBox makeDefaultBox) {
		this.frame = frame;
		this.actionBox = actionBox;
		this.makeDefaultBox = makeDefaultBox;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent event) {
		final IntKey selected = (IntKey) ((ComboSelectionModel) actionBox.getModel()).getSelectedEntry();
		int action = selected != null ? selected.value : 1;
		if (makeDefaultBox.isSelected()) {
			action |= 4;
		}
		frame.selectedIndex = action;
		frame.saveAndClose();
	}
	
}
