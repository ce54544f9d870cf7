package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * Browser session used for every connection while the evaluation licence is active (see
 * ProxyServer). It serves requests like ClientSession.
 */
public class CachedHttpConnection extends ClientSession {

    protected CachedHttpConnection(Socket requestSocket) throws IOException {
        super(requestSocket);
    }
}
