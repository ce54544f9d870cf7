/*
 * Unix browser strategy: opens URLs with java.awt.Desktop, looked up by reflection, and falls back
 * to a command-line browser picked by browserIndex. Loading the class starts a BrowserDetector
 * thread.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

final class UnixBrowserLauncher extends BrowserStrategy 
{
    /**
     * Values 1 to 3 pick firefox, mozilla or konqueror; -1 or any other value picks netscape.
     */
    static int browserIndex = -1;

  static
  {
    new BrowserDetector().start();
  }

    @Override
    public final void openUri(String url)
    {
        try
        {
            // Reflection keeps this class loadable on runtimes without java.awt.Desktop; any
            // failure, including a malformed URI or an unsupported browse action, goes to the
            // fallback.
            Class uriClass = Class.forName("java.net.URI");
            Constructor constructor = uriClass.getConstructor(new Class[] { String.class });
            Object uri = constructor.newInstance(new Object[] { url });
            Class desktopClass = Class.forName("java.awt.Desktop");
            Method getDesktop = desktopClass.getMethod("getDesktop", new Class[0]);
            Object desktop = getDesktop.invoke(null, new Object[0]);
            Method browse = desktopClass.getDeclaredMethod("browse", new Class[] { uriClass });
            browse.invoke(desktop, new Object[] { uri });
        }
        catch (Throwable identifier)
        {
            switch (browserIndex) {
            case 1:
                execCommand(new String[] { "firefox", url });
                break;
            case 2:
                execCommand(new String[] { "mozilla", url });
                break;
            case 3:
                execCommand(new String[] { "konqueror", url });
                break;
            default:
                // Runtime.exec with an array uses no shell, so the single quotes reach netscape as
                // part of its argument.
                execCommand(new String[] { "netscape", "-remote", new StringBuffer(200).append("'openURL(").append(url).append(")'").toString() });
            }
        }
    }
}
