package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Eine Erweiterung der ByteArrayOutputStream-Klasse, um den Zugriff auf den internen Puffer
 * zu ermöglichen.
 *
 */
public final class ExposedByteBuffer extends ByteArrayOutputStream {

    /**
     * Erzeugt ein Objekt.
     */
    public ExposedByteBuffer() {}


    /**
     * Erzeugt ein Objekt.
     * @param capacity Anfangsgröße des Puffers
     */
    public ExposedByteBuffer(int capacity) {
        super(capacity);
    }

    /**
     * Lesezugriff auf den Byte-Puffer ohne Kopie.
     *
     * @return interner Puffer
     */
    public final byte[] getBuffer() {
        // The internal array can be longer than size(). Only the first size() bytes are valid, and
        // later writes may replace the array.
        return buf;
    }
}
