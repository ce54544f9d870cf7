package unnamed;

/**
 * Receiver of log messages and errors.
 */
public interface Logger {
	/**
	 * Plain messages carry a type code; errors carry the Throwable.
	 */
	void log(int type, String msg);
	void logError(String msg, Throwable e);
}
