/*
 * Reads lines of single-byte text from a stream, ending each line at LF, dropping every CR and
 * trimming surrounding whitespace from the result.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class LineReader {
    private final InputStream input;
    private byte[] buffer = new byte[100];

    public LineReader(InputStream inputStream) {
        input = inputStream;
    }

    public final String readLine() throws IOException {
        byte[] bArr = buffer;
        int i = 0;
        int length = bArr.length;
        int read;
        while (true) {
            read = input.read();
            if (read != -1) {
                if (read != 13) {
                    if (read == 10) {
                        break;
                    }
                    // Grows by 100 bytes and keeps the larger buffer for later calls.
                    if (i == length) {
                        length += 100;
                        byte[] newArray = new byte[length];
                        System.arraycopy(bArr, 0, newArray, 0, i);
                        bArr = newArray;
                        buffer = bArr;
                    }
                    bArr[i] = (byte) read;
                    i++;
                }
            } else {
                break;
            }
        }
        // An empty line returns null, and an empty read at end of stream throws EOFException; a
        // line of only spaces counts as non-empty here and returns "".
        if (i == 0) {
            if (read == -1) {
                throw new EOFException(null);
            }
            return null;
        }
        return new String(bArr, 0, i, StandardCharsets.ISO_8859_1).trim();
    }
}
