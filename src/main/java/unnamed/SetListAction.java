package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.AbstractAction;

/**
 * Action on the selected job set of the set list of a ConfigPanel; does nothing without a
 * selection.
 */
abstract class SetListAction extends AbstractAction {
	final ConfigPanel panel;

	SetListAction(final ConfigPanel panel, final String name) {
		super(name);
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final int index = this.panel.entryList.getSelectedIndex();
		if (index == -1) {
			return;
		}
		final SortedSetList model = this.panel.entryListModel;
		perform(model, index, model.getItem(index));
	}

	/** Acts on the set at the given index of the list model. */
	abstract void perform(SortedSetList model, int index, SettingsBase entry);

	/** Deletes the file the set of the given name is saved in. */
	final void deleteFile(final String name) {
		new File(ConfigPanel.config.dataDir, this.panel.cacheFolder + name + this.panel.title).delete();
	}
}
