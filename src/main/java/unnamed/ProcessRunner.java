/*
 * Runs an external command on its own thread: it starts the process, closes its standard input,
 * drains both output streams on separate StreamDrainer threads, then waits for the exit. Every
 * failure, including a failed exec, is swallowed, so callers get neither a result nor an error.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

final class ProcessRunner extends Thread
{
    private final String[] command;

    ProcessRunner(String[] c)
    {
        super("");
        command = c;
    }

    @Override
    public final void run()
    {
        try
        {
            Process p = Runtime.getRuntime().exec(command);
            try
            {
                OutputStream out = p.getOutputStream();
                if (out != null)
                {
                    // Closing stdin at once ends input for programs that would otherwise wait for
                    // it.
                    out.flush();
                    out.close();
                }
            }
            catch (Throwable ignored)
            {
            }
            try
            {
                InputStream in = p.getInputStream();
                // Unread output can fill the pipe buffer and stall the process, so both streams
                // are drained.
                if (in != null)
                    new StreamDrainer(in).start();
            }
            catch (Throwable ignored)
            {
            }
            try
            {
                InputStream err = p.getErrorStream();
                if (err != null)
                    new StreamDrainer(err).start();
            }
            catch (Throwable ignored)
            {
            }
            try
            {
                // The wait only keeps this thread alive until the process ends; the exit value is
                // discarded.
                p.waitFor();
                p.exitValue();
            }
            catch (Throwable ignored)
            {
            }
        }
        catch (Throwable ignored)
        {
        }
    }
}
