/*
 * Builds the program's options from the command-line arguments and starts the web assistant with
 * them. If a help switch is present, it prints usage and help text plus two web addresses that
 * depend on whether the user language is German, then exits without starting anything. Otherwise
 * it fills a missing "path" option with the install directory and sets the selection colours for
 * tables, trees and lists. It then allows unlimited cryptographic strength and hands the option
 * map to WebAssistantLauncher.
 */
package mm3;

import java.io.File;
import java.net.URL;
import java.security.Security;

import javax.swing.UIManager;

import unnamed.ColorScheme;
import unnamed.HelpText;
import unnamed.SimpleOptionMap;
import unnamed.WebAssistantLauncher;

public class ProxyOfflineBrowser {
  public ProxyOfflineBrowser(String[] args) {
    SimpleOptionMap options;
    // Any of the keys "h", "?" or "help" triggers help output, checked on the map built from the
    // raw arguments.
    if ((options = new SimpleOptionMap(args)).containsKey("h") || options.containsKey("?") || options.containsKey("help")) {
      System.out.println("java -jar MM3-WebAssistant.jar [options]\r\n");
      System.out.println(HelpText.buildHelp(false));
      
      boolean german = false;
      // Reading the property can throw SecurityException under a security manager; the output then
      // falls back to the non-German addresses.
      try {
        german = "de".equals(System.getProperty("user.language"));
      }
      catch(Exception ex) {}
      
      System.out.println(new StringBuilder("\r\n\r\nURL: https://helper-").append(german ? "de" : "info").append(".example\r\nURL: https://utility-").append(german ? "de" : "com").append(".example").toString());
      
      // The process ends here, so a help request never reaches the launcher below.
      System.exit(130);
    }
    
    // A "path" given on the command line takes precedence over the located install directory.
    if (!(options.containsKey("path"))) {
      options.put("path", (Object)locateInstallDir());
    }
    
    UIManager.put("Table.selectionBackground", ColorScheme.paleBlue);
    UIManager.put("Tree.selectionBackground", ColorScheme.paleBlue);
    UIManager.put("List.selectionBackground", ColorScheme.paleBlue);
    
    // This is set before the launcher runs because the JDK reads this property when its
    // cryptography support first initializes.
    Security.setProperty("crypto.policy", "unlimited");
    
    new WebAssistantLauncher(options);
  }
  
  // Directory holding the jar (or the class folder), ending with a separator
  private String locateInstallDir() {
    File tempFile;
    // The absolute working directory is the fallback; the canonical form replaces it only when it
    // can be resolved.
    String path = (tempFile = new File("")).getAbsolutePath();
    try {
      path = tempFile.getCanonicalPath();
    }
    catch(Exception ex) {}
    
    URL url;
    // A class loaded from a jar gets the install directory from the jar's location, and one loaded
    // from a class folder gets the folder's parent; otherwise the canonical working directory found
    // above is kept.
    if ((url = this.getClass().getResource("/mm3/WebAssistant.class")) != null) {
      int position;
      // Example: the path "file:/opt/app/mm3.jar!/mm3/WebAssistant.class" ends with the
      // 24-character suffix, so length-24 is the '!'. The last '/' before it precedes "mm3.jar",
      // leaving "file:/opt/app/".
      if ("jar".equals(url.getProtocol()) && (path = url.getPath()).endsWith("!/mm3/WebAssistant.class") && (position = path.length() - 24) > 0 && (position = path.lastIndexOf('/', position)) > 0) {
        path = path.substring(0, position + 1);
      }
      
      try {
        // After the jar branch, path is a "file:" URL string, so this yields a file URL for the
        // directory; a plain path without a scheme fails to parse, and url keeps the class's own
        // URL.
        url = new URL(path);
      }
      catch(Exception ex) {}
      
      // 23 is the length of "/mm3/WebAssistant.class", so
      // "/opt/app/classes/mm3/WebAssistant.class" becomes "/opt/app/classes"; escapes such as
      // "%20" are decoded first.
      if ("file".equals(url.getProtocol()) && (path = decodedPath(url)).endsWith("/mm3/WebAssistant.class")) {
        path = path.substring(0, path.length() - 23);
      }
    }
    
    try {
      // If canonicalizing fails, for example on an unreadable path, the absolute form is used
      // instead.
      path = (new File(path)).getCanonicalPath();
    }
    catch(Exception ex) {
      path = (new File(path)).getAbsolutePath();
    }
    
    int length = path.length();
    char separator;
    // Appends a separator only when none is present, so "/opt/app" becomes "/opt/app/" and
    // "/opt/app/" is left alone.
    if ((separator = path.charAt(length - 1)) != '/' && separator != '\\' && separator != File.separatorChar) {
      path = new StringBuilder(length + 1).append(path).append(File.separatorChar).toString();
    }
    
    return path;
  }
  
  // Path part of a URL with its escape sequences turned back into characters
  private static String decodedPath(URL url) {
    try {
      String decoded;
      if ((decoded = url.toURI().getPath()) != null) {
        return decoded;
      }
    }
    catch(Exception ex) {}
    // toURI fails for URLs that are not valid URIs, for example those with unescaped spaces; the
    // raw, undecoded path is returned then.
    return url.getPath();
  }
}
