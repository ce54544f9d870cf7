/*
 * Parses the challenge the proxy sends and rejects input that is too short, lacks the signature
 * shared with NtlmType1Message, or carries a message type other than 2. The flags, the challenge
 * and the optional target information are read once in the constructor and then kept for
 * NtlmType3Message.
 */
package unnamed;

import java.io.IOException;

/**
 * NTLM Type 2 (challenge) message as sent by the proxy: flags, the 8-byte server challenge and the
 * optional target information used by NTLMv2.
 */
final class NtlmType2Message {

    final int flags;
    final byte[] challenge = new byte[8];
    final byte[] targetInfo;

    NtlmType2Message(byte[] message) throws IOException {
        // Thirty-two bytes reach the end of the 8-byte challenge, which starts at offset 24.
        if (message.length < 32) {
            throw new IOException("NTLM type 2 message too short");
        }
        for (int i = 0; i < 8; i++) {
            if (message[i] != NtlmType1Message.SIGNATURE[i]) {
                throw new IOException("no NTLM message");
            }
        }
        if (readInt(message, 8) != 2) {
            throw new IOException("no NTLM type 2 message");
        }
        flags = readInt(message, 20);
        System.arraycopy(message, 24, challenge, 0, 8);
        byte[] info = null;
        // The target information descriptor spans bytes 40 to 47. A zero length, an offset inside
        // the 48-byte header, or data running past the end leaves targetInfo null.
        if (message.length >= 48) {
            int length = (message[40] & 0xff) | (message[41] & 0xff) << 8;
            int offset = readInt(message, 44);
            if (length > 0 && offset >= 48 && offset + length <= message.length) {
                info = new byte[length];
                System.arraycopy(message, offset, info, 0, length);
            }
        }
        targetInfo = info;
    }

    final boolean isUnicode() {
        return (flags & 0x00000001) != 0;
    }

    /**
     * Reads little-endian, so the bytes 02 00 00 00 give 2.
     */
    static int readInt(byte[] source, int offset) {
        return (source[offset] & 0xff) | (source[offset + 1] & 0xff) << 8 | (source[offset + 2] & 0xff) << 16 | (source[offset + 3] & 0xff) << 24;
    }
}
