/*
 * When the window is closing, resets the owner's selectedIndex to -1 and then runs its
 * saveAndClose.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseListener2 extends WindowAdapter {
	
	private CacheBrowserFrame owner;
	
	CloseListener2(final CacheBrowserFrame owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void windowClosing(final WindowEvent event) {
		owner.selectedIndex = -1;
		owner.saveAndClose();
	}
	
}
