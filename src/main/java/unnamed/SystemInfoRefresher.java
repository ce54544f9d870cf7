/*
 * Reloads license data from a register file through the panel's root owner, rebuilds the message
 * grid, and revalidates the panel so the new rows are laid out.
 */
package unnamed;

final class SystemInfoRefresher implements Runnable {
	private SystemInfoPanel panel;

	SystemInfoRefresher(SystemInfoPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		this.panel.app.importRegisterFile(this.panel.owner.owner);
		this.panel.refreshMessages();
		((BaseNode)this.panel).panel.invalidate();
		((BaseNode)this.panel).panel.validate();
	}
}
