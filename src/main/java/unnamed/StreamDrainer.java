/*
 * Reads a stream to its end on its own thread, discarding the data 100 bytes at a time, then
 * closes it; read and close errors are ignored.
 */
package unnamed;

import java.io.InputStream;

final class StreamDrainer extends Thread
{
    private final InputStream stream;
    private final String label;

    StreamDrainer(InputStream stream)
    {
        this.stream = stream;
        label = null;
    }

    @Override
    public final void run()
    {
        byte[] buf = new byte[100];
        try
        {
            while (stream.read(buf, 0, buf.length) != -1)
                ;
        } catch (Throwable e) {
        }
        try {
            stream.close();
        } catch (Throwable e) {
        }
    }
}
