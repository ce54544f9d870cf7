package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One FTP data connection, opened to the passive address of the last PASV reply. mode tells
 * FtpClient.readReply what to do with the data: 1 copy to output, 2 copy to output and copyOutput
 * (file discarded on failure), 3 read all into response, 5 read all into response and copy to
 * output.
 */
final class RequestContext {

    final int mode;
    final FtpClient server;
    final Socket socket;
    final InputStream input;
    OutputStream output;
    OutputStream copyOutput;
    File file;
    int length;
    EncodedText response = new EncodedText(new byte[0]);

    RequestContext(FtpClient server) {
        this(server, 3);
    }

    RequestContext(FtpClient server, OutputStream output) {
        this(server, 1);
        this.output = output;
    }

    RequestContext(FtpClient server, OutputStream output, OutputStream copyOutput, File file) {
        this(server, 2);
        this.output = output;
        this.copyOutput = copyOutput;
        this.file = file;
    }

    RequestContext(FtpClient server, OutputStream output, byte unused) {
        this(server, 5);
        this.output = output;
    }

    private RequestContext(FtpClient server, int mode) {
        try {
            this.server = server;
            this.mode = mode;
            this.socket = new Socket(server.passiveHost, server.passivePort);
            this.input = socket.getInputStream();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads the data connection to its end. The bytes also go into the response text this context
     * was created with, and length holds their count.
     */
    final byte[] readAll() {
        byte[] data = HttpStreams.readToEnd(input);
        length = data.length;
        response.bytes = data;
        return data;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
