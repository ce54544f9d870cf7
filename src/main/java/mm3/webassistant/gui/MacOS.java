/*
 * Removes the About and Preferences menu items from the Mac application and clears the handler's
 * delegate.
 */
package mm3.webassistant.gui;

import unnamed.MacAppHandler;

public final class MacOS {
  private MacOS() {}
  
  public static void mac() {
    MacAppHandler handler = MacAppHandler.getInstance();
    MacAppHandler.application.removeAboutMenuItem();
    MacAppHandler.application.removePreferencesMenuItem();
    handler.delegate = null;
  }
}
