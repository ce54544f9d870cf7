/*
 * Reads one line from a remote daytime service on TCP port 13 and parses it with a fixed English
 * date pattern into epoch milliseconds. Any failure, such as a refused connection, a timeout, a
 * missing line or a parse error, returns the local clock instead.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class NetworkTimeClient {
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzzz", Locale.ENGLISH);

    public static long fetchNetworkTime() {
        try (final Socket timeServerSocket = new Socket(
                "ptbtime1.ptb.de",
                13)) {
            // The ten-second read timeout bounds how long readLine can block before the fallback
            // is used.
            timeServerSocket.setSoTimeout(10000);
            try (final BufferedReader timeServerReader = new BufferedReader(
                    new InputStreamReader(
                            timeServerSocket.getInputStream(),
                            StandardCharsets.US_ASCII))) {

                final String line = timeServerReader.readLine();
                timeServerSocket.close();
                return dateFormat
                        .parse(line)
                        .getTime();
            }
        } catch (final Throwable ignore) {
            return System.currentTimeMillis();
        }
    }
}
