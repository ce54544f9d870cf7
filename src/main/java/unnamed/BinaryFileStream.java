/*
 * Reads and writes a binary format through one read-write RandomAccessFile, whose file pointer
 * every method moves, so data must be read back in the order it was written. Integers are
 * big-endian, either fixed four bytes or 7 bits per byte with the high bit marking that another
 * byte follows; readThreeByteInt is a separate little-endian form. Strings are a variable-length
 * byte count followed by UTF-8 bytes, and errors in the unchecked methods are rethrown through
 * sneakyThrow.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class BinaryFileStream {
	public final RandomAccessFile file;

	/**
	 * Mode "rw" opens for reading and writing and creates the file if it does not exist.
	 */
	public BinaryFileStream(final File file) throws FileNotFoundException {
		this.file = new RandomAccessFile(file, "rw");
	}

	/**
	 * Each byte adds its low 7 bits, most significant group first, and its high bit says another
	 * byte follows, up to five bytes; 0x82 0x2C gives (2 << 7) | 44 = 300, the inverse of
	 * writeVarInt.
	 */
	public final int readVarInt() throws IOException {
		final byte currentByte = (byte) this.file.read();
		int result = currentByte & 0x7F;
		if ((currentByte & 0x80) != 0) {
			final byte currentByte2 = (byte) this.file.read();
			result = (result << 7) | (currentByte2 & 0x7F);
			if ((currentByte2 & 0x80) != 0) {
				final byte currentByte3 = (byte) this.file.read();
				result = (result << 7) | (currentByte3 & 0x7F);
				if ((currentByte3 & 0x80) != 0) {
					final byte currentByte4 = (byte) this.file.read();
					result = (result << 7) | (currentByte4 & 0x7F);
					if ((currentByte4 & 0x80) != 0) {
						result = (result << 7) | ((byte) this.file.read() & 0x7F);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Builds a long from four bytes, most significant first, so values up to 4294967295 stay
	 * positive; readFully throws if fewer than four bytes remain.
	 */
	public final long readUnsignedInt() throws IOException {
		final byte[] buffer = new byte[4];
		this.file.readFully(buffer, 0, buffer.length);
		return (((long) buffer[0] & 0xff) << 24) | ((long) (buffer[1] & 0xff) << 16) | ((long) (buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
	}

	/**
	 * Decodes exactly length bytes of one- to three-byte UTF-8, and since each char consumes at
	 * least one byte a char array of length entries always suffices. A lead byte from 0x80 to 0xBF
	 * or from 0xF0 up, a sequence running past length, or a continuation byte lacking the 10
	 * prefix throws; C3 A9 gives (3 << 6) | 0x29 = 0xE9.
	 */
	private String readUtf8(final int length) {
		try {
			final byte[] buffer = new byte[length];
			this.file.readFully(buffer, 0, buffer.length);
			char[] characters = new char[length];
			int bufferOffset = 0;
			int charactersOffset = 0;
			while (bufferOffset < length) {
				final int current = buffer[bufferOffset] & 0xFF;
				switch (current >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// 0xxxxxxx
					bufferOffset++;
					characters[charactersOffset++] = (char) current;
					break;
				case 12:
				case 13:
					// 110x xxxx 10xx xxxx
					bufferOffset += 2;
					if (bufferOffset > length) {
						throw new Exception((String) null);
					}
					final byte byte2 = buffer[bufferOffset - 1];
					if ((byte2 & 0xC0) != 0x80) {
						throw new Exception((String) null);
					}
					characters[charactersOffset++] = (char) (((current & 0x1F) << 6) | (byte2 & 0x3F));
					break;
				case 14:
					// 1110 xxxx 10xx xxxx 10xx xxxx
					bufferOffset += 3;
					if (bufferOffset > length) {
						throw new Exception((String) null);
					}
					final byte byte3 = buffer[bufferOffset - 2];
					final byte byte4 = buffer[bufferOffset - 1];
					if ((byte3 & 0xC0) != 0x80 || (byte4 & 0xC0) != 0x80) {
						throw new Exception((String) null);
					}
					characters[charactersOffset++] = (char) (((current & 0xF) << 12) | ((byte3 & 0x3F) << 6) | (byte4 & 0x3F));
					break;
				default:
					throw new Exception((String) null);
				}
			}
			return new String(characters, 0, charactersOffset);
		} catch (final Throwable throwable) {
			throw BinaryFileStream.sneakyThrow(throwable);
		}
	}

	/**
	 * Reads the byte count written by writeString, then that many UTF-8 bytes; a count of 0 yields
	 * an empty string.
	 */
	public final String readString() throws IOException {
		final int size = this.readVarInt();
		return this.readUtf8(size);
	}

	public final void seek(final long position) throws IOException {
		this.file.seek(position);
	}

	public final void skipBytes(final int count) throws IOException {
		this.file.skipBytes(count);
	}

	/**
	 * Writes the fewest 7-bit groups that hold value, with the high bit set on every byte but the
	 * last; 128 becomes 0x81 0x00, values from 268435456 up take five bytes, and negatives throw.
	 */
	public final void writeVarInt(final int value) {
		try {
			if (value < 0) {
				throw new Exception((String) null);
			}
			if (value < 128) {
				this.file.write((byte) value);
			} else if (value < 16384) {
				this.file.write(new byte[] { (byte) (0x80 | ((value >> 7) & 0x7F)), (byte) (value & 0x7F) }, 0, 2);
			} else if (value < 2097152) {
				this.file.write(new byte[] { (byte) (0x80 | ((value >> 14) & 0x7F)), (byte) (0x80 | ((value >> 7) & 0x7F)), (byte) (value & 0x7F) }, 0, 3);
			} else if (value < 268435456) {
				this.file.write(new byte[] { (byte) (0x80 | ((value >> 21) & 0x7F)), (byte) (0x80 | ((value >> 14) & 0x7F)),
						(byte) (0x80 | ((value >> 7) & 0x7F)), (byte) (value & 0x7F) }, 0, 4);
			} else {
				this.file.write(
						new byte[] { (byte) (0x80 | ((value >> 28) & 0x7F)), (byte) (0x80 | ((value >> 21) & 0x7F)), (byte) (0x80 | ((value >> 14) & 0x7F)),
								(byte) (0x80 | ((value >> 7) & 0x7F)), (byte) (value & 0x7F) },
						0, 5);
			}
		} catch (final Throwable throwable) {
			throw BinaryFileStream.sneakyThrow(throwable);
		}
	}

	// Little-endian; the high bit of the third byte announces a fourth byte
	public final int readThreeByteInt() throws IOException {
		final int lo = ((byte) this.file.read()) & 0xff;
		final int med = ((byte) this.file.read()) & 0xff;
		final int lo2 = ((byte) this.file.read()) & 0xff;
		if ((lo2 & 0x80) == 0) {
			return lo | (med << 8) | (lo2 << 16);
		}
		// Bytes 01 00 80 02 give 1 | (0 << 16) | (2 << 23) = 16777217: the third byte keeps only 7
		// bits, so the fourth starts at bit 23.
		return lo | (med << 8) | ((lo2 & 0x7F) << 16) | ((((byte) this.file.read()) & 0xff) << 23);
	}

	/**
	 * Writes the low 32 bits most significant first, matching readUnsignedInt; values outside 0 to
	 * 4294967295 throw.
	 */
	public final void writeUnsignedInt(final long value) {
		try {
			if (value < 0 || value > 4294967295L) {
				throw new Exception((String) null);
			}
			this.file.write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }, 0, 4);
		} catch (final Throwable throwable) {
			throw BinaryFileStream.sneakyThrow(throwable);
		}
	}

	/**
	 * Null and empty both write a single zero count, so readString returns an empty string for
	 * either. Each char, surrogates included, is encoded on its own in one to three bytes, the
	 * forms readUtf8 decodes.
	 */
	public final void writeString(final String value) throws IOException {
		if (value == null) {
			this.writeVarInt(0);
			return;
		}
		final int length = value.length();
		if (length == 0) {
			this.writeVarInt(0);
			return;
		}
		final int utfLength = BinaryFileStream.utf8Length(value, length);
		this.writeVarInt(utfLength);
		final byte[] buffer = new byte[utfLength];
		int offset = 0;
		for (int index = 0; index < length; index++) {
			final int character = value.charAt(index);
			if (character < 128) {
				buffer[offset++] = (byte) character;
			} else if (character < 2048) {
				buffer[offset++] = (byte) (0xc0 | (0x1f & (character >> 6)));
				buffer[offset++] = (byte) (0x80 | (0x3f & character));
			} else {
				buffer[offset++] = (byte) (0xe0 | (0x0f & (character >> 12)));
				buffer[offset++] = (byte) (0x80 | (0x3f & (character >> 6)));
				buffer[offset++] = (byte) (0x80 | (0x3f & character));
			}
		}
		this.file.write(buffer, 0, offset);
	}

	/**
	 * Counts bytes by the same per-char rule as writeString, walking from the end; it must agree
	 * with that loop or the written count would not match the bytes.
	 */
	private static int utf8Length(final String string, int length) {
		int result = 0;
		while (length-- > 0) {
			final int character = string.charAt(length);
			if (character < 0x80) {
				result++;
			} else if (character < 0x800) {
				result += 2;
			} else {
				result += 3;
			}
		}
		return result;
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw sneakyThrow(...) so the
		// compiler sees the path end; the cast is erased, so the original throwable propagates
		// unchanged.
		throw (T) thrown;
	}
}
