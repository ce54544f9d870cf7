/*
 * Callbacks through which work reports log and detail text, progress limits and values, and
 * completion; MainWindow implements them.
 */
package unnamed;

public interface ProgressLogger {
	public void appendLog(int type, String message);
	public void appendDetail(int type, String message);

	public boolean isDetailError();
	public void setProgressMax(int value);
	public void setProgressValue(int value);
	public void logException(String message, Throwable t);
	public boolean isDone();
	public void finish();

	public ProfileSettings getSettings();
}
