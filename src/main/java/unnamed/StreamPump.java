/*
 * A thread that copies one stream into another until the input ends, flushing after each block so
 * data reaches the output without delay.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamPump extends Thread {
    private final InputStream input;
    private final OutputStream output;

    public StreamPump(InputStream is, OutputStream os) {
        super("");
        input = is;
        output = os;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[16368];
        int bytes;
        // Exceptions from reading or writing end the copy quietly; both streams are closed on
        // every exit, and only throwables that are not Exceptions are rethrown after closing.
        try {
            while ((bytes = input.read(buffer, 0, 16368)) != -1) {
                output.write(buffer, 0, bytes);
                output.flush();
            }
            try {
                input.close();
            } catch (Exception e) {
            }
            try {
                output.close();
            } catch (Exception e2) {
            }
        } catch (Exception e3) {
            try {
                input.close();
            } catch (Exception e4) {
            }
            try {
                output.close();
            } catch (Exception e5) {
            }
        } catch (Throwable th) {
            try {
                input.close();
            } catch (Exception e6) {
            }
            try {
                output.close();
            } catch (Exception e7) {
            }
            throw th;
        }
    }
}
