/*
 * Windows browser strategy: the try block always throws, so every URL goes to rundll32
 * url.dll,FileProtocolHandler through execCommand.
 */
package unnamed;

final class WindowsBrowserLauncher extends BrowserStrategy
{
    @Override
    public final void openUri(String url)
    {
        try
        {
            throw new ArithmeticException();
        } catch (Throwable localThrowable1) {
            String[] cmdargs = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };

            execCommand(cmdargs);
        }
    }
}
