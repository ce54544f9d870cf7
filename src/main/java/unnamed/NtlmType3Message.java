/*
 * Builds the answer to a parsed Type 2 challenge from the user's credentials. toBytes computes the
 * two responses first: NTLMv2 and LMv2 when the challenge has target information, otherwise DES
 * responses keyed from the NT and LM hashes. It then lays out a 64-byte header of descriptors
 * followed by the payload. The name encoding and the flags follow the challenge, so the
 * NtlmType2Message must be parsed before this one is built.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * NTLM Type 3 (authenticate) message answering a Type 2 challenge. With target information in the
 * challenge it carries LMv2/NTLMv2 responses, otherwise LM and NTLM responses.
 */
final class NtlmType3Message {

    private static final byte[] LM_MAGIC = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);

    private final NtlmType2Message type2;
    private final String user;
    private final String workstation;
    private final String domain;
    private final String password;

    NtlmType3Message(NtlmType2Message type2, String user, String workstation, String domain, String password) {
        this.type2 = type2;
        this.user = user != null ? user : "";
        // Only the workstation is upper-cased here; the user and domain keep their case, and the
        // NTLMv2 key upper-cases only the user.
        this.workstation = workstation != null ? workstation.toUpperCase() : "";
        this.domain = domain != null ? domain : "";
        this.password = password != null ? password : "";
    }

    final byte[] toBytes() {
        try {
            byte[] lmResponse;
            byte[] ntResponse;
            byte[] ntHash = ntHash(password);
            if (type2.targetInfo != null) {
                byte[] clientNonce = new byte[8];
                new SecureRandom().nextBytes(clientNonce);
                byte[] v2Hash = hmacMd5(ntHash, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
                // Blob layout: bytes 0 and 1 hold 1, bytes 8 to 15 the time stamp, 16 to 23 the
                // client nonce, and the target information from 28, followed by four zero bytes;
                // all other bytes stay zero.
                byte[] blob = new byte[28 + type2.targetInfo.length + 4];
                blob[0] = 1;
                blob[1] = 1;
                // time stamp: tenths of microseconds since 1601
                long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
                for (int i = 0; i < 8; i++) {
                    blob[8 + i] = (byte) (time >>> (8 * i));
                }
                System.arraycopy(clientNonce, 0, blob, 16, 8);
                System.arraycopy(type2.targetInfo, 0, blob, 28, type2.targetInfo.length);
                // The 16-byte HMAC over challenge and blob is the proof, and the NTLMv2 response
                // is that proof followed by the blob. LMv2 is the HMAC over challenge and nonce
                // followed by the nonce, 24 bytes in all.
                byte[] proof = hmacMd5(v2Hash, concat(type2.challenge, blob));
                ntResponse = concat(proof, blob);
                lmResponse = concat(hmacMd5(v2Hash, concat(type2.challenge, clientNonce)), clientNonce);
            } else {
                lmResponse = desResponse(lmHash(password), type2.challenge);
                ntResponse = desResponse(ntHash, type2.challenge);
            }

            // The server's unicode flag selects UTF-16LE for the three names; without it they go
            // out as ISO-8859-1.
            Charset charset = type2.isUnicode() ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1;
            byte[] domainBytes = domain.getBytes(charset);
            byte[] userBytes = user.getBytes(charset);
            byte[] hostBytes = workstation.getBytes(charset);

            // Keeps only the server's unicode bit, its OEM bit and 0x00800000, then adds NTLM and
            // always-sign. When unicode is set, OEM is cleared so that only one encoding is
            // claimed.
            int flags = (type2.flags & (0x00000001 | 0x00000002 | 0x00800000)) | 0x00000200 | 0x00008000;
            if ((flags & 0x00000001) != 0) {
                flags &= ~0x00000002;
            }
            // The header has five 8-byte descriptors at 12 to 44, an empty one at 52 and the flags
            // at 60, and the payload follows in the order lm, nt, domain, user, host. For example,
            // without target information and with the unicode domain "D", lm sits at 64, nt at 88
            // and domain at 112.
            byte[] message = new byte[64 + lmResponse.length + ntResponse.length + domainBytes.length + userBytes.length + hostBytes.length];
            System.arraycopy(NtlmType1Message.SIGNATURE, 0, message, 0, 8);
            NtlmType1Message.writeInt(message, 8, 3);
            int offset = 64;
            offset = put(message, 12, lmResponse, offset);
            offset = put(message, 20, ntResponse, offset);
            offset = put(message, 28, domainBytes, offset);
            offset = put(message, 36, userBytes, offset);
            offset = put(message, 44, hostBytes, offset);
            NtlmType1Message.writeSecurityBuffer(message, 52, 0, offset); // no session key
            NtlmType1Message.writeInt(message, 60, flags);
            return message;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the descriptor and copies the data, then returns the offset where the next field
     * starts.
     */
    private static int put(byte[] message, int bufferOffset, byte[] data, int offset) {
        NtlmType1Message.writeSecurityBuffer(message, bufferOffset, data.length, offset);
        System.arraycopy(data, 0, message, offset, data.length);
        return offset + data.length;
    }

    /**
     * MD4 over the UTF-16LE password gives 16 bytes, which serve as both the NTLM DES key source
     * and the NTLMv2 HMAC key.
     */
    private static byte[] ntHash(String password) {
        byte[] data = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(data, 0, data.length);
        byte[] hash = new byte[16];
        md4.doFinal(hash, 0);
        return hash;
    }

    /**
     * The upper-cased password in ISO-8859-1 is cut or zero-padded to 14 bytes. Each 7-byte half
     * DES-encrypts the constant, and the two results together give 16 bytes.
     */
    private static byte[] lmHash(String password) throws Exception {
        byte[] oem = password.toUpperCase().getBytes(StandardCharsets.ISO_8859_1);
        byte[] key = new byte[14];
        System.arraycopy(oem, 0, key, 0, Math.min(oem.length, 14));
        byte[] hash = new byte[16];
        System.arraycopy(des(key, 0, LM_MAGIC), 0, hash, 0, 8);
        System.arraycopy(des(key, 7, LM_MAGIC), 0, hash, 8, 8);
        return hash;
    }

    // the 16-byte hash, padded to 21 bytes, gives three DES keys for the challenge
    private static byte[] desResponse(byte[] hash, byte[] challenge) throws Exception {
        // Five zero bytes pad the hash to 21, so the keys at offsets 0, 7 and 14 each get seven
        // bytes; their three 8-byte blocks make the 24-byte response.
        byte[] keys = new byte[21];
        System.arraycopy(hash, 0, keys, 0, 16);
        byte[] response = new byte[24];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(des(keys, i * 7, challenge), 0, response, i * 8, 8);
        }
        return response;
    }

    // encrypts 8 bytes with the DES key made from 7 key bytes at offset
    private static byte[] des(byte[] keyBytes, int offset, byte[] data) throws Exception {
        byte[] material = new byte[7];
        System.arraycopy(keyBytes, offset, material, 0, 7);
        byte[] key = new byte[8];
        // Spreads the 56 key bits over eight bytes, seven in the high bits of each.
        key[0] = material[0];
        key[1] = (byte) (material[0] << 7 | (material[1] & 0xff) >>> 1);
        key[2] = (byte) (material[1] << 6 | (material[2] & 0xff) >>> 2);
        key[3] = (byte) (material[2] << 5 | (material[3] & 0xff) >>> 3);
        key[4] = (byte) (material[3] << 4 | (material[4] & 0xff) >>> 4);
        key[5] = (byte) (material[4] << 3 | (material[5] & 0xff) >>> 5);
        key[6] = (byte) (material[5] << 2 | (material[6] & 0xff) >>> 6);
        key[7] = (byte) (material[6] << 1);
        for (int i = 0; i < 8; i++) {
            // The low bit is set only when needed to give each byte an odd bit count. For example,
            // material[0] = 0xFF yields 0xFE, which has seven bits and stays as it is.
            int b = key[i] & 0xfe;
            key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b); // odd parity
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        // Only the first 8 bytes of data are encrypted.
        return cipher.doFinal(data, 0, 8);
    }

    private static byte[] hmacMd5(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
