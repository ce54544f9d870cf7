package unnamed;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Menu target (Mac dock, Windows tray) that selects the interval with the given value in an
 * interval box of the main window; the box's listener then stores it.
 */
public final class SelectIndexTask implements Runnable {
	private final long value;
	private final JComboBox box;

	public SelectIndexTask(long value, JComboBox box) {
		this.value = value;
		this.box = box;
	}

	@Override
	public final void run() {
		// Menus may call from outside the event thread; Swing is touched only on it.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this);
			return;
		}
		int index = ((ComboSelectionModel) box.getModel()).indexOf(new IdKey(value, 0));
		if (index >= 0) {
			box.setSelectedIndex(index);
		}
	}
}
