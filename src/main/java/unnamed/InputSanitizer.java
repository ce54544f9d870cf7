package unnamed;

/**
 * Cleans and checks an e-mail address as typed into the licence data: sanitize keeps the
 * characters an address may hold, isValidEmail checks the form name@host.domain.
 */
public final class InputSanitizer {

  /** The text without blanks, control characters and characters outside ASCII; null gives "". */
  public final StringBuilder sanitize(final String text) {
    final StringBuilder result = new StringBuilder(text == null ? 0 : text.length());
    if (text != null) {
      for (int i = 0, n = text.length(); i < n; i++) {
        final char c = text.charAt(i);
        if (c > ' ' && c < 127 && "()<>,;:\\\"[]".indexOf(c) < 0) {
          result.append(c);
        }
      }
    }
    return result;
  }

  /** True for one '@' with a name before it and a host with a dot after it. */
  public final boolean isValidEmail(final String text) {
    if (text == null || !text.contentEquals(sanitize(text))) {
      return false;
    }
    final int at = text.indexOf('@');
    if (at < 1 || at != text.lastIndexOf('@')) {
      return false;
    }
    final String host = text.substring(at + 1);
    final int dot = host.lastIndexOf('.');
    return dot > 0 && dot < host.length() - 1 && !host.startsWith(".") && !host.contains("..");
  }

  public final boolean isValid(final String text) {
    return isValidEmail(text);
  }
}
