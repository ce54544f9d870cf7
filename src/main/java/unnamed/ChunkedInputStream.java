/*
 * Decodes an HTTP chunked transfer body from an underlying stream. Each read parses a hex size
 * line once the current chunk is spent, serves at most that many bytes, and discards the two bytes
 * that follow the chunk data. A size of zero ends the body with -1. After that, readTrailers can
 * pass the trailing header lines to a response until the blank line that ends them.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ChunkedInputStream extends InputStream {
    private final InputStream source;
    /**
     * Bytes left in the current chunk; zero means the next read must first parse a new size line.
     */
    private int chunkRemaining = 0;
    private byte[] lineBuffer = new byte[100];

    public ChunkedInputStream(InputStream inputStream) {
        source = inputStream;
    }

    @Override
    public final int read() throws IOException {
        if (chunkRemaining == 0 && (chunkRemaining = readChunkSize()) == 0) {
            return -1;
        }
        int read = source.read();
        chunkRemaining--;
        if (chunkRemaining == 0) {
            // Consumes the CRLF after each chunk's data so the next size line starts cleanly.
            source.read();
            source.read();
        }
        return read;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        if (chunkRemaining == 0 && (chunkRemaining = readChunkSize()) == 0) {
            return -1;
        }
        // Caps the request at what remains of the chunk, so bytes of the following size line are
        // never returned as data.
        int read = source.read(bArr, i, Math.min(chunkRemaining, i2));
        chunkRemaining -= read;
        if (chunkRemaining == 0) {
            source.read();
            source.read();
        }
        return read;
    }

    @Override
    public final void close() throws IOException {
        source.close();
    }

    @Override
    public final long skip(long j) throws IOException {
        // Skips one byte at a time through read so chunk boundaries are honoured, and returns the
        // count reached if the body ends early.
        for (int i = 0; ((long) i) < j; i++) {
            if (read() == -1) {
                return (long) i;
            }
        }
        return j;
    }

    // parses the hex chunk size line, ignoring any extension after ';'
    private int readChunkSize() throws IOException {
        // Example: "1a\r\n" yields 1, then 1<<4|10 = 26; characters outside 0-9, A-F and a-f are
        // skipped rather than rejected.
        int result = 0;
        boolean comment = false;
        int b;
        while ((b = source.read()) != -1) {
            if (b != 13) {
                if (b == 10) {
                    break;
                } else if (b == 59) {
                    comment = true;
                } else if (!comment) {
                    if (b > 57 || b < 48) {
                        if (b <= 70 && b >= 65) {
                            b -= 55;
                        } else if (b < 97 || b > 102) {
                            b = -1;
                        } else {
                            b -= 87;
                        }
                    } else {
                        b -= 48;
                    }
                    if (b != -1) {
                        // Rejects any value that would overflow an int once shifted left by four
                        // bits.
                        if (result > (Integer.MAX_VALUE >> 4)) {
                            throw new IOException("chunk size too large");
                        }
                        result = result << 4 | b & 15;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each non-empty line goes to addHeaderLine, and the blank line ending the trailers stops the
     * loop; end of stream before that line raises EOFException.
     */
    public final void readTrailers(HttpResponse httpResponse) {
        while (true) {
            String line;
            if ((line = readLine()) != null) {
                httpResponse.addHeaderLine(line);
            } else {
                return;
            }
        }
    }

    private String readLine() {
        try {
            int read, i2 = 0;
            byte[] bArr = lineBuffer;
            int length = bArr.length;
            while (true) {
                read = source.read();
                if (read == -1) {
                    break;
                } else if (read != 13) {
                    if (read == 10) {
                        break;
                    }
                    // Grows by 100 bytes and keeps the larger buffer for later lines.
                    if (i2 == length) {
                        length += 100;
                        byte[] newArray = new byte[length];
                        System.arraycopy(bArr, 0, newArray, 0, i2);
                        bArr = newArray;
                        lineBuffer = bArr;
                    }
                    bArr[i2] = (byte) read;
                    i2++;
                }
            }
            // A blank line returns null, but an empty read at end of stream throws instead.
            if (i2 == 0) {
                if (read == -1) {
                    throw new EOFException(null);
                }
                return null;
            }
            return new String(bArr, 0, i2, StandardCharsets.ISO_8859_1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
