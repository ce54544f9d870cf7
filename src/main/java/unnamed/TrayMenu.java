package unnamed;

import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Tray icon of the main window (Windows): a click shows the window, its menu holds the same
 * commands as the Mac dock menu (TrayMenuMac).
 */
final class TrayMenu {
	private final MainWindow2 frame = AppHolder.app;
	private TrayIcon trayIcon;

	/** Puts the icon in the system tray; throws where there is no tray. */
	final void build() throws Exception {
		trayIcon = new TrayIcon((Image) ImageResources.windowIcons.get(0), frame.frame.getTitle());
		trayIcon.setImageAutoSize(true);
		trayIcon.addActionListener(new ShowAction(frame));
		rebuildMenu();
		SystemTray.getSystemTray().add(trayIcon);
	}

	/** Builds the menu from the current state of the main window. */
	final void rebuildMenu() {
		if (trayIcon == null) {
			return;
		}
		PopupMenu menu = new PopupMenu();
		WebAssistantSettings preset = frame.currentPreset;
		boolean working = preset.pendingDirectories != null;
		// What Cocoa gives the dock menu by itself: showing the main window, and quitting (as its
		// closing does; 971 is the label of the dialogs' close button).
		menu.add(item(frame.frame.getTitle(), true, new ItemRunner(new FrameTask(frame))));
		menu.addSeparator();
		if (working) {
			menu.add(checkItem(Messages.getString(676), true, new ItemActionListener(frame.toggleAction)));
		}
		menu.add(item(Messages.getString(294), !working && frame.updateAction.isEnabled(), new ItemRunner(new ActionInvoker(frame.updateAction))));
		menu.add(item(Messages.getString(764), frame.startAction.isEnabled(), new ItemRunner(new ActionInvoker(frame.startAction))));

		Menu sets = new Menu(Messages.getString(969));
		sets.setEnabled(!working);
		SetList pool = AppHolder.theme.sites;
		for (int i = 0; i < pool.getSize(); i++) {
			WebAssistantSettings set = pool.getSetAt(i);
			sets.add(checkItem(set.toString(), i == pool.selectedIndex, new ItemRunner(new FrameSyncTask(frame, set))));
		}
		sets.addSeparator();
		sets.add(item(Messages.getString(675), frame.stopAction.isEnabled(), new ItemRunner(new ActionInvoker(frame.stopAction))));
		menu.add(sets);

		Menu primaryTime = new Menu(Messages.getString(674));
		Menu secondaryTime = new Menu(Messages.getString(673));
		primaryTime.setEnabled(preset.autoProxy);
		secondaryTime.setEnabled(preset.autoProxy);
		for (IdKey option : MainWindow2.timeOptions) {
			if (option == null) {
				primaryTime.addSeparator();
				secondaryTime.addSeparator();
			} else {
				primaryTime.add(checkItem(option.toString(), option.value == preset.sizeLimit,
						new ItemRunner(new SelectIndexTask(option.value, frame.primaryTimeBox))));
				secondaryTime.add(checkItem(option.toString(), option.value == preset.sizeBase,
						new ItemRunner(new SelectIndexTask(option.value, frame.secondaryTimeBox))));
			}
		}
		menu.add(primaryTime);
		menu.add(secondaryTime);
		menu.add(checkItem(Messages.getString(672), !preset.autoProxy, new ItemActionListener(frame.autoStartListener)));
		menu.addSeparator();
		menu.add(item(Messages.getString(971), true, new ItemRunner(frame::saveWindowState)));
		trayIcon.setPopupMenu(menu);
	}

	/** Brings the menu in line with the main window. */
	final void refresh() {
		rebuildMenu();
	}

	/** Takes the icon out of the system tray. */
	final void dispose() {
		if (trayIcon != null) {
			SystemTray.getSystemTray().remove(trayIcon);
			trayIcon = null;
		}
	}

	private static CheckboxMenuItem checkItem(String label, boolean state, ItemListener listener) {
		CheckboxMenuItem item = new CheckboxMenuItem(label, state);
		item.addItemListener(listener);
		return item;
	}

	private static MenuItem item(String label, boolean enabled, ItemRunner runner) {
		MenuItem item = new MenuItem(label);
		item.setEnabled(enabled);
		item.addActionListener(runner);
		return item;
	}

	/** Runs a menu target when its item is chosen. */
	private static final class ItemRunner implements ActionListener, ItemListener {
		private final Runnable target;

		ItemRunner(Runnable target) {
			this.target = target;
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			target.run();
		}

		@Override
		public final void itemStateChanged(ItemEvent e) {
			target.run();
		}
	}
}
