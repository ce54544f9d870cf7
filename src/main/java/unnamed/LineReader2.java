package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads an archive file line by line from a byte offset, like LineReader but on a file and with
 * the offset of the next line in position. An empty line reads as null, and the end of the file
 * throws an UncheckedIOException wrapping an EOFException. Errors are unchecked.
 */
public final class LineReader2 {
    private final RandomAccessFile file;
    private final byte[] block = new byte[8192];
    private int blockLength;
    private int blockIndex;
    private byte[] buffer = new byte[100];
    /** Offset of the next unread byte. */
    public long position;

    public LineReader2(File file) {
        this(file, 0);
    }

    public LineReader2(File file, int offset) {
        try {
            this.file = new RandomAccessFile(file, "r");
            this.file.seek(offset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.position = offset;
    }

    private int read() {
        if (blockIndex == blockLength) {
            try {
                blockLength = file.read(block, 0, block.length);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            blockIndex = 0;
            if (blockLength <= 0) {
                blockLength = 0;
                return -1;
            }
        }
        position++;
        return block[blockIndex++] & 0xff;
    }

    public final String readLine() {
        byte[] bArr = buffer;
        int i = 0;
        int read;
        while ((read = read()) != -1 && read != 10) {
            if (read == 13) {
                continue;
            }
            if (i == bArr.length) {
                byte[] newArray = new byte[i + 100];
                System.arraycopy(bArr, 0, newArray, 0, i);
                buffer = bArr = newArray;
            }
            bArr[i++] = (byte) read;
        }
        if (i == 0) {
            if (read == -1) {
                throw new UncheckedIOException(new EOFException());
            }
            return null;
        }
        return new String(bArr, 0, i, StandardCharsets.ISO_8859_1).trim();
    }

    /**
     * Fills the first length bytes of target; an end of file before that throws.
     */
    public final void readBytes(byte[] target, int length) {
        for (int i = 0; i < length; i++) {
            int read;
            if ((read = read()) == -1) {
                throw new UncheckedIOException(new EOFException());
            }
            target[i] = (byte) read;
        }
    }

    public final void close() {
        try {
            file.close();
        } catch (IOException e) {
        }
    }
}
