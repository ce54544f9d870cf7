package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * NTLM Type 1 (negotiate) message, the first step of the NTLM proxy handshake. It carries the
 * domain and the workstation name, when known.
 */
final class NtlmType1Message {

    static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

    // unicode, OEM, request target, NTLM, always sign
    static final int FLAGS = 0x00000001 | 0x00000002 | 0x00000004 | 0x00000200 | 0x00008000;

    private final String domain;
    private final String workstation;

    NtlmType1Message(String domain, String workstation) {
        this.domain = domain != null ? domain.toUpperCase() : "";
        this.workstation = workstation != null ? workstation.toUpperCase() : "";
    }

    final byte[] toBytes() {
        byte[] domainBytes = domain.getBytes(StandardCharsets.ISO_8859_1);
        byte[] hostBytes = workstation.getBytes(StandardCharsets.ISO_8859_1);
        int flags = FLAGS;
        if (domainBytes.length > 0) {
            flags |= 0x00001000; // domain supplied
        }
        if (hostBytes.length > 0) {
            flags |= 0x00002000; // workstation supplied
        }
        byte[] message = new byte[32 + domainBytes.length + hostBytes.length];
        System.arraycopy(SIGNATURE, 0, message, 0, 8);
        writeInt(message, 8, 1);
        writeInt(message, 12, flags);
        writeSecurityBuffer(message, 16, domainBytes.length, 32);
        writeSecurityBuffer(message, 24, hostBytes.length, 32 + domainBytes.length);
        System.arraycopy(domainBytes, 0, message, 32, domainBytes.length);
        System.arraycopy(hostBytes, 0, message, 32 + domainBytes.length, hostBytes.length);
        return message;
    }

    static void writeInt(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >>> 8);
        target[offset + 2] = (byte) (value >>> 16);
        target[offset + 3] = (byte) (value >>> 24);
    }

    // length, maximum length and offset of a field in the payload
    static void writeSecurityBuffer(byte[] target, int offset, int length, int dataOffset) {
        target[offset] = (byte) length;
        target[offset + 1] = (byte) (length >>> 8);
        target[offset + 2] = (byte) length;
        target[offset + 3] = (byte) (length >>> 8);
        writeInt(target, offset + 4, dataOffset);
    }
}
