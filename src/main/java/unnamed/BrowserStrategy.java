/*
 * Base for platform browser launchers; execCommand runs a command on a background ProcessRunner
 * thread.
 */
package unnamed;

abstract class BrowserStrategy
{
	abstract void openUri(String url);

	void execCommand(String[] command)
	{
		ProcessRunner runner = new ProcessRunner(command);
		runner.start();
	}
}
