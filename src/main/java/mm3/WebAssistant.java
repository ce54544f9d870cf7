package mm3;

/**
 * Start class of the program: ProxyOfflineBrowser locates the install folder by this class.
 */
public class WebAssistant {
  public static void main(String[] args) {
    new ProxyOfflineBrowser(args);
  }
}
