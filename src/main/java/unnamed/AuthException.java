package unnamed;

import java.io.IOException;

/**
 * The upstream proxy refused the configured credentials. The message names the scheme ("Basic" or
 * "NTML"); the session answers it with the 407 login page.
 */
public final class AuthException extends IOException {

    public AuthException(String scheme) {
        super(scheme);
    }
}
