/*
 * Update checker that advances the owning panel's progress bar each time the base class calls
 * beforeRequest.
 */
package unnamed;

final class UpdateDownloadTask extends UpdateChecker {
	private UpdatePanel owner;

	UpdateDownloadTask(UpdatePanel panel, WebAssistantSettings settings) {
		super(settings);
		this.owner = panel;
	}

	@Override
	public final void beforeRequest() {
		this.owner.progressBar.increment();
	}
}
